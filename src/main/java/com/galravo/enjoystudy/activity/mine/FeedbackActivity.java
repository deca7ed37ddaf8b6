/*
 * Collects feedback text and posts it, together with the user's ID, to savefeedback. The right
 * navigation button validates the text and submits it. The single reply comes back through
 * updateUi, which closes the screen when the server reports success.
 */
package com.galravo.enjoystudy.activity.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;

public class FeedbackActivity extends BaseActivity {
    private EditText feedbackInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setNaviHeadTitle("意见反馈");
        setNaviRightButton("提交");
        feedbackInput = (EditText) findViewById(R.id.et_feedback_content);
        // Stops parent views from intercepting touches, so a scrolling container does not take
        // gestures made inside the text box. Returning false lets the EditText still handle the
        // event itself.
        feedbackInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        String inputContent = feedbackInput.getText().toString().trim();
        // Input that is empty after trimming, including whitespace only, is rejected with a toast
        // and nothing is sent.
        if (TextUtils.isEmpty(inputContent)) {
            showToast("亲，请输入您的建议");
        } else {
            submitFeedback(inputContent);
        }
    }


    private void submitFeedback(String feedbackContent) {
        showProgressBar();
        // 请求网络
        Bundle paramsBundle = new Bundle();
        NetworkRequest networkRequest = new NetworkRequest(this);
        // The whole parameter JSON is sent as one string under json_key in a new Bundle. If a put
        // fails, the error is printed and the request is still sent with the keys already added.
        JSONObject jsonObject = getParamsJson();
        try {
            jsonObject.put("user", MyApplication.getInstance().getUserInfo().userID);
            jsonObject.put("content", feedbackContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsBundle.putString("json_key", jsonObject.toString());
        String url = host + "/v3/student/user/savefeedback";
        Handler handler = getDefaultNetworkHandler();
        networkRequest.setShowDialog(false);
        // Uses request type 0; updateUi does not check the type because this is the only request.
        networkRequest.post(url, 0, paramsBundle, null, handler);
    }

    @Override
    protected void updateUi(BaseResult baseResult, int getNetWorkContentType, String url,
                            Bundle bundle, String jsonResult, boolean loadingFromCache) {
        super.updateUi(baseResult, getNetWorkContentType, url, bundle, jsonResult, loadingFromCache);
        // The progress bar from submitFeedback is hidden before parsing. Status 200 shows the
        // server message and closes the screen; any other status shows the message and keeps the
        // typed text.
        hideProgressBar();
        try {
            JSONObject jsonObj = new JSONObject(jsonResult);
            if (jsonObj.optInt("status") == 200) {
                showToast(jsonObj.optString("message"));
                this.finish();
            } else {
                showToast(jsonObj.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
