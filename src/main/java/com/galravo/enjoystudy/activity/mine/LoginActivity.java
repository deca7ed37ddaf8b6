/*
 * Checks the phone and password fields and posts them with the password encoded. On success it
 * stores the returned user, starts chat login, broadcasts two refresh notices and closes. Any
 * other status, or a reply that is not JSON, leaves the user on the screen with a toast.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.UserInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheUtil;
import unnamed.ChatHelper;
import unnamed.NetworkRequest;
import unnamed.PasswordEncoder;

/**
 * 登录页。成功后把用户存为 loginJsonInfo（UserInfoVO.createJson 的形式，isLogin 和 getParamsBundle 读它），
 * 登录聊天，通知各页面刷新，然后关闭。未登录的用户从这里进入注册和找回密码。
 */
public class LoginActivity extends BaseActivity {

	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setNaviHeadTitle("登录");
		accountEdit = (EditText) findViewById(R.id.etAccount);
		passwordEdit = (EditText) findViewById(R.id.etPassword);
	}

	public void onLoginClick(View v) {
		String phone = accountEdit.getText().toString().trim();
		// Both fields are trimmed, so whitespace-only input counts as empty, and the trimmed
		// password is what gets encoded.
		String password = passwordEdit.getText().toString().trim();
		// Phone is checked before password, and focus moves to the first empty field.
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码!");
			accountEdit.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			passwordEdit.requestFocus();
		} else {
			showProgressBar();
			NetworkRequest request = new NetworkRequest(this);
			Bundle params = getParamsBundle();
			params.putString("json_prefixphone", phone);
			// Only the encoded form of the password is sent.
			params.putString("json_prefixpassword", PasswordEncoder.encode(password));
			request.setUseCache(false);
			request.post(host + "/v3/student/user/login", 0, params, null, getDefaultNetworkHandler());
		}
	}

	/** 注册 */
	public void onRegisterClick(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	/** 忘记密码 */
	public void onForgetPwdClick(View v) {
		startActivity(new Intent(this, ForgetPwd1Activity.class));
	}

	@Override
	protected void updateUi(BaseResult result, int flag, String url, Bundle params, String jsonResult,
			boolean fromCache) {
		super.updateUi(result, flag, url, params, jsonResult, fromCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (json.optInt("status") == 200) {
				// data is {"token":..., "userInfo":{...}}, the shape UserInfoVO reads and writes.
				UserInfoVO user = UserInfoVO.buildFromJson(json.optJSONObject("data"));
				// Stored before the broadcasts, so screens that refresh on them already see the
				// logged-in user.
				CacheUtil.putString(this, "loginJsonInfo", user.createJson());
				ChatHelper.loginChatIfNeeded(this);
				sendBroadcast(new Intent(ACTION_REFERSH_ACTIVITY));
				// 通知个人页面重新获取用户信息
				sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", "").putExtra("send_type", 10));
				// Closing returns to whichever screen opened the login.
				finish();
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be parsed shows a generic failure toast instead of the server's
			// message.
			showToast("登录失败，请稍后重试");
		}
	}
}
