/*
 * Shows either the add-comment fragment or the comment-detail fragment for one course, inside a
 * single container. With isRequestMessage false it picks the fragment straight from the
 * typeComment extra (2 or 3). With it true it first fetches the course's comment info, and
 * updateUi picks the fragment from studentCommentStatus (0 or 1). Both paths replace whatever is
 * in base_content_view, so at most one of these fragments is shown at a time.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NaviBarFragment;
import unnamed.CommentDetailFragment;
import unnamed.CommentFragment;
import unnamed.NetworkRequest;

public class CourseCommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the CourseID extra with the field's own value as default, so a missing extra
     * leaves it at 0.
     */
    private long courseId;
    /**
     * Defaults to 1 when typeComment is missing; 1 matches neither 2 nor 3, so showCommentFragment
     * then adds no fragment.
     */
    private int commentType;
    private static final int COMMENT_REQUEST_COURSEINFO = 0;
    /**
     * Request code for the nickname and head icon call; the course info fetch uses 0.
     */
    private static final int COMMENT_REQUEST_HEADER = 101;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentType = getIntent().getIntExtra("typeComment", 1);
        boolean isRequestMessage = getIntent().getBooleanExtra("isRequestMessage", false);
        courseId = getIntent().getLongExtra("CourseID", courseId);
        setContentView(R.layout.base_content_view);
        hideSoftInput();
        // When the caller already knows which screen it wants, no request is made; otherwise the
        // server's comment status decides the fragment once the reply arrives.
        if (!isRequestMessage) {
            showCommentFragment();
        } else {
            requestData(COMMENT_REQUEST_COURSEINFO);
        }
    }

    private void showCommentFragment() {
        NaviBarFragment baseFragment = null;
        // 2: add a comment, 3: view the comment
        if (commentType == 2) {
            baseFragment = CommentFragment.newInstance();
        } else if (commentType == 3) {
            baseFragment = CommentDetailFragment.newInstance();
        }
        // Any type other than 2 or 3 leaves the container empty.
        if (baseFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.base_content_view, baseFragment);
            transaction.commit();
        }
    }


    @Override
    public void onClick(View v) {

    }


    protected void requestData(int type) {
        NetworkRequest request = new NetworkRequest(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url = null;
        switch (type) {
            case COMMENT_REQUEST_COURSEINFO:
                showProgressBar();
                // Sent as a string query parameter; with no CourseID extra this sends "0".
                bundle.putString("courseID", String.valueOf(courseId));
                url = this.host + "/v3/student/course/coursecommentinfo";
                request.setCacheEnabled(false);
                // GET request; the reply comes back through updateUi with this type as its request
                // code.
                request.getRequest(url, type, bundle, null, handler);
                break;

            case COMMENT_REQUEST_HEADER:
                showProgressBar();
                url = this.host + "/v1.3.1/usercenter/getnicknameandheadicon";
                request.setCacheEnabled(false);
                // POSTs the shared parameter bundle without adding any parameter of its own.
                request.postRequest(url, type, bundle, null, handler);
                break;

        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int type, String url, Bundle bundle, String json, boolean isCache) {
        super.updateUi(baseResult, type, url, bundle, json, isCache);
        if (this == null || isFinishing()) {
            return;
        }
        NaviBarFragment baseFragment = null;
        try {
            JSONObject jb = new JSONObject(json);
            switch (type) {
                case COMMENT_REQUEST_COURSEINFO:
                    hideProgressBar();
                    // On any status other than 200 only the server message is shown and no
                    // fragment is added.
                    if (jb.optInt("status") == 200) {
                        JSONObject datJsonObject = jb.optJSONObject("data");
                        // The comment info sits one level down, under data.commentInfo, and is
                        // turned into a CommentInfoVO.
                        JSONObject jsonObject = datJsonObject.optJSONObject("commentInfo");
                        CommentInfoVO vo = CommentInfoVO.buildFromJson(jsonObject);
                        // 0 shows the add form and 1 shows the existing comment, the same pair as
                        // types 2 and 3 in showCommentFragment; any other status leaves the
                        // container unchanged.
                        if (vo.studentCommentStatus == 0) {
                            baseFragment = CommentFragment.newInstance();
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.base_content_view, baseFragment);
                            transaction.commit();
                        } else if (vo.studentCommentStatus == 1) {
                            baseFragment = CommentDetailFragment.newInstance();
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.base_content_view, baseFragment);
                            transaction.commit();
                        }

                    } else {
                        showToast(jb.optString("message"));
                    }
                    break;

                case COMMENT_REQUEST_HEADER:
                    hideProgressBar();
                    if (jb.optInt("status") == 200) {
                        jb.optJSONObject("data");
                    } else {
                        showToast(jb.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged and no fragment is added.
            e.printStackTrace();
        }
    }


}
