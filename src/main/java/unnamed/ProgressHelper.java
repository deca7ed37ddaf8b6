package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows and dismisses a single ProgressDialog on the UI thread of an activity.
 */
public class ProgressHelper {
    /**
     * Every change to the dialog is posted with runOnUiThread, so callers may use any thread.
     */
    private Activity activity;
    private ProgressDialog progressDialog;

    public ProgressHelper(Activity context) {
        activity = context;
    }

    public boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * This methods shows a progress dialog with the default message on the current activity
     */
    public void showDefault() {
        show(ResourceIds.progressMessageId());
    }

    public void show(int messageId) {
        showMessage(activity.getText(messageId));
    }

    /**
     * This methods shows a progress dialog on the current activity
     *
     * @param message - the message you want to show
     */
    private void showMessage(final CharSequence message) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // A visible dialog gets its message replaced instead of a second dialog being
                // stacked.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                } else {
                    dismiss();
                    progressDialog = new ProgressDialog(activity);
                    // The user cannot cancel it; only dismiss() closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        };
        activity.runOnUiThread(action);
    }

    public void dismiss() {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // Errors from dismissing are ignored; progressDialog is cleared only after a
                // successful dismiss.
                try {
                    if (isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        };
        activity.runOnUiThread(action);
    }
}
