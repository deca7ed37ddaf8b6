/*
 * First step of a password reset. The user checks the phone number and fetches a verification
 * code, then verifies the code; success opens SettingNewPwdActivity with the returned regcode and
 * the phone number. sendRequest posts either GET_CODE or CHECK_CODE, and updateUi switches on the
 * same constant. The get-code button stays disabled from the click until the request fails or a
 * 60-second countdown run by countdownHandler ends, and onDestroy clears any pending countdown.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.StringUtil;

public class ForgetPwd1Activity extends BaseActivity {


    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("校验手机号码");
        setNaviRightButton("下一步");
        phoneInput = (EditText) findViewById(R.id.et_phonenumber);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_getcode);
    }


    /**
     * Despite its name, code holds the phone number. The number must be non-empty, at least 11
     * characters and start with 1 before a code is requested. The button is disabled before
     * sending to block repeat taps.
     */
    public void onGetCodeClock(View v) {
        String code = phoneInput.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            showToast("请输入手机号码!");
        } else if (code.length() < 11) {
            showToast("手机号码小于11位!");
        } else if (!code.startsWith("1")) {
            showToast("手机号码必须以1开头!");
        } else {
            getCodeButton.setEnabled(false);
            sendRequest(GET_CODE);
        }

    }

    @Override
    public void onRightNaviBtnClick(View v) {
        // Before verifying, checks that the code is at least 6 characters and the phone number at
        // least 11. The leading-1 check is made only when a code is requested.
        if (StringUtil.isEmpty(codeInput.getText().toString().trim())) {
            showToast("请输入验证码!");
        } else if (codeInput.getText().toString().trim().length() < 6) {
            showToast("验证码小于6位!");
        } else if (StringUtil.isEmpty(phoneInput.getText().toString().trim())) {
            showToast("请输入手机号码!");
        } else if (phoneInput.getText().toString().trim().length() < 11) {
            showToast("手机号码小于11位!");
        } else {
            sendRequest(CHECK_CODE);
        }
    }

    /**
     * Request types shared by sendRequest and updateUi.
     */
    private final static int GET_CODE = 0;
    private final static int CHECK_CODE = 1;

    @Override
    protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle bundle, String jsonResult, boolean loadingFromCache) {
        super.updateUi(baseResult, requestType, url, bundle, jsonResult, loadingFromCache);

        try {
            JSONObject jsonObj = new JSONObject(jsonResult);
            switch (requestType) {

                case GET_CODE:
                    // GET_CODE pairs showLoadingBar with hideLoadingBar, while CHECK_CODE pairs
                    // showProgressBar with hideProgressBar.
                    hideLoadingBar();
                    if (jsonObj.optInt("status") == 200) {
                        // Starts the countdown at 60 seconds; the button stays disabled until it
                        // reaches zero.
                        countdownHandler.sendEmptyMessage(60);
                    } else {
                        getCodeButton.setEnabled(true);
                        showToast(jsonObj.optString("message"));
                    }
                    break;
                case CHECK_CODE:
                    hideProgressBar();
                    if (jsonObj.optInt("status") == 200) {
                        // The regcode from data is passed on together with the untrimmed phone
                        // text.
                        String  regcode=jsonObj.optJSONObject("data").optString("regcode");
                        Intent intent = new Intent(this, SettingNewPwdActivity.class);
                        intent.putExtra("regcode", regcode);
                        intent.putExtra("phonenumber",phoneInput.getText().toString());
                        startActivity(intent);
                    } else {
                        showToast(jsonObj.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON re-enables the button so the user can ask for a code
            // again.
            if (requestType == GET_CODE) {
                getCodeButton.setEnabled(true);
            }
        }
    }


    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the seconds left. Receiving 60 shows 59 and posts 59 one second
            // later, and so on until receiving 1 shows 0 and posts 0. Receiving 0 restores the
            // label and re-enables the button, about 60 seconds after the start.
            int time = msg.what;
            if (time > 0) {
                time--;
                getCodeButton.setText(time + "秒后重新获取");
                sendEmptyMessageDelayed(time, 1000);
            } else {
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending countdown messages so none of them runs against the views after the
        // activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    protected void sendRequest(int getNetWorkContentType) {
        String url = "";
        NetworkRequest networkRequest = new NetworkRequest(this);
        Bundle params = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (getNetWorkContentType) {
            case CHECK_CODE:
                showProgressBar();
                params.putString("json_prefixphone", phoneInput.getText().toString().trim());
                params.putString("json_prefixverifyCode", codeInput.getText().toString().trim());
                // Both requests send type 2 along with the phone number; CHECK_CODE also adds the
                // entered code.
                params.putInt("json_prefixtype", 2);
                url = host + "/v3/student/user/checkcode";
                networkRequest.setShowDialog(false);
                networkRequest.post(url, getNetWorkContentType, params, null, handler);
                break;
            case GET_CODE:
                showLoadingBar();
                params.putString("json_prefixphone", phoneInput.getText().toString().trim());
                params.putInt("json_prefixtype", 2);
                url = host + "/v3/student/user/getcode";
                networkRequest.setShowDialog(false);
                networkRequest.post(url, getNetWorkContentType, params, null, handler);
                break;
        }
    }
}
