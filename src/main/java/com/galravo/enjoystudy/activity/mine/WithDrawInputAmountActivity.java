/*
 * Collects a withdrawal amount for the bank card passed in by the caller and submits it. initView
 * fills the screen from the "bankCardShortName", "balance" and "bankInfo" extras; onNextClicked
 * checks the amount against that balance and calls submitWithdraw, whose reply arrives in updateUi
 * under request flag 1. A status of 200 opens WithDrawSuccessfulActivity with the card name, the
 * amount text and any server hint, then closes this screen; other statuses show the server
 * message.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;

public class WithDrawInputAmountActivity extends BaseActivity {
	private TextView bankView;
	private EditText amountEdit;
	private Button okButton;
	private String bankCardNo;
	private String bankName; // 银行名字
	private String bankAccount; // 账户名字
	private String bankKind; // 银行种类
	private String bankBranch; // 开户分行
	/**
	 * Balance from the caller's extra, 0 when absent; the upper limit for one withdrawal.
	 */
	private double balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw_input);
		initView();
	}

	private void initView() {
		setNaviHeadTitle("提现");
		setNaviRightButton("换张卡");

		bankView = (TextView) findViewById(R.id.bankVal);
		amountEdit = (EditText) findViewById(R.id.cardNumber);
		okButton = (Button) findViewById(R.id.okBtn);

		String bankCardShortName = getIntent().getStringExtra("bankCardShortName");
		// The amount field starts as the whole balance, so a balance of 50 shows "50.0".
		balance = getIntent().getDoubleExtra("balance", 0);
		bankView.setText(bankCardShortName);
		amountEdit.setText(String.valueOf(balance));
		// The card details of the caller's "bankInfo" (the server's withdraw data) feed onBankClicked.
		try {
			JSONObject bankInfo = new JSONObject(getIntent().getStringExtra("bankInfo"));
			// A key missing from bankInfo gives an empty string, and a failed parse leaves these
			// fields null; either way an empty card number makes onBankClicked do nothing.
			bankCardNo = bankInfo.optString("bankCardNo");
			bankName = bankInfo.optString("bankName");
			bankAccount = bankInfo.optString("bankAccount");
			bankKind = bankInfo.optString("bankKind");
			bankBranch = bankInfo.optString("bankBranch");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		// The card-adding screen is started on top of this one, which stays open.
		Intent intent = new Intent(this, AddBankCardStep1Activity.class);
		startActivity(intent);
	}

	private void submitWithdraw() {
		showProgressBar();
		final NetworkRequest request = new NetworkRequest(this);
		final Bundle bundle = getParamsBundle();
		// onNextClicked has already parsed this text, so the parse does not fail when reached from
		// there.
		double money = Double.parseDouble(this.amountEdit.getText().toString().trim());
		bundle.putDouble("json_prefixwithdrawAmount", money);
		final String url = host + "/v3/student/billing/savewithdrawapply";
		final Handler mHandler = getDefaultNetworkHandler();
		request.setCacheEnabled(false);
		// Flag 1 routes the reply to the matching case in updateUi.
		request.send(url, 1, bundle, null, mHandler);
	}

	@Override
	protected void updateUi(BaseResult recyleRequest, int requestFlag, String url, Bundle paramsBundle, String jsonResult,
			boolean isUseingCache) {
		super.updateUi(recyleRequest, requestFlag, url, paramsBundle, jsonResult, isUseingCache);
		// The progress bar is hidden for every reply, before the flag is checked.
		hideProgressBar();
		switch (requestFlag) {
		case 1: {
			try {
				JSONObject json = new JSONObject(jsonResult);
				if (json.optInt("status") == 200) {
					Intent mIntent = new Intent(WithDrawInputAmountActivity.this, WithDrawSuccessfulActivity.class);
					mIntent.putExtra("bankcard", bankView.getText().toString().trim());
					mIntent.putExtra("money", amountEdit.getText().toString().trim());
					// The hint is optional; without a data object the success page keeps the hint
					// text from its own layout.
					JSONObject jsonData = json.optJSONObject("data");
					if (jsonData != null) {
						mIntent.putExtra("hint", jsonData.optString("hint"));
					}
					startActivity(mIntent);
					finish();

				} else {
					showToast(json.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;

		default:
			break;
		}

	}

	public void onNextClicked(View v) {
		// Blank or unparsable input is ignored without a message. The amount must be greater than 0
		// and no more than the balance. For example, with a balance of 50.0, 50.01 is rejected and 50 is
		// accepted.
		if (StringUtils.isNotBlank(amountEdit.getText().toString().trim())) {
			double amount;
			try {
				amount = Double.parseDouble(amountEdit.getText().toString().trim());
			} catch (NumberFormatException e) {
				return;
			}
			// Text such as "NaN" parses but fails this test and gets the greater-than-zero
			// message, while "Infinity" passes it and is rejected as above the balance.
			if (amount > 0) {
				if (amount <= balance) {
					submitWithdraw();
				} else {
					showToast("账户余额不够提现");
				}
			} else {
				showToast("单笔提现金额必须大于0");
			}
		}
	}

	public void onBankClicked(View v) {
		// The dialog lists kind, branch, bank name and account name, and appears only when a card
		// number was read from bankInfo.
		if (!StringUtils.isEmpty(bankCardNo)) {
			View view = getLayoutInflater().inflate(R.layout.layout_bank_info, null);
			TextView kindText = (TextView) view.findViewById(R.id.bankKind);
			kindText.setText(bankKind);
			TextView branchText = (TextView) view.findViewById(R.id.bankBranch);
			branchText.setText(bankBranch);
			TextView nameText = (TextView) view.findViewById(R.id.bankName);
			nameText.setText(bankName);
			TextView accountText = (TextView) view.findViewById(R.id.bankAccount);
			accountText.setText(bankAccount);
			new AlertDialog.Builder(WithDrawInputAmountActivity.this).setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The only button just closes the dialog.
							dialog.dismiss();
						}
					}).create().show();
		}
	}
}
