/*
 * Shows the user's referral code, requested once from onCreate, and lets them share it. A "myCode"
 * extra of 1 gives the "my code" title; any other value, including a missing one, shows the
 * post-review title and image. The reply comes back through updateUi with flag 0, is parsed into
 * couponInfo, and fills the four text views. Sharing only works after that, and only if the reply
 * carried a share node.
 */
package com.galravo.enjoystudy.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CouponCodeVO;

import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.NetworkRequest;

/**
 * 我的推荐码
 */
public class CouponCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvGetCouponTip;// 获取推荐码并转发上方显示内容
	private TextView tvCouponContent;// 获取推荐码并转发下方显示内容
	private TextView tvCouponCode;// 推荐码数字
	private TextView tvSendCouponCode;// 推荐码奖励说明

	/**
	 * Stays null until a status-200 reply is parsed; showCouponCode and onShareClick both check it
	 * before use.
	 */
	private CouponCodeVO couponInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponcode);
		initViews();
	}

	private void initViews() {
		tvGetCouponTip = (TextView) findViewById(R.id.tvGetCouponTip);
		ImageView iv_coupon = (ImageView) findViewById(R.id.iv_coupon);
		tvCouponContent = (TextView) findViewById(R.id.tvCouponContent);
		tvCouponCode = (TextView) findViewById(R.id.tvCouponCode);
		tvSendCouponCode = (TextView) findViewById(R.id.tvSendCouponCode);

		int myCode = getIntent().getIntExtra("myCode", 0);
		if (myCode == 1) {
			setNaviHeadTitle("我的推荐码");
		} else {
			setNaviHeadTitle("评价完成");
			iv_coupon.setImageResource(R.drawable.appraise);
		}

		// The progress bar is hidden in updateUi when the reply arrives, or in requestCouponCode's
		// catch block if building the request throws.
		showProgressBar();
		requestCouponCode();
	}

	/** 请求推荐码 */
	public void requestCouponCode() {
		Handler handler = getDefaultNetworkHandler();
		try {
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundleParams = getParamsBundle();
			String url = host + "/v3/student/user/couponcode";
			request.setUseCache(false);
			// Flag 0 is the only value updateUi handles, so it must match the check there.
			request.requestGet(url, 0, bundleParams, null,
					handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		if (flag == 0) {
			hideProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				// A status other than 200 shows the server message, and the text views keep their
				// layout defaults.
				if (jsonObject.optInt("status") == 200) {
					JSONObject json = jsonObject
							.optJSONObject("data");
					couponInfo = CouponCodeVO.buildBeanFromJson(json);
					showCouponCode();
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 显示推荐码 */
	private void showCouponCode() {
		hideProgressBar();
		if (couponInfo != null) {
			this.tvGetCouponTip.setText(couponInfo.couponCodetext1);
			this.tvCouponContent.setText(couponInfo.couponCodetext2);
			this.tvCouponCode.setText(couponInfo.couponCode);
			this.tvSendCouponCode.setText(couponInfo.couponCodetext3);
		}
	}

	public void onShareClick(View v) {
		// If nothing has loaded yet, or the reply had no share node, the tap does nothing.
		if (couponInfo != null && couponInfo.shareNode != null) 
			DialogHelper.createShareDialog(this, mScreenWidth,
					couponInfo.shareNode.title, couponInfo.shareNode.desc,
					couponInfo.shareNode.imgUrl, couponInfo.shareNode.link);
	}

	@Override
	public void onClick(View arg0) {

	}
}
