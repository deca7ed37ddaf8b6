/*
 * Shows the result of a withdrawal using the "bankcard", "money" and optional "hint" extras, and
 * sends a "with_draw_successful" broadcast whenever the user leaves through back or the finish
 * button.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.StringUtil;

/**
 * 提现成功页面
 * 
 */

public class WithDrawSuccessfulActivity extends BaseActivity {
	private String bankcard, money;
	private TextView bankCardText;
	private TextView moneyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_successful);
		initView();
	}

	private void initView() {
		setNaviHeadTitle("提现");
		Intent mIntent = this.getIntent();
		bankcard = mIntent.getStringExtra("bankcard");
		money = mIntent.getStringExtra("money");
		bankCardText = (TextView) findViewById(R.id.enchashment5_bankcardTxt);
		moneyText = (TextView) findViewById(R.id.enchashment5_moneyTxt);
		bankCardText.setText(bankcard);
		moneyText.setText(money);
		TextView tvHint = (TextView) findViewById(R.id.hintText);
		String hint = getIntent().getStringExtra("hint");
		// An empty or missing hint leaves the layout's own text in place.
		if (!StringUtil.isEmpty(hint)) {
			tvHint.setText(hint);
		}
	}

	public void onFinshedClicked(View v) {
		// Both finish and onBackPressed run, so this button also sends the broadcast.
		finish();
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent("with_draw_successful");
		// The broadcast goes out before the activity closes, each time back is pressed.
		sendBroadcast(intent);
		super.onBackPressed();
		finish();
	}
}
