/*
 * Shows every student comment for one class course session as a paged pull-to-refresh list, topped
 * by a header with the course date, title, score, teacher avatar, name and summary. onCreate reads
 * the session id, and initViews builds the list and header and fires the first request. Refresh
 * and load-more change pageIndex and then call requestComments again. The reply comes back through
 * updateUi, which resets or appends to the comments list shared with the adapter, fills the header
 * on page 1, and calls stopLoading to close the pull indicators.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseCommentVO;
import com.galravo.enjoystudy.vo.StudentCommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AllCommentAdapter;
import unnamed.NetworkRequest;
import unnamed.StringUtil;

/**
 * 全部评价
 */
public class AllCommentActivity extends BaseActivity implements PullListView.PullListListener {

    private TextView dateText;
    private TextView courseNameText;
    private TextView scoreText;
    private TextView commentText;
    private TextView teacherNameText;
    private ImageView headImage;
    private PullListView listView;
    private AllCommentAdapter adapter;
    /**
     * Session id from the "classCourseTimeId" extra; it is 0 when the extra is absent, and it is
     * sent unchanged either way.
     */
    private long classCourseTimeId;
    private CourseCommentVO courseComment;
    /**
     * Starts true so the first load-more is allowed; after that it mirrors the server's isMore
     * flag, and onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * One-based page number sent as "p"; it is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int pageIndex = 1;
    /**
     * The adapter reads this same list instance, so it is cleared and appended in place rather
     * than replaced.
     */
    private List<StudentCommentVO> comments = new ArrayList<StudentCommentVO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcomment);
        classCourseTimeId = getIntent().getLongExtra("classCourseTimeId", 0);
        initViews();
    }

    public void initViews() {
        setNaviHeadTitle("全部评价");
        listView = (PullListView) findViewById(R.id.listview);
        // initHeadView adds the header before setAdapter, the order older ListView versions need
        // for headers to show.
        initHeadView();
        adapter = new AllCommentAdapter(this, comments, listView);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);
        setPullListView(listView);

        // Only this first load shows the progress bar; refreshes and load-mores rely on the list's
        // own indicators, and updateUi hides the bar on every reply.
        showProgressBar();
        requestComments();
    }

    public void initHeadView() {
        View head = LayoutInflater.from(this).inflate(R.layout.layout_allcomment_head, null);
        dateText = (TextView) head.findViewById(R.id.tv_date);
        courseNameText = (TextView) head.findViewById(R.id.tv_coursename);
        scoreText = (TextView) head.findViewById(R.id.tv_commentscore);
        commentText = (TextView) head.findViewById(R.id.tv_teachercomment);
        teacherNameText = (TextView) head.findViewById(R.id.tv_teachername);
        headImage = (ImageView) head.findViewById(R.id.iv_head);
        listView.addHeaderView(head);
    }

    public void requestComments() {
        try {
            NetworkRequest request = new NetworkRequest(this);
            Bundle params = getParamsBundle();
            params.putString("classCourseTimeID", "" + classCourseTimeId);
            params.putString("p", "" + pageIndex);
            String url = host + "/v3/student/teacher/classcoursecommentlist";
            Handler handler = getDefaultNetworkHandler();
            request.setUseCache(false);
            // Request code 0 is the value updateUi checks for, and caching is switched off for
            // this list.
            request.send(url, 0, params, null, handler);
        } catch (Exception ex) {
            hideProgressBar();
            stopLoading();
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        hasMore = true;
        pageIndex = 1;
        requestComments();
    }

    @Override
    public void onLoadMore(int type) {
        // Load-more is refused when the last reply said there are no more pages, or when nothing
        // is loaded yet, so page 2 is never asked for before page 1 has arrived.
        if (!hasMore) {
            stopLoading();
        } else {
            if ((comments != null) && (comments.size() > 0)) {
                pageIndex = pageIndex + 1;
                requestComments();
            } else {
                stopLoading();
            }
        }
    }

    public void stopLoading() {
        // Posting to the list queues the indicator reset on the UI thread; notifyLoadMore receives
        // hasMore as it stands after the latest reply.
        listView.post(new Runnable() {
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(hasMore);
            }
        });
    }

    public void fillHeadData() {
        if (courseComment != null) {
            if (!StringUtil.isEmpty(courseComment.courseDate)) {
                dateText.setText(courseComment.courseDate);
            } else {
                dateText.setText("");
            }
            if (!StringUtil.isEmpty(courseComment.courseTitle)) {
                courseNameText.setText("班课：" + courseComment.courseTitle);
            } else {
                courseNameText.setText("班课：");
            }
            // studentScore is appended after the label with no check or formatting.
            scoreText.setText("综合评分  " + courseComment.studentScore);
            if (!StringUtil.isEmpty(courseComment.teacherHeadPic)) {
                // The avatar URL is resized to 120 by 120 before loading; the processor transforms
                // only non-null bitmaps and passes null through, and default_avatar is the
                // fallback image.
                String url = BitmapUtil.resizeUrl(courseComment.teacherHeadPic, 120, 120);
                AsyncImgLoadEngine.getInstance(this).displayImage(url, headImage, R.drawable.default_avatar, new AsyncImgLoadEngine.ImageProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        return bmp != null ? BitmapUtil.transform(bmp) : bmp;
                    }
                });
            } else {
                headImage.setImageResource(R.drawable.default_avatar);
            }
            if (!StringUtil.isEmpty(courseComment.teacherName)) {
                teacherNameText.setText(courseComment.teacherName);
            } else {
                teacherNameText.setText("");
            }
            if (!StringUtil.isEmpty(courseComment.teacherCommentContent)) {
                commentText.setText("[课程小结]  " + courseComment.teacherCommentContent);
            } else {
                commentText.setText("");
            }
        }
    }

    @Override
    protected void updateUi(BaseResult resultVo, int what, String url, Bundle params, String jsonStr, boolean is_memory) {
        super.updateUi(resultVo, what, url, params, jsonStr, is_memory);
        hideProgressBar();
        // Only replies to request code 0 are handled, and stopLoading runs after each of them,
        // whether it succeeded or failed.
        if (what == 0) {
            try {
                JSONObject root = new JSONObject(jsonStr);
                int status = root.optInt("status");
                if (status == 200) {
                    // A page-1 reply, from the first load or a refresh, drops the old comments and
                    // header data before the new page is added.
                    if (pageIndex == 1) {
                        comments.clear();
                        courseComment = null;
                    }
                    if (root.optInt("isMore") == 1) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        // courseComment is replaced by every page's data, but the header is
                        // refilled only from page 1.
                        courseComment = CourseCommentVO.buildBeanFromJSon(data);
                        if (courseComment != null && courseComment.studentCommentList != null && courseComment.studentCommentList.size() > 0) {
                            comments.addAll(courseComment.studentCommentList);
                        }
                    }
                    if (pageIndex == 1) {
                        fillHeadData();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed page is rolled back: if load-more moved pageIndex from 2 to 3 and
                    // the server rejects it, pageIndex returns to 2, and the next load-more asks
                    // for page 3 again; page 1 is never lowered.
                    if (pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                    showToast(root.optString("message"));
                }
            } catch (Exception e) {
                // A parse error rolls back the page the same way, but shows no toast.
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
                e.printStackTrace();
            }
            stopLoading();
        }
    }
}
