/*
 * Runs a course peer-review screen where a student gives star ratings to three score items, writes
 * an optional comment and submits them. Once the view exists it binds the widgets and labels the
 * three rows from the application's shared scoreItems list. It then fetches the teacher's comment
 * at once, using flag 1. Both buttons post the same save request (flag 0), differing only in the
 * type field. onRequestResult dispatches on that same flag, either finishing the screen after a
 * save or filling the teacher-comment text.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.CouponCodeActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentInfoVO;
import com.galravo.enjoystudy.vo.ScoreVO;
import com.galravo.enjoystudy.widget.StarCommentView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for both buttons and as selection listener for every star widget, so
 * all user input is routed through this one object.
 */
public class CommentFragment extends NaviBarFragment implements
        View.OnClickListener, StarCommentView.OnSelectedChangedListener {

    private EditText commentEditText;
    private Button sendButton;
    private TextView leftCountView;
    private Button proposalButton;
    /**
     * Ordered good, middle, bad; index i is paired with scoreItems.get(i) both for row labels and
     * for the submitted score.
     */
    private ArrayList<StarCommentView> starViews;
    private String courseId;
    private TextView goodView;
    private TextView middleView;
    private TextView badView;
    private TextView teacherCommentView;

    public static CommentFragment newInstance() {
        CommentFragment fragment = new CommentFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_student_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
    }

    private void initListeners() {
        for (int i = 0; i < starViews.size(); i++) {
            starViews.get(i).setOnSelectedChangedListener(this);
        }
    }

    private void initViews(View view) {
        initTitle();
        // A missing extra falls back to 0, so courseId becomes "0" and requests are still sent
        // with that value.
        courseId = "" + getActivity().getIntent().getLongExtra("CourseID", 0);
        commentEditText = (EditText) view.findViewById(R.id.etCommentContent);
        sendButton = (Button) view.findViewById(R.id.btnSure);
        leftCountView = (TextView) view.findViewById(R.id.tvLeftCount);
        sendButton.setOnClickListener(this);
        proposalButton = (Button) view.findViewById(R.id.btnProposal);
        proposalButton.setOnClickListener(this);
        // Binds the comment box to the count label, with 1000 as the limit.
        TextCounter.bindLengthCounter(commentEditText, leftCountView, 1000);

        StarCommentView mStarViewBad = (StarCommentView) view.findViewById(R.id.starViewBad);
        StarCommentView mStarViewGood = (StarCommentView) view
                .findViewById(R.id.starViewGood);
        StarCommentView mStarViewMiddle = (StarCommentView) view
                .findViewById(R.id.starViewMiddle);
        // Insertion order sets the index used in sendRequest, so reordering these adds would send
        // each star count under a different itemID.
        starViews = new ArrayList<StarCommentView>();
        starViews.add(mStarViewGood);
        starViews.add(mStarViewMiddle);
        starViews.add(mStarViewBad);
        goodView = (TextView) view.findViewById(R.id.tv_good);
        middleView = (TextView) view.findViewById(R.id.tv_middle);
        badView = (TextView) view.findViewById(R.id.tv_bad);
        teacherCommentView = (TextView) view.findViewById(R.id.tv_teacherComment);
        ArrayList<TextView> commentTvs = new ArrayList<TextView>();
        commentTvs.add((TextView) view.findViewById(R.id.tv_commentType1));
        commentTvs.add((TextView) view.findViewById(R.id.tv_commentType2));
        commentTvs.add((TextView) view.findViewById(R.id.tv_commentType3));
        for (int i = 0; i < commentTvs.size(); i++) {
            // Reads scoreItems indices 0 to 2, and sendRequest does the same, so the shared list
            // must already hold at least three entries before this screen opens.
            commentTvs.get(i).setText(MyApplication.getInstance().scoreItems.get(i).itemName);
        }
        // Loads the teacher's comment as soon as the views are bound, with no user action.
        sendRequest(1, 0);
    }

    private void initTitle() {
        setNaviTitle("课程互评");
    }

    /**
     * flag picks the endpoint and is handed to the request so the reply reaches onRequestResult
     * under the same value. type is only sent with flag 0.
     */
    protected void sendRequest(int flag, int type) {
        NetworkRequest request = new NetworkRequest(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getHandler();
        String url;
        switch (flag) {
            case 0:// 评价
                url = activity.host + "/v3/student/course/savecoursecomment";
                // Parameters for the save post carry the "json_prefix" string before each key,
                // while the flag 1 GET uses a plain "courseID" key.
                bundle.putString("json_prefix" + "courseID", courseId);
                String commentText = commentEditText.getText().toString()
                        .trim();
                // The comment is added only when it is non-blank after trimming, so a save with an
                // empty box sends only the course and scores.
                if (!TextUtils.isEmpty(commentText)) {
                    bundle.putString("json_prefix" + "commentText",
                            commentText);
                }
                JSONArray jsonArray = new JSONArray();
                // Builds one object per score item, for example {"itemID": scoreItems[0].itemID,
                // "score": 4} when the good row has four stars. A JSONException is only printed,
                // and the object is still appended.
                for (int i = 0; i < 3; i++) {
                    ScoreVO scoreVO = MyApplication.getInstance().scoreItems.get(i);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("itemID", scoreVO.itemID);
                        json.put("score", starViews.get(i).getStar());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(json);
                }
                bundle.putString("json_prefix" + "scoreList",
                        jsonArray.toString());
                bundle.putInt("json_prefix" + "type", type);
                // Caching is turned off for both requests, so each reply reflects the server's
                // current state.
                request.setCacheable(false);
                request.post(url, flag, bundle, null, handler);
                break;

            case 1:// 互评数据（老师评价）
                bundle.putString("courseID", courseId);
                url = activity.host + "/v3/student/course/coursecommentinfo";
                request.setCacheable(false);
                request.get(url, flag, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void onRequestResult(BaseResult br, int flag, String uri,
                                   Bundle params, String json, boolean readCache) {
        super.onRequestResult(br, flag, uri, params, json, readCache);
        // Replies can arrive after the host activity has gone or begun finishing; stopping here
        // avoids touching its views and toasts.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        activity.hideProgressBar();
        try {
            JSONObject jsonObj = new JSONObject(json);
            switch (flag) {
                case 0:// 评价
                    int status = jsonObj.optInt("status");
                    if (status == 200) {
                        showToast("评价成功!");
                        // finish() only schedules the close, so the broadcasts and the coupon
                        // screen launch below still run in this call.
                        getActivity().setResult(Activity.RESULT_CANCELED,
                                new Intent());
                        getActivity().finish();
                        getActivity().sendBroadcast(
                                new Intent("Intent.action.updatemutualcomment"));
                        Intent intent = new Intent();
                        intent.setClass(activity, CouponCodeActivity.class);
                        startActivity(intent);
                        activity.sendBroadcast(new Intent(
                                "intent.action.coursetablerefresh"));
                        activity.sendBroadcast(new Intent(
                                "intent.action.refreshcoursedetail"));
                    } else {
                        showToast(jsonObj.optString("message"));
                    }
                    break;
                case 1:// 互评数据（老师评价）
                    int status1 = jsonObj.optInt("status");
                    if (status1 == 200) {
                        CommentInfoVO vo = CommentInfoVO.buildFromJson(jsonObj
                                .optJSONObject("data").optJSONObject(
                                        "commentInfo"));
                        // A status of exactly 1 shows the teacher's text; any other value shows
                        // the placeholder message.
                        if (vo.teacherCommentStatus == 1) {
                            teacherCommentView.setText(vo.teacherComment);
                        } else {
                            teacherCommentView.setText("老师暂未评价!");
                        }
                    } else {
                        showToast(jsonObj.optString("message"));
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
            case R.id.btnSure:
                // The confirm button sends type 0 and the proposal button type 1, both to the same
                // save endpoint with the same scores and text.
                sendRequest(0, 0);
                break;
            case R.id.btnProposal:
                sendRequest(0, 1);
                break;
        }
    }

    @Override
    public void onStarSelected(View whichView, int starSize) {
        // Maps a star count to a label: 5 gives "好评", 3 or 4 gives "中评", and anything else,
        // including 0 to 2, gives "差评". For example, starSize 4 yields "中评".
        String str = "";
        if (starSize == 5) {
            str = "好评";
        } else if (starSize > 2 && starSize < 5) {
            str = "中评";
        } else {
            str = "差评";
        }
        // Each star widget writes only to its own row's label, chosen by view id; an unknown id
        // changes nothing.
        switch (whichView.getId()) {
            case R.id.starViewGood:
                goodView.setText(str);
                break;
            case R.id.starViewMiddle:
                middleView.setText(str);
                break;
            case R.id.starViewBad:
                badView.setText(str);
                break;
        }
    }
}
