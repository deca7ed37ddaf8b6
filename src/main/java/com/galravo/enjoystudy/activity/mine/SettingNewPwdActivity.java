/*
 * Last step of a password reset. The phone number and verification code arrive in the intent, and
 * the user types the new password twice. After local checks both values are encoded with
 * PasswordEncoder and sent to the reset endpoint. A 200 response empties the stored loginJsonInfo
 * and opens the login screen; any other status shows the server's message.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.PasswordEncoder;
import unnamed.PrefsStore;
import unnamed.StringUtil;

public class SettingNewPwdActivity extends BaseActivity {

	private EditText pwd1Edit;	
	private EditText pwd2Edit;
	
	private String phoneNumber;
	private String regCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_newpwd);

		initView();
	}

	private void initView() {
		
		setNaviHeadTitle("设置新密码");
		setNaviRightButton("完成");
		
		phoneNumber = getIntent().getStringExtra("phonenumber");
		regCode = getIntent().getStringExtra("regcode");
		
		pwd1Edit = (EditText)findViewById(R.id.et_pwd1);
		pwd2Edit = (EditText)findViewById(R.id.et_pwd2);
	}
	
	@Override
	public void onRightNaviBtnClick(View view) {
		String pwd1 = pwd1Edit.getText().toString().trim();
		String pwd2 = pwd2Edit.getText().toString().trim();
		if (StringUtil.isEmpty(pwd1)) {
			showToast("请输入密码");
			pwd1Edit.requestFocus();
		}
		else if (pwd1.length() < 6) {
			showToast("密码小于6位");
			pwd1Edit.requestFocus();
		}
		else if (StringUtil.isEmpty(pwd2)) {
			showToast("请再次输入密码");
			pwd2Edit.requestFocus();
		}
		else if (pwd2.length() < 6) {
			showToast("重复密码小于6位");
			pwd2Edit.requestFocus();
		}
		else if (!pwd1.equals(pwd2)) {
			showToast("两次输入的密码不一致");
			pwd1Edit.setText("");
			pwd2Edit.setText("");
			pwd1Edit.requestFocus();
		}
		else {
			requestResetPwd(0);
		}
	}
	
	protected void requestResetPwd(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = this.getParamsBundle();
		Handler handler = this.getDefaultNetworkHandler();
		String url;
		switch (type) {
		case 0:
			showProgressBar();	
			bundle.putString("json_prefixphone", phoneNumber);
			bundle.putString("json_prefixregcode", regCode);			
			// Both fields are read and trimmed again here, so the encoded values match what the
			// checks saw.
			bundle.putString("json_prefixpassword1", PasswordEncoder.encode(pwd1Edit.getText().toString().trim()));
			bundle.putString("json_prefixpassword2", PasswordEncoder.encode(pwd2Edit.getText().toString().trim()));
			url = host + "/v3/student/user/resetpass";
			request.setShowLoading(false);
			request.get(url, type, bundle, null, handler);
			break;
		}
	}
	
	@Override
	protected void updateUi(BaseResult requestResult, int requestType, String url, Bundle params, String jsondata, boolean fromCache) {
		super.updateUi(requestResult, requestType, url, params, jsondata, fromCache);		
		try {
			JSONObject json = new JSONObject(jsondata);
			switch (requestType) {
			case 0:
				hideProgressBar();
				if (json.optInt("status") == 200) {
					// Empties the saved login info so no earlier login data remains after the
					// password changes.
					PrefsStore.setCircleValue(mApp, "loginJsonInfo", "");
					Intent login = new Intent(SettingNewPwdActivity.this, LoginActivity.class);
					startActivity(login);
				}
				else{
					showToast(json.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			// On an unparsable response the progress bar is hidden and a generic failure toast is
			// shown.
			e.printStackTrace();
			hideProgressBar();
			showToast("请求失败");
		}
	}
}
