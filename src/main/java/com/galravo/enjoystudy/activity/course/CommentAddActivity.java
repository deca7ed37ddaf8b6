/*
 * Lets the student append a comment to one course. The right navigation button checks the trimmed
 * text, then posts it together with the course id taken from the launching intent, and updateUi
 * handles the server reply. On status 200 it broadcasts intent.action.request_commentdetail so
 * that listening screens can reload, then closes; any other status shows the server's message. The
 * courseID extra has to be a numeric string, because it is parsed to an int only when the request
 * is built.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.TextCounter;

public class CommentAddActivity extends BaseActivity {
    /**
     * Request code passed to the network call and matched again in updateUi to route the reply
     * back to the submit branch.
     */
    private static final int NETWORK_SUBMIT_COMMENT = 101;


    /**
     * Kept as the raw string extra and parsed only at submit time; a missing or non-numeric value
     * makes Integer.parseInt throw at that point, not in onCreate.
     */
    private String courseId;
    private EditText commentEditText;
    private TextView contentCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        initNavi();
        initViews();
        // Must run after initViews, because it uses both views found there; called earlier it
        // would receive null fields.
        initTextLimit();
    }


    private void initViews() {
        courseId = getIntent().getStringExtra("courseID");
        commentEditText = (EditText) findViewById(R.id.etCommentContent);
        contentCountView = (TextView) findViewById(R.id.tvContentCount);
    }

    private void initNavi() {
        setNaviHeadTitle("追加评价");
        setNaviRightButton("提交");
    }

    private void initTextLimit() {
        // 1000 is the limit handed to the counter for the comment field.
        TextCounter.bindCounter(commentEditText, contentCountView, 1000);
    }



    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        // Trimming means input made only of whitespace counts as empty and gets a toast, so no
        // request is sent.
        String content = commentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评价内容！");
        } else {
            // The progress bar shown here is hidden in updateUi when the reply arrives.
            showProgressBar();
            requestSubmitComment(NETWORK_SUBMIT_COMMENT);
        }
    }

    protected void requestSubmitComment(int requestType) {
        NetworkRequest request = new NetworkRequest(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url = null;
        switch (requestType) {
            case NETWORK_SUBMIT_COMMENT:
                // The text is read and trimmed again from the field rather than passed in, so it
                // is the same text that passed the empty check as long as the field has not
                // changed.
                bundle.putInt("json_prefixcourseID", Integer.parseInt(courseId));
                bundle.putString("json_prefixcommentText", commentEditText.getText().toString().trim());

                url = this.host + "/v3/student/course/savecoursecommentappend";
                request.setCacheEnabled(false);
                request.postRequest(url, requestType, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestCode, String url, Bundle params, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, requestCode, url, params, jsonResult, fromCache);
        if (this == null || isFinishing()) {
            return;
        }
        hideProgressBar();

        JSONObject json;
        try {
            // A jsonResult that is not valid JSON is only logged. The progress bar is already hidden
            // above, so the screen stays usable.
            json = new JSONObject(jsonResult);
            switch (requestCode) {
                case NETWORK_SUBMIT_COMMENT:
                    hideProgressBar();
                    // Only status 200 counts as success; a missing status reads as 0 through
                    // optInt and falls to the message toast.
                    if (json.optInt("status") == 200) {
                        showToast("评价成功!");
                        // Sent before finish so that a screen listening for this action can reload
                        // the comment details it shows.
                        sendBroadcast(new Intent("intent.action.request_commentdetail"));
                        finish();
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
