/*
 * A ProgressDialog with nothing added; the constructor only passes the context on.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络等待对话框
 */
public class LoadingProgressDialog extends ProgressDialog {

	public LoadingProgressDialog(Context context) {
		super(context);
	}
}
