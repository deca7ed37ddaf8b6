/*
 * Shows the outcome of a payment from values passed in the launching Intent, then lets the user
 * leave the screen. onCreate copies the extras into fields before initViews fills the views, so
 * what is shown comes from the launch Intent. On success it also broadcasts a user-data update,
 * hides the failure reason block and turns the button into a link to the bill detail. A bonus
 * dialog appears when the Intent asks for one. updateUi handles a reply tagged 101 by showing the
 * server message when the status is not 200.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.BillDetailActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.StringUtil;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{
	private ImageView resultIcon;
	private TextView  resultText;
	private TextView  moneyText; 
	private TextView  descriptionText;
	private TextView  reasonText;
	private Button payAgainButton;
	private String content;
	private int resultType;//2代表支付失败；1代表支付成功;
	private double amount;
	private String billingId;
	private String reason;
	private boolean zhangDanInter = false;
	private int showReward;
	private String linkUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		// A missing typeResult extra defaults to 2, so the screen falls back to the failure
		// layout; a missing amount reads as 0.
		resultType = getIntent().getIntExtra("typeResult", 2);
		amount = getIntent().getDoubleExtra("amount",0);
		content = getIntent().getStringExtra("content");
		billingId = getIntent().getStringExtra("billingID");
		reason = getIntent().getStringExtra("resion");
		zhangDanInter = getIntent().getBooleanExtra("isZhangDanInter", false);
		showReward = getIntent().getIntExtra("showReward", 0);
		linkUrl = getIntent().getStringExtra("linkUrl");

		initViews();
	}

	private void initViews() {
		resultIcon = (ImageView) findViewById(R.id.ivPayResult);
		resultText =  (TextView) findViewById(R.id.tvPayResult);
		moneyText  =  (TextView) findViewById(R.id.tvMoney);
		descriptionText = (TextView) findViewById(R.id.tvPayDescripe);
		reasonText  = (TextView) findViewById(R.id.tvReason);
		payAgainButton  = (Button) findViewById(R.id.btnPayAgain);
		payAgainButton.setOnClickListener(this);
		if(resultType == 1){
			// Sent only for a successful payment, with send_type 10 and an empty content extra, so
			// receivers of this action can refresh user data.
			sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", "").putExtra("send_type", 10));
			resultIcon.setImageResource(R.drawable.pay_success);
			resultText.setText("支付成功");
			findViewById(R.id.llFailedReasion).setVisibility(View.GONE);
			payAgainButton.setText("查看详情");
			setNaviHeadTitle("支付完成");
		}else{
			setNaviHeadTitle("支付失败");
		}
		// The double is concatenated as is, so an amount of 12.5 shows as 12.5元 and 10 shows as
		// 10.0元.
		moneyText.setText(amount + "元");
		reasonText.setText(reason);
		descriptionText.setText(content);
		
		// The bonus dialog needs both showReward equal to 1 and a non-empty linkUrl; any other
		// showReward value skips it.
		if (showReward == 1 && !StringUtil.isEmpty(linkUrl)) {
			DialogHelper.showBonusDialog(this, linkUrl);
		}
	}
 
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btnPayAgain:
			// On success the button opens the bill detail for billingId, marks it as reached after
			// a successful payment and forwards the isZhangDanInter flag. This screen finishes in
			// both branches, so going back does not return here.
			if (resultType == 1) {
				Intent i = new Intent();
				i.setClass(PayResultActivity.this, BillDetailActivity.class);
				i.putExtra("billingID", billingId);
				i.putExtra("isPaySuccess", true);
				i.putExtra("isZhangDanInter", zhangDanInter);
				startActivity(i);
				finish();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle params, String data, boolean fromCache) {
		super.updateUi(baseResult, flag, url, params, data, fromCache);
		if(this == null || isFinishing()){
			return;
		}
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(data);
			switch (flag) {
			case 101:
				if (json.optInt("status") == 200) {
					JSONObject jsonObject = json.optJSONObject("data");
				}else{
					showToast(json.optString("message"));
				}
				break;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	
}
