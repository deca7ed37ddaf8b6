/*
 * Collects and checks a password pair and an optional coupon code during registration, then
 * forwards the registration parameters to SelectCityActivity. A text watcher on the coupon field
 * starts a server lookup only when the trimmed code is exactly 5 characters, and otherwise hides
 * the coupon owner row and resets couponUserExisted. updateUi stores the server's userExisted
 * value in that field and shows either a hint or the owner's avatar and text. The "next" button
 * reads couponUserExisted, so a non-empty code blocks progress until a matching lookup has
 * returned 1.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtil;
import unnamed.NetworkRequest;
import unnamed.PasswordEncoder;
import unnamed.StringUtil;

/**
 * 设置密码页
 */
public class SettingPwdActivity extends BaseActivity {

	private EditText etPwd1, etPwd2 , etCouponCode;
	private CheckBox cbAgreement;
	private LinearLayout llCoupon;
	private RoundAngleImageView ivCouponIcon;
	private TextView tvCouponDesc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pwd);
		
		initViews();
		addCouponCodeWatcher();
	}
	
	//优惠码  输入框监听
	private void addCouponCodeWatcher(){
     etCouponCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: typing "ABCDE" sends a lookup; typing a sixth character or deleting one
				// goes to the else branch. Each time the text returns to 5 characters, a new
				// request is sent.
				if(s.toString().trim().length() == 5){
					requestCouponOwner(0);
				}else{
					llCoupon.setVisibility(View.GONE);
					tvCouponDesc.setText("-");
					ivCouponIcon.setImageResource(R.drawable.default_avatar);
					// Resetting to 2 means a code that was verified earlier stops counting as soon
					// as it is edited.
					couponUserExisted = 2;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

 }
	
	private void initViews(){
		setNaviHeadTitle("设置密码");
		setNaviRightButton("下一步");
		
		etPwd1 = (EditText) findViewById(R.id.et_pwd1);
		etPwd2 = (EditText) findViewById(R.id.et_pwd2);
		cbAgreement = (CheckBox) findViewById(R.id.cb);
		etCouponCode=(EditText) findViewById(R.id.et_couponCode);
		llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		ivCouponIcon = (RoundAngleImageView) findViewById(R.id.iv_couponIcon);
		tvCouponDesc = (TextView) findViewById(R.id.tv_couponDesc);
		
		//是否显示优惠码输入区
		RegisterTransmitParamsVO obj = (RegisterTransmitParamsVO) getIntent().getSerializableExtra("registertransmitparams");
		// If the extra is missing, ll_couponcode keeps whatever visibility the layout gives it.
		if(obj != null){
			if(obj.showCouponCodeArea == 1){
				findViewById(R.id.ll_couponcode).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.ll_couponcode).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {	
		// The checks run in order and only the first failure shows a toast: agreement, first
		// password empty, its length and characters, second password the same way, equality, then
		// the coupon.
		if (!cbAgreement.isChecked()) {
			showToast("请阅读服务协议!");
		} else {
			final String pwd1 = etPwd1.getText().toString().trim();
			String pwd2 = etPwd2.getText().toString().trim();
			String couponCode = etCouponCode.getText().toString().trim();

			if (StringUtil.isEmpty(pwd1)) {
				showToast("请输入密码");
				etPwd1.requestFocus();
			} else if (!(pwd1.length() >= 6 && pwd1.length() <= 16) || !StringUtil.isAlphanumeric(pwd1)) {
				showToast("密码为6-16位数字或字母组合");
				etPwd1.requestFocus();
			} else if (StringUtil.isEmpty(pwd2)) {
				showToast("请再次输入密码");
				etPwd2.requestFocus();
			} else if (!(pwd2.length() >= 6 && pwd2.length() <= 16) || !StringUtil.isAlphanumeric(pwd2)) {
				showToast("重复密码为6-16位数字或字母组合");
				etPwd2.requestFocus();
			} else if(!pwd1.equals(pwd2)) {
				showToast("两次输入的密码不一致");
				etPwd1.setText("");
				etPwd2.setText("");
				etPwd1.requestFocus();
			}else if(!StringUtil.isEmpty(etCouponCode.getText().toString().trim()) && couponUserExisted != 1){
				showToast("您输入的优惠码不存在");
			} else {
				RegisterTransmitParamsVO obj = (RegisterTransmitParamsVO) getIntent().getSerializableExtra("registertransmitparams");
				// Both fields receive PasswordEncoder output. At this point pwd1 and pwd2 are
				// already known to be equal strings.
				obj.password1 = PasswordEncoder.encode(pwd1);
				obj.password2 = PasswordEncoder.encode(pwd2);
				obj.couponCode = couponCode;
				Intent intent = new Intent(this, SelectCityActivity.class);
				intent.putExtra("registertransmitparams", obj);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Only requestType 0 is handled. It is sent with request code 0, which is the case updateUi
	 * branches on.
	 */
	protected void requestCouponOwner(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Handler handler = getDefaultNetworkHandler();
		Bundle params = getParamsBundle();
		String url = "";

		switch (requestType) {
		case 0:
			showProgressBar();
			url = host + "/v3/couponcode/getownerinfo";
			params.putString("couponcode", etCouponCode.getText().toString().trim());
			request.setUseCache(false);
			request.get(url, 0, params, null, handler);
			break;
		default:
			break;
		}
	}
	/**
	 * 2 means no lookup result for the current text. Any other value is the server's userExisted
	 * for the code last looked up.
	 */
	int couponUserExisted = 2;
	@Override
	protected void updateUi(BaseResult obj, int requestCode, final String url, final Bundle params, String resultJson, boolean isFromCache) {
		super.updateUi(obj, requestCode, url, params, resultJson, isFromCache);
		try {
			JSONObject json = new JSONObject(resultJson);
			hideProgressBar();
			if (json.optInt("status") != 200) {
				showToast(json.optString("message"));
			} else {
				switch (requestCode) {
					case 0:
						// Drops a response whose couponcode parameter no longer equals the field
						// text, so a slow reply for an older code cannot overwrite the state for
						// the current one.
						if (params == null || !etCouponCode.getText().toString().trim().equals(params.getString("couponcode"))) {
							break;
						}
						JSONObject data=json.optJSONObject("data");
						// optInt returns 0 when the key is missing, so that case takes the same
						// branch as a system coupon.
						couponUserExisted=data.optInt("userExisted");
						if(couponUserExisted==0){//系统优惠码，显示提示语
							showToast(data.optString("hintText"));
						}else{//用户优惠码
							JSONObject userInfo=data.optJSONObject("userInfo");
							llCoupon.setVisibility(View.VISIBLE);
							// The 27dp size is converted to pixels once and used for both the
							// width and the height of the thumbnail URL.
							int px_27 = DensityUtil.dpToPx(this, 27.0);
							String headPic = BitmapUtil.getThumbnailUrl(userInfo.optString("userHeadPic"), px_27, px_27);
							AsyncImgLoadEngine.getInstance(SettingPwdActivity.this).loadImage(headPic,ivCouponIcon,R.drawable.default_avatar, null);
							tvCouponDesc.setText(userInfo.optString("showText"));
						}
													
						break;

					default:
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
