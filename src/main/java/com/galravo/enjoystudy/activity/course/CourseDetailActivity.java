/*
 * Shows the details of one course, either a class course (typeDetail 2) or a one-to-one or trial
 * course (1 or 0), fetched from the server by courseID. initViews adapts the layout to the type
 * and sends the matching request; updateUi parses the reply into a VO, stores it and binds it, and
 * updateStatus turns the lesson status into the status text, the clickability of the status row
 * and the cancel button. The stored VO then drives clickStatus, which opens the comment screen,
 * and the cancel dialog, which posts a cancellation and closes the screen on success. A broadcast
 * of intent.action.refreshcoursedetail sends the detail request again.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseDetailVO;
import com.galravo.enjoystudy.vo.One2OneCourseDetailVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two detail fetches; the cancel request uses the literal 2, so these
     * two values must stay different from it.
     */
    private static final int ONE2ONE_DETAIL = 0;
    private static final int CLASS_DETAIL = 1;
    private long courseId;
    /**
     * From the typeDetail extra, defaulting to 1. Any value other than 0, 1 or 2 gets the trial
     * title from setTitleByType but no request from initViews.
     */
    private int detailType;
    private TextView courseContentView;
    private TextView teacherNameView;
    private TextView timeView;
    private TextView addressView;
    private TextView statusView;
    private TextView planView;
    private TextView commentStatusView;
    private RoundAngleImageView teacherIconView;

    /**
     * Assigned only after a successful fetch and null until then, which is why clickStatus checks
     * it before reading the comment status.
     */
    private One2OneCourseDetailVO one2OneDetail;
    private ClassCourseDetailVO classDetail;
    private LinearLayout statusLayout;
    /**
     * Registered in onCreate and unregistered in onDestroy, so refresh broadcasts are handled
     * while the activity is alive, paused or not.
     */
    private BroadcastReceiver refreshReceiver;

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 2: class course; 1/0: one-to-one or trial course
                if (detailType == 2) {
                    CourseDetailActivity.this.requestDetail(CLASS_DETAIL);
                } else if (detailType == 1 || detailType == 0) {
                    CourseDetailActivity.this.requestDetail(ONE2ONE_DETAIL);
                }
            }
        };
        // Any intent with this action triggers a new detail request for the current type; the
        // intent's contents are not read.
        registerReceiver(refreshReceiver, new IntentFilter("intent.action.refreshcoursedetail"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailType = getIntent().getIntExtra("typeDetail", 1);
        courseId = getIntent().getLongExtra("courseID", 0L);
        setContentView(R.layout.activity_course_detail);
        // Registered before initViews sends the first request.
        registerRefreshReceiver();
        setTitleByType();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            // Cleared after unregistering, so the null check keeps it from being unregistered a
            // second time.
            refreshReceiver = null;
        }
    }

    private void initViews() {
        courseContentView = (TextView) findViewById(R.id.tvCourseContent);
        timeView = (TextView) findViewById(R.id.tvTime);
        addressView = (TextView) findViewById(R.id.tvAddress);
        statusView = (TextView) findViewById(R.id.tvStatus);
        planView = (TextView) findViewById(R.id.tvPlan);
        teacherIconView = (RoundAngleImageView) findViewById(R.id.iv_teacherIcon);
        commentStatusView = (TextView) findViewById(R.id.tvCommentStatus);
        statusLayout = (LinearLayout) findViewById(R.id.ll_courseStatus);
        commentStatusView.setText("");
        // Class courses hide the joined-student row and the teacher icon and relabel the title;
        // one-to-one and trial courses hide the plan row instead.
        if (detailType == 2) {
            findViewById(R.id.ll_joinStudent).setVisibility(View.GONE);
            findViewById(R.id.line_joinStudent).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvCourseTitle)).setText("课程名称");
            teacherIconView.setVisibility(View.GONE);
            requestDetail(CLASS_DETAIL);
        } else if (detailType == 1 || detailType == 0) {
            // Looked up only for types 0 and 1, the only types whose bind method writes to it.
            teacherNameView = (TextView) findViewById(R.id.tvTeacherName);
            findViewById(R.id.llPlan).setVisibility(View.GONE);
            findViewById(R.id.vPlan).setVisibility(View.GONE);
            requestDetail(ONE2ONE_DETAIL);
        }

    }

    @Override
    public void onClick(View v) {

    }

    private void bindOne2OneDetail(One2OneCourseDetailVO vo) {
        courseContentView.setText(vo.grade + " " + vo.subject);
        teacherNameView.setText(vo.teacherName);
        timeView.setText(vo.courseDate + " " + vo.timeRegion);
        addressView.setText(vo.address);
        commentStatusView.setText(vo.commentStatusText);
        // Loads the teacher's head picture into the round image view, with default_avatar as the
        // fallback resource.
        AsyncImgLoadEngine.getInstance(this).displayResource(vo.teacherHeadPic, teacherIconView, R.drawable.default_avatar, null);
        // true lets updateStatus offer the cancel button for statuses 0 to 2.
        updateStatus(vo.status, true);
    }


    @Override
    public void onRightNaviBtnClick(View v) {
        // In this class the right button is set only by updateStatus for one-to-one details, after
        // one2OneDetail has been assigned, so its cancel text is available here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(one2OneDetail.cancelConfirmText);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 2 is the cancel request code handled in both requestDetail and updateUi.
                requestDetail(2);
            }
        });
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.show();
    }


    private void bindClassDetail(ClassCourseDetailVO vo) {
        addressView.setText(vo.address);
        timeView.setText(vo.courseDate + " " + vo.timeRegion);
        courseContentView.setText(vo.courseTitle);
        commentStatusView.setText(vo.commentStatusText);
        // false keeps updateStatus from adding the cancel button, so class courses never get it
        // from this screen.
        updateStatus(vo.status, false);
    }


    /**
     * Statuses 0 to 2 and 4 disable the status row and hide the comment status. Only 3 (completed)
     * makes them clickable and visible. An unknown value changes nothing, not even the status
     * text.
     */
    private void updateStatus(int status, boolean isOne2One) {
        switch (status) {
            case 0:
                statusView.setText("待授课");
                disableStatusClick();
                if (isOne2One) {
                    setNaviRightButton("取消课程");
                }
                break;

            case 1:
                statusView.setText("已出发");
                disableStatusClick();
                if (isOne2One) {
                    setNaviRightButton("取消课程");
                }
                break;
            case 2:
                statusView.setText("已到达");
                disableStatusClick();
                if (isOne2One) {
                    setNaviRightButton("取消课程");
                }
                break;
            case 3:
                statusView.setText("授课完成");
                statusLayout.setClickable(true);
                commentStatusView.setVisibility(View.VISIBLE);
                // A completed course cannot be cancelled, so the right button is removed.
                hideNaviRightButton();
                break;
            case 4:
                disableStatusClick();
                statusView.setText("取消");
                hideNaviRightButton();
                break;
        }
    }


    private void disableStatusClick() {
        // INVISIBLE rather than GONE keeps the space of the comment status in the row.
        statusLayout.setClickable(false);
        commentStatusView.setVisibility(View.INVISIBLE);
    }

    private void setTitleByType() {
        if (detailType == 2) {
            setNaviHeadTitle("课时详情（班课）");
        } else if (detailType == 1) {
            setNaviHeadTitle("课程详情（1对1）");
        } else {
            setNaviHeadTitle("课程详情（体验课）");
        }
    }

    /**
     * Opens the comment screen for this course: type 2 (add) when studentCommentStatus is 0, type
     * 3 (view) when it is 1. Nothing happens before the detail has loaded or for any other status.
     */
    public void clickStatus(View v) {
        // comment type 2 opens the add-comment page, 3 the comment detail page
        if (detailType == 2 && classDetail != null) {
            if (classDetail.studentCommentStatus == 0) {
                IntentNavigator.openCourseCommentByDefault(this, 2, courseId);
            } else if (classDetail.studentCommentStatus == 1) {
                IntentNavigator.openCourseCommentByDefault(this, 3, courseId);
            }
        } else if ((detailType == 1 || detailType == 0) && one2OneDetail != null) {
            if (one2OneDetail.studentCommentStatus == 0) {
                IntentNavigator.openCourseCommentByDefault(this, 2, courseId);
            } else if (one2OneDetail.studentCommentStatus == 1) {
                IntentNavigator.openCourseCommentByDefault(this, 3, courseId);
            }
        }
    }


    protected void requestDetail(int requestType) {
        NetworkRequest request = new NetworkRequest(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url = null;
        // Shown for every request code, including cancel; updateUi hides it when the reply
        // arrives.
        showProgressBar();
        switch (requestType) {
            case ONE2ONE_DETAIL:
                url = host + "/v3/student/course/courseinfoone";
                bundle.putString("courseID", String.valueOf(courseId));
                request.setCacheEnabled(false);
                request.getRequest(url, requestType, bundle, null, handler);
                break;

            case CLASS_DETAIL:
                showProgressBar();
                url = host + "/v3/student/course/courseinfoclass";
                bundle.putString("courseID", String.valueOf(courseId));
                request.setCacheEnabled(false);
                request.getRequest(url, requestType, bundle, null, handler);
                break;

            case 2:
                url = host + "/v3/student/course/cancelcourseone";
                // Unlike the detail fetches, which send the id as a string, the cancel POST sends
                // it as a long under the json_prefix key.
                bundle.putLong("json_prefixcourseID", courseId);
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
        // Hidden before parsing, so a reply that is not valid JSON does not leave it showing.
        hideProgressBar();

        JSONObject json;
        try {
            json = new JSONObject(jsonResult);
            switch (requestCode) {
                case ONE2ONE_DETAIL:
                    if (json.optInt("status") == 200) {
                        JSONObject dataLevelJson = json.optJSONObject("data");
                        // Stored so that clickStatus and the cancel dialog can read it later.
                        one2OneDetail = One2OneCourseDetailVO.buildFromjson(dataLevelJson);
                        bindOne2OneDetail(one2OneDetail);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;

                case CLASS_DETAIL:
                    if (json.optInt("status") == 200) {
                        JSONObject dataLevelJson = json.optJSONObject("data");
                        classDetail = ClassCourseDetailVO.buildFromJson(dataLevelJson);
                        bindClassDetail(classDetail);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;

                case 2:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        showToast("取消成功");
                        // After a successful cancellation the screen closes instead of reloading.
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
