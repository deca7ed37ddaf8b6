/*
 * Runs the first registration screen. The get-code button and the next button each validate their
 * fields and call sendRequest with GET_CODE or CHECK_CODE, and updateUi later routes the response
 * by that same value. A successful GET_CODE starts countdownHandler, which counts down once a
 * second. A successful CHECK_CODE packs the phone, regcode and showCouponCodeArea into a
 * RegisterTransmitParamsVO and opens SettingPwdActivity. The get-code button stays disabled from
 * the tap until an error status, a JSON parse error or the end of the countdown enables it again.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;

/**
 * 注册第一步：手机号和短信验证码（type 1 为注册，找回密码用 2），校验通过后把 regcode 交给设置密码页。
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Passed to the network call as requestType and handed back to updateUi, which uses it to tell
	 * the two responses apart.
	 */
	private final static int GET_CODE = 0;
	private final static int CHECK_CODE = 1;

	private EditText phoneInput;
	private EditText codeInput;
	private TextView getCodeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setNaviHeadTitle("注册");
		setNaviRightButton("下一步");
		phoneInput = (EditText) findViewById(R.id.et_phonenumber);
		codeInput = (EditText) findViewById(R.id.et_code);
		getCodeButton = (TextView) findViewById(R.id.tv_getcode);
	}

	/**
	 * Checks in order: empty, shorter than 11 characters, not starting with "1". The first failing
	 * check shows its toast and no request is sent.
	 */
	public void onGetCodeClick(View v) {
		String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码!");
		} else if (phone.length() < 11) {
			showToast("手机号码小于11位!");
		} else if (!phone.startsWith("1")) {
			showToast("手机号码必须以1开头!");
		} else {
			// Disabled before sending so repeated taps cannot ask for more codes while one is
			// pending.
			getCodeButton.setEnabled(false);
			sendRequest(GET_CODE);
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		// The code is checked before the phone, so with both fields empty only the code toast
		// shows.
		if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
			showToast("请输入验证码!");
		} else if (codeInput.getText().toString().trim().length() < 6) {
			showToast("验证码小于6位!");
		} else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
			showToast("请输入手机号码!");
		} else if (phoneInput.getText().toString().trim().length() < 11) {
			showToast("手机号码小于11位!");
		} else {
			sendRequest(CHECK_CODE);
		}
	}

	/**
	 * Both requests send the trimmed phone and type 1. CHECK_CODE also adds the typed code and
	 * switches from the getcode to the checkcode endpoint.
	 */
	protected void sendRequest(int requestType) {
		showProgressBar();
		NetworkRequest networkRequest = new NetworkRequest(this);
		Bundle params = getParamsBundle();
		params.putString("json_prefixphone", phoneInput.getText().toString().trim());
		params.putInt("json_prefixtype", 1);
		String url = host + "/v3/student/user/getcode";
		if (requestType == CHECK_CODE) {
			params.putString("json_prefixverifyCode", codeInput.getText().toString().trim());
			url = host + "/v3/student/user/checkcode";
		}
		// The network dialog is turned off because showProgressBar above already marks the wait,
		// and updateUi hides that bar.
		networkRequest.setShowDialog(false);
		networkRequest.post(url, requestType, params, null, getDefaultNetworkHandler());
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, requestType, url, bundle, jsonResult, fromCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			// Any status other than 200 shows the server message. For GET_CODE it also enables the
			// button again so the user can retry at once.
			if (json.optInt("status") != 200) {
				if (requestType == GET_CODE) {
					getCodeButton.setEnabled(true);
				}
				showToast(json.optString("message"));
			} else if (requestType == GET_CODE) {
				// The message what is the remaining seconds. Starting at 60 makes the button read
				// "59秒后重新获取" straight away.
				countdownHandler.sendEmptyMessage(60);
			} else {
				JSONObject data = json.optJSONObject("data");
				RegisterTransmitParamsVO params = new RegisterTransmitParamsVO();
				params.phonenumber = phoneInput.getText().toString().trim();
				params.regcode = data.optString("regcode");
				params.showCouponCodeArea = data.optInt("showCouponCodeArea");
				Intent intent = new Intent(this, SettingPwdActivity.class);
				// RegisterSuccessActivity reads the params back under this same extra key.
				intent.putExtra("registertransmitparams", params);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (requestType == GET_CODE) {
				getCodeButton.setEnabled(true);
			}
		}
	}

	/** what 为剩余秒数，倒计时结束后恢复按钮 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: a message with what 60 shows 59 and posts 59 one second later. The message
			// with what 1 shows 0 and posts 0. The message with what 0 restores the text and
			// enables the button, about 60 seconds after the first.
			int time = msg.what;
			if (time > 0) {
				time--;
				getCodeButton.setText(time + "秒后重新获取");
				// Each tick posts the next one, so the countdown lives only in the handler's
				// message queue.
				sendEmptyMessageDelayed(time, 1000);
			} else {
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the handler never touches the button of a destroyed activity.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
