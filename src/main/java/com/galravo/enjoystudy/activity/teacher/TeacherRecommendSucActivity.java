/*
 * Shows the recommendation text passed in the recommend extra and offers sharing from the
 * SaveRecommendVO in the recommendShare extra. Finishing the screen sends a broadcast so other
 * screens can react.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.SaveRecommendVO;

import unnamed.DialogHelper;

/**
 * 推荐老师成功后界面；
 */
public class TeacherRecommendSucActivity extends BaseActivity implements View.OnClickListener {
    private String          recommendText;
    private SaveRecommendVO recommendVO;
    private TextView        contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_recommend_suc);

        Intent intent = getIntent();
        recommendText = intent.getStringExtra("recommend");
        // Either extra may be absent; a null text shows as empty in the view, and a null VO only
        // disables sharing.
        recommendVO = (SaveRecommendVO) intent.getSerializableExtra("recommendShare");

        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("推荐成功");

        contentView = (TextView) findViewById(R.id.tv_recommend_suc_content);
        contentView.setText(recommendText);
    }

    @Override
    public void onClick(View v) {
    }

    public void onShareClick(View v) {

        // The share dialog opens only when both the VO and its shareNode are present; otherwise
        // the tap does nothing.
        if ((recommendVO != null) && null != recommendVO.shareNode) {
            DialogHelper.createShareDialog(this, mScreenWidth, recommendVO.shareNode.title,
                    recommendVO.shareNode.desc, recommendVO.shareNode.imgUrl,
                    recommendVO.shareNode.link);
        }
    }
    @Override
    public void finish() {
        // Sent in finish rather than onDestroy, so the broadcast goes out on every path that calls
        // finish, including the back button, before the activity closes.
        Intent intent = new Intent("TeacherRecommendSucActivity_recommend");
        sendBroadcast(intent);
        super.finish();
    }
}
