/*
 * Dialog-styled activity that shows the "msg" extra. The title and cancel button are shown or
 * hidden by boolean extras. The caller gets RESULT_OK only from the ok button.
 */
package com.galravo.enjoystudy.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

/**
 * 确认框（清空聊天记录、重发消息）；确定时返回RESULT_OK
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		// "titleIsCancel" true hides the title. It defaults to false, so the title shows.
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			findViewById(R.id.title).setVisibility(View.GONE);
		}
		// The cancel button shows only when "cancel" is passed as true. Leaving the extra out
		// hides it.
		if (!getIntent().getBooleanExtra("cancel", false)) {
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public void cancel(View view) {
		finish();
	}
}
