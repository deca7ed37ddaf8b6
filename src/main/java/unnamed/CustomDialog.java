package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A dialog with a title, an optional icon, a message or custom view and
 * up to two buttons.
 */
public class CustomDialog extends Dialog implements DialogInterface {

    /**
     * Runs button clicks and dismiss requests on the main looper; the weak reference keeps queued
     * messages from holding the dialog, so a listener may receive null once it is collected.
     */
    static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            super(Looper.getMainLooper());
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The BUTTON constants are negative, so they never collide with MSG_DISMISS_DIALOG.
            switch (msg.what) {
                case DialogInterface.BUTTON1:
                case DialogInterface.BUTTON2:
                case DialogInterface.BUTTON3:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    private Button firstButton, secondButton;
    private View buttonDivider;
    private TextView titleView, messageView;
    private ImageView iconView;
    private FrameLayout customPanel;
    private View buttonPanel;
    private int selectedIndex = -1;
    private DialogInterface dialogInterface;
    private Handler handler;
    private DialogParams params;
    private boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Each button's tag is the Message stored by setButton; with no tag a click only dismisses.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = (Message) v.getTag();
            if (msg == null) {
                dismiss();
            } else {
                // Obtain a new message so this dialog can be re-used
                Message m = Message.obtain(msg);
                if (m != null)
                    m.sendToTarget();
                // When the click message came from this handler, it is queued first, so the
                // listener runs before the dismiss.
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialogInterface).sendToTarget();
            }
        }
    };

    /**
     * The views read params only once here, so setButton or builder changes made after the first
     * show do not reach the shown views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.dialogLayout());
        firstButton = (Button) findViewById(ResourceIds.firstButtonId());
        secondButton = (Button) findViewById(ResourceIds.secondButtonId());
        buttonDivider = findViewById(ResourceIds.buttonDividerId());
        titleView = (TextView) findViewById(ResourceIds.titleId());
        messageView = (TextView) findViewById(ResourceIds.messageId());
        iconView = (ImageView) findViewById(ResourceIds.iconId());
        customPanel = (FrameLayout) findViewById(ResourceIds.customPanelId());
        buttonPanel = findViewById(ResourceIds.buttonPanelId());
        setupTitle();
        setupMessage();
        setupCustomView();
        setupButtons();
    }

    private void setupTitle() {
        // Without a title the icon view hides too; the icon itself is only drawn as the title's
        // left compound drawable.
        if (TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            if (params.icon != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(params.icon, null, null, null);
            }
            titleView.setText(params.title);
        }
    }

    private void setupMessage() {
        // A custom view takes precedence over the message.
        boolean useMessage = !TextUtils.isEmpty(params.message) && params.customView == null;
        if (useMessage) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void setupCustomView() {
        if (params.customView != null) {
            // The panel holds only the custom view; the view must not already have another parent,
            // or addView throws.
            customPanel.removeAllViews();
            customPanel.addView(params.customView);
        }
    }

    private boolean setupButtons() {
        int buttonCount = 0;
        // From Honeycomb on the positive action uses the second button, before it the first.
        Button positiveButton = hasHoneycomb ? secondButton : firstButton;
        Button negativeButton = hasHoneycomb ? firstButton : secondButton;
        // Null or empty text hides the button even when a listener was given.
        if (TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            positiveButton.setOnClickListener(buttonClickListener);
            positiveButton.setTag(params.positiveMessage);
            buttonCount++;
        }

        if (TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            negativeButton.setOnClickListener(buttonClickListener);
            negativeButton.setTag(params.negativeMessage);
            buttonCount++;
        }
        // The divider is only needed when both buttons are shown
        buttonDivider.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
        // Returns true when at least one button is shown; onCreate ignores the result.
        buttonPanel.setVisibility(buttonCount != 0 ? View.VISIBLE : View.GONE);
        return buttonCount != 0;
    }

    /**
     * Only BUTTON1 and BUTTON2 are accepted, anything else throws; with neither message nor
     * listener the button only dismisses.
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON1:
                params.positiveText = text;
                params.positiveMessage = msg;
                break;
            case DialogInterface.BUTTON2:
                params.negativeText = text;
                params.negativeMessage = msg;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * The handler is made here because Builder.create calls setButton before onCreate runs.
     */
    public CustomDialog(DialogParams cache) {
        super(cache.context, ResourceIds.dialogTheme());
        params = cache;
        dialogInterface = this;
        handler = new ButtonHandler(dialogInterface);
    }


    /**
     * Passed to the dialog by reference, so later Builder calls still change a created dialog
     * until its onCreate.
     */
    static class DialogParams {
        private DialogParams() {
        }

        public int theme = -1;
        /**
         * the title to display in the dialog's title area
         */
        CharSequence title;
        /**
         * The message to display in the body of the dialog.
         */
        CharSequence message;
        boolean canceledOnTouchOutside = false;
        boolean cancelable = false;
        OnCancelListener cancelListener;
        Drawable icon;
        Context context;
        CharSequence negativeText;
        OnClickListener negativeListener;
        CharSequence positiveText;
        OnClickListener positiveListener;
        Message positiveMessage;
        Message negativeMessage;
        OnKeyListener keyListener;
        View customView;
    }

    /**
     * Builder for a {@link CustomDialog}
     */
    public static class Builder {

        private final DialogParams params = new DialogParams();

        /**
         * class constructor specifying the dialog context
         *
         * @param context the dialog context
         */
        public Builder(Context context) {
            params.context = context;
        }

        /**
         * This method will set the basic information for the dialog
         *
         * @param message the message you want to display
         * @return this
         */
        public Builder setMessage(int message) {
            params.message = params.context.getText(message);
            return this;
        }

        /**
         * This method will set the basic information for the dialog
         *
         * @param message the message you want to display
         * @return this
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * This method will set the basic information for the dialog
         *
         * @param title the title you want to display
         * @return this
         */
        public Builder setTitle(int title) {
            return setTitle(params.context.getText(title));
        }

        /**
         * This method will set the basic information for the dialog
         *
         * @param title the title you want to display
         * @return this
         */
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * This method will show a positive button with the string you want
         *
         * @param positiveText     the text to display in the positive button
         * @param positiveListener the function to call when clicking the positive
         *                         button
         * @return this
         */
        public Builder setPositiveButton(int positiveText,
                                         OnClickListener positiveListener) {
            return setPositiveButton(params.context.getString(positiveText),
                    positiveListener);
        }

        /**
         * This method will show a positive button with the string you want
         *
         * @param positiveText     the text to display in the positive button
         * @param positiveListener the function to call when clicking the positive
         *                         button
         * @return this
         */
        public Builder setPositiveButton(CharSequence positiveText,
                                         OnClickListener positiveListener) {
            params.positiveText = positiveText;
            params.positiveListener = positiveListener;
            return this;
        }

        /**
         * This method will show a negative button with the string you want
         *
         * @param negativeText     the text to display in the negative button
         * @param negativeListener the function to call when clicking the negative
         *                         button
         * @return this
         */
        public Builder setNegativeButton(int negativeText,
                                         OnClickListener negativeListener) {
            return setNegativeButton(params.context.getText(negativeText),
                    negativeListener);
        }

        /**
         * This method will show a negative button with the string you want
         *
         * @param negativeText     the text to display in the negative button
         * @param negativeListener the function to call when clicking the negative
         *                         button
         * @return this
         */
        public Builder setNegativeButton(CharSequence negativeText,
                                         OnClickListener negativeListener) {
            params.negativeText = negativeText;
            params.negativeListener = negativeListener;
            return this;
        }

        /**
         * Only buttons with non-null text are passed on; a listener without text is dropped.
         */
        public void applyButtons(CustomDialog dialog) {
            if (params.positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON1, params.positiveText,
                        params.positiveListener, null);
            }
            if (params.negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON2, params.negativeText,
                        params.negativeListener, null);
            }
        }

        /**
         * Creates a {@link CustomDialog} with the arguments supplied to this builder
         * without showing it.
         *
         * @return a built dialog
         */
        public CustomDialog create() {
            // Each call makes a new dialog, and all of them share this builder's params.
            final CustomDialog dialog = new CustomDialog(params);
            applyButtons(dialog);
            // Touching outside never cancels; cancelable defaults to false, so back does not
            // cancel either.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(params.cancelable);
            dialog.setOnCancelListener(params.cancelListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * This will create and show the dialog
         *
         * @return a displayed dialog
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
