/*
 * Changes the signed-in user's password: onSubmitClick checks the three fields in order, and only
 * when all pass does sendRequest post the phone number and the encoded old, new and repeated
 * passwords. updateUi closes the screen after a status of 200; any other status only hides the
 * progress bar.
 */
package com.galravo.enjoystudy.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.PasswordEncoder;
import unnamed.StringUtil;

public class UpdatePwdActivity extends BaseActivity {

	private EditText currentPwdEdit;
	
	private EditText newPwdEdit;
	
	private EditText confirmPwdEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		initView();
	}
	
	private void initView(){
		setNaviHeadTitle("密码修改");
		currentPwdEdit=(EditText)findViewById(R.id.et_currentpwd);
		newPwdEdit =(EditText)findViewById(R.id.et_newpwd1);
		confirmPwdEdit=(EditText)findViewById(R.id.et_newpwd2);
	}
	
	public void onSubmitClick(View v){
		String currentPwd=currentPwdEdit.getText().toString().trim();
		String pwd1=newPwdEdit.getText().toString().trim();
		String pwd2=confirmPwdEdit.getText().toString().trim();
		// Checks stop at the first failure and focus the field at fault; each field must be
		// non-empty and at least 6 characters after trimming, checked current, new, then confirm.
		if (StringUtil.isEmpty(currentPwd)){
			showToast("请输入当前密码");
			currentPwdEdit.requestFocus();
		}else if(currentPwd.length()<6){
			showToast("当前密码小于6位");
			currentPwdEdit.requestFocus();
		}else if (StringUtil.isEmpty(pwd1)) {
			showToast("请输入密码");
			newPwdEdit.requestFocus();
		} else if (pwd1.length() < 6) {
			showToast("密码小于6位");
			newPwdEdit.requestFocus();
		} else if (StringUtil.isEmpty(pwd2)) {
			showToast("请再次输入密码");
			confirmPwdEdit.requestFocus();
		} else if (pwd2.length() < 6) {
			showToast("重复密码小于6位");
			confirmPwdEdit.requestFocus();
		} else if (!pwd1.equals(pwd2)) {
			showToast("两次输入的密码不一致");
			newPwdEdit.setText("");
			confirmPwdEdit.setText("");
			newPwdEdit.requestFocus();
		} else {
			sendRequest(0);
		}
	}
	
	protected void sendRequest(int requestFlag) {
		final NetworkRequest request = new NetworkRequest(this);
		final Bundle bundle = getParamsBundle();
		final Handler mHandler = getDefaultNetworkHandler();

		switch (requestFlag) {
		case 0:
			showProgressBar();
			// The phone number comes from the shared user info held by MyApplication, not from
			// this form.
			bundle.putString("json_prefixphone", MyApplication.getInstance().userInfo.phone);
			// The fields are read and trimmed again here, giving the same values onSubmitClick
			// checked; each is passed through PasswordEncoder before it is sent.
			bundle.putString("json_prefixoldPassword", PasswordEncoder
					.encode(currentPwdEdit.getText().toString().trim()));
			bundle.putString("json_prefixnewPassword1", PasswordEncoder
					.encode(newPwdEdit.getText().toString().trim()));
			bundle.putString("json_prefixnewPassword2", PasswordEncoder
					.encode(confirmPwdEdit.getText().toString().trim()));
			final String url = host + "/v3/student/user/changepassword";
			request.setCacheEnabled(false);
			request.send(url, requestFlag, bundle, null, mHandler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult recyleRequest, int requestFlag,
			String url, Bundle paramsBundle, String jsonResult,
			boolean isUseingCache) {
		super.updateUi(recyleRequest, requestFlag, url, paramsBundle, jsonResult, isUseingCache);
		try {
			JSONObject response = new JSONObject(jsonResult);
			switch (requestFlag) {
			case 0:
				// The progress bar is hidden only for flag 0, the only flag this screen sends.
				hideProgressBar();
				if (200==response.optInt("status")){
					showToast("修改成功");
					finish();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
