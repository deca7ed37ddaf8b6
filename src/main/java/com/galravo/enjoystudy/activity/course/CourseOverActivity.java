/*
 * Final screen with the comment-completed title, offering sharing and a way to the course table.
 * Both buttons use this activity as their click listener, and onClick tells them apart by view id.
 * The share button opens a share dialog sized with the screen width, and the home button starts
 * CourseTableActivity. updateUi handles replies with request code 101, showing the server message
 * when the status is not 200.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;

public class CourseOverActivity extends BaseActivity implements View.OnClickListener {
    private Button shareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_over);
        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("评价完成");
        // The left navigation button is removed, so the two buttons below are the ways on from
        // this screen.
        setNaviLeftButtonGone();
        shareButton = (Button) findViewById(R.id.btnShare);
        // The share and home buttons share one listener and are routed by id in onClick.
        shareButton.setOnClickListener(this);
        findViewById(R.id.btnGoHome).setOnClickListener(this);
        TextView tv_get = (TextView) findViewById(R.id.tv_get);
        TextView tv_share = (TextView) findViewById(R.id.tv_share);
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestCode, String url, Bundle params, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, requestCode, url, params, jsonResult, fromCache);
        if (this == null || isFinishing()) {
            return;
        }
        // Hidden before parsing, so a reply that is not valid JSON does not leave it showing.
        hideProgressBar();

        JSONObject json;
        try {
            json = new JSONObject(jsonResult);
            switch (requestCode) {
                // Replies under code 101 show the server message unless the status is 200.
                case 101:
                    if (json.optInt("status") == 200) {
                        json.optJSONObject("data");
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                // mScreenWidth is inherited from BaseActivity and passed to the helper along with
                // the share title, text and two links.
                DialogHelper.createShareDialog(this, mScreenWidth, "分享测试", "分享内容", "http://www.baidu.com", "http://www.baidu.com");
                break;
            case R.id.btnGoHome:
                // Starts the course table without finishing this screen, so it stays on the back
                // stack below.
                Intent intent = new Intent(this, CourseTableActivity.class);
                startActivity(intent);
                break;

        }
    }
}
