/*
 * Shows the outcome of a top-up from the launching Intent's extras. A "result" of 1 means success;
 * any other value, including a missing extra that reads as 0, means failure. On success it
 * broadcasts a user-data update first. When "showReward" is 1 and "linkUrl" is non-empty, it also
 * opens a bonus dialog. The account button opens AccountActivity.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.DialogHelper;
import unnamed.StringUtil;

/**
 * 充值结果
 */
public class AddMoneyResultActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmoney_result);
		showPayResult();
	}

	private void showPayResult() {
		Intent data = getIntent();
		int result = data.getIntExtra("result", 0);
		double money = data.getDoubleExtra("money", 0);
	    int showReward = getIntent().getIntExtra("showReward", 0);
	    String linkUrl = getIntent().getStringExtra("linkUrl");
	    
		ImageView iv_payResult = (ImageView)findViewById(R.id.iv_payResult);
		TextView tv_money = (TextView)findViewById(R.id.tv_money);
		TextView tv_result = (TextView)findViewById(R.id.tv_result);
		if (result == 1) {// 支付成功
		    //通知个人页面更新数据
		    sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", "").putExtra("send_type", 10));
			setNaviHeadTitle("充值成功");
			iv_payResult.setImageResource(R.drawable.pay_success2);
			tv_result.setText("成功");
		} else {
			setNaviHeadTitle("充值失败");
			iv_payResult.setImageResource(R.drawable.pay_failure);
			tv_result.setText("充值失败");
		}
		// String.valueOf on a double prints Java's default form, not a fixed two decimals, so an
		// amount of 50 is shown as "50.0元".
		tv_money.setText(String.valueOf(money) + "元");
		if(showReward==1&&!StringUtil.isEmpty(linkUrl)){
	        DialogHelper.showBonusDialog(this,linkUrl);
        }
	}

	public void onAccountClick(View v) {
		Intent account = new Intent(this, AccountActivity.class);
		startActivity(account);
	}
}
