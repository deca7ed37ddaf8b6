/*
 * Shows the registered phone number from the "registertransmitparams" extra and the city from the
 * "city" extra. The login button returns to LoginActivity and closes this screen.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;

/**
 * 注册成功：显示注册的手机号和城市，从这里回到登录页用新账号登录。
 */
public class RegisterSuccessActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		setNaviHeadTitle("注册成功");
		// The cast expects the RegisterTransmitParamsVO that the registration flow put under this
		// key.
		RegisterTransmitParamsVO params = (RegisterTransmitParamsVO) getIntent().getSerializableExtra("registertransmitparams");
		((TextView) findViewById(R.id.tv_name)).setText(params.phonenumber);
		((TextView) findViewById(R.id.tv_city)).setText(getIntent().getStringExtra("city"));
	}

	/** 去登录：登录页之上的注册页面一并关闭 */
	public void onLoginClick(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		// If a LoginActivity is already in the back stack, CLEAR_TOP finishes every activity above
		// it and brings it to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Also finishes this screen in case it was not above the login page.
		finish();
	}
}
