/*
 * Shows parents' ratings of one teacher as a paged pull-to-refresh list under a summary header.
 * initViews builds the header, attaches the adapter to commentList and loads page 1. onRefresh
 * resets to page 1 and onLoadMore advances the page, and both go through requestComments. Each
 * reply, handled in updateUi, appends that page's comments and sets hasMore from the server; only
 * page 1 clears old data and rebuilds the header. finishLoading runs after each comments reply to
 * stop the list's refresh and load-more indicators.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.AllCourseCommentVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseCommentVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundProgressBar;
import com.galravo.enjoystudy.widget.StarCommentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.DimenUtil;
import unnamed.NetworkRequest;
import unnamed.StringUtil;
import unnamed.StudentCommentAdapter;

public class StudentCommentActivity extends BaseActivity implements PullListView.PullListListener {
	private TextView studentCountText;
	private TextView commentCountText;
	private LinearLayout commentTypeLayout;
	private AutoLineBreakLayout labelLayout;
	private RoundProgressBar scoreProgress;
	private PullListView listView;
	private StudentCommentAdapter adapter;
	private AllCourseCommentVO courseComment;
	private long teacherId;
	/**
	 * Starts true so the first load-more attempt is allowed; it is then set from the server's
	 * isMore after each reply.
	 */
	private boolean hasMore = true;
	/**
	 * One-based page number sent as p. It is advanced before the request is made, so the reply
	 * handler sees the page it asked for.
	 */
	private int page = 1;
	/**
	 * Shared with the adapter, so it is cleared and appended in place rather than replaced.
	 */
	private List<CourseCommentVO> commentList = new ArrayList<CourseCommentVO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentcomment);
		// Defaults to 0 when the extra is missing.
		teacherId = getIntent().getLongExtra("teacherId",0);
		initViews();
	}

	public void initViews() {
		setNaviHeadTitle("家长评价");
		listView = (PullListView) findViewById(R.id.listview);
		initHeaderView();
		adapter = new StudentCommentAdapter(this,commentList,listView);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		setPullListView(listView);
		showProgressBar();
		requestComments();

	}

	public void initHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_studentcomment_head, null);
		studentCountText = (TextView) view.findViewById(R.id.tv_studentcount);
		commentCountText = (TextView) view.findViewById(R.id.tv_commentcount);
		commentTypeLayout = (LinearLayout) view.findViewById(R.id.ll_commenttype);
		scoreProgress = (RoundProgressBar) view.findViewById(R.id.rpbScoreComprehensive);
		labelLayout = (AutoLineBreakLayout) view.findViewById(R.id.ab_label);
		listView.addHeaderView(view);
	}

	public void requestComments() {
		try {
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundle = getParamsBundle();
			// Both parameters are sent as strings in a GET tagged 0, the tag updateUi handles.
			bundle.putString("teacherID", teacherId+"");
			bundle.putString("p", page + "");
			String url = host + "/v3/student/teacher/commentinfo";
			Handler handler = getDefaultNetworkHandler();
			request.setShowLoading(false);
			request.get(url, 0, bundle, null,
					handler);
		} catch (Exception e) {
			hideProgressBar();
			finishLoading();
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		hasMore = true;
		page = 1;
		requestComments();
	}

	@Override
	public void onLoadMore(int type) {
		// Load more advances only when the server reported more and at least one comment is
		// already shown; otherwise only the indicators are stopped. For example, with page 2
		// loaded and hasMore true, page becomes 3 before the request.
		if (!hasMore){
			finishLoading();
		}else {
			if (commentList != null && commentList.size() > 0){
				page++;
				requestComments();
			}else {
				finishLoading();
			}
		}
	}

	public void finishLoading() {
		// Posted to the list view so the indicator calls run on its thread after the current work;
		// notifyLoadMore receives the latest hasMore.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(hasMore);
			}
		});
	}

	public void updateHeader() {
		if (courseComment != null) {
			studentCountText.setText(courseComment.commentStudentNum + "位家长");
			commentCountText.setText(courseComment.commentTotal + "次评价");
			scoreProgress.setProgress((float)courseComment.averageScore);
			if (courseComment.scoreItemList != null
					&& courseComment.scoreItemList.size() > 0) {
				commentTypeLayout.setVisibility(View.VISIBLE);
				// Rows are removed before rebuilding, so a refresh does not add them twice.
				commentTypeLayout.removeAllViews();
				for (int i = 0; i < courseComment.scoreItemList.size(); i++) {
					View v = LayoutInflater.from(this).inflate(
							R.layout.layout_studentcommentstudenttype, null);
					TextView name = (TextView) v
							.findViewById(R.id.layout_studentcommentstyle_name);
					StarCommentView star = (StarCommentView) v
							.findViewById(R.id.layout_studentcommentstyle_star);
					TextView score = (TextView) v
							.findViewById(R.id.layout_studentcommentstyle_score);
					TextView level = (TextView) v
							.findViewById(R.id.layout_studentcommentstyle_level);
					TextView space = (TextView) v.findViewById(R.id.space);
					// The spacer below a row is hidden only for the last row.
					if (i == courseComment.scoreItemList.size() - 1) {
						space.setVisibility(View.GONE);
					} else {
						space.setVisibility(View.VISIBLE);
					}
					if(!StringUtil.isEmpty(courseComment.scoreItemList.get(i).itemName)){
						name.setText(courseComment.scoreItemList
								.get(i).itemName);
					}else{
						name.setText("");
					}
					// The star count is the score minus 0.5, truncated toward zero: 4.5 gives 4,
					// 4.4 gives 3 and 5.0 gives 4.
					star.setCheck((int) (courseComment.scoreItemList
							.get(i).score - 0.5));
					score.setText(courseComment.scoreItemList.get(i).score
							+ "分");
					if(!StringUtil.isEmpty(courseComment.scoreItemList
							.get(i).scoreDesc)){
						level.setText(courseComment.scoreItemList
								.get(i).scoreDesc);
					}else{
						level.setText("");
					}
					commentTypeLayout.addView(v);
				}
			} else {
				commentTypeLayout.setVisibility(View.GONE);
			}
			if (courseComment.tagList != null && courseComment.tagList.size() > 0) {
				labelLayout.removeAllViews();
				for (int i = 0; i < courseComment.tagList.size(); i++) {
					// Each tag gets its own params, built from 4dp and 6dp converted to pixels for
					// the current screen.
					AutoLineBreakLayout.LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, DimenUtil.dpToPx(
									StudentCommentActivity.this, 4), DimenUtil
									.dpToPx(StudentCommentActivity.this, 6));
					TextView textview = createLabelView();
					textview.setText(courseComment.tagList.get(i).tagName);
					labelLayout.addView(textview, lp);
				}
				labelLayout.setVisibility(View.VISIBLE);
			} else {
				labelLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds one tag label: yellow 14sp centred text on the label background, padded 10dp at the
	 * sides and 5dp top and bottom, 35dp high.
	 */
	@SuppressLint("NewApi")
	public TextView createLabelView() {
		TextView textview = new TextView(StudentCommentActivity.this);
		textview.setTextColor(getResources().getColor(R.color.yellow));
		textview.setTextSize(14);
		textview.setGravity(Gravity.CENTER);
		textview.setBackgroundResource(R.drawable.bg_label);
		textview.setPadding(DimenUtil.dpToPx(StudentCommentActivity.this, 10), DimenUtil.dpToPx(StudentCommentActivity.this,5), DimenUtil.dpToPx(StudentCommentActivity.this, 10), DimenUtil.dpToPx(StudentCommentActivity.this,5));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimenUtil.dpToPx(StudentCommentActivity.this, 35));
		textview.setLayoutParams(layoutParams);
		return textview;
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle params, String data, boolean fromCache) {
		super.updateUi(baseResult, flag, url, params, data, fromCache);
		hideProgressBar();
		switch (flag) {
			case 0:
					try {
						JSONObject json = new JSONObject(data);
						 if(json.optInt("status") == 200){
							 // A first-page reply, from the initial load or a refresh, discards
							 // earlier comments and the summary before the new ones are added.
							 if(page == 1){
								 commentList.clear();
								 courseComment = null;
							 }
							JSONObject jsonObject = json.optJSONObject("data");
							// hasMore is true only when data exists and isMore is exactly 1; any
							// other value or missing data ends paging.
							if(jsonObject != null && jsonObject.optInt("isMore") == 1){
								hasMore = true;
							}else{
								hasMore = false;
							} 
							if(jsonObject != null){
								 courseComment = AllCourseCommentVO.buildBeanFromJson(jsonObject);
								 if(courseComment != null){
									 if(courseComment.courseCommentList != null && courseComment.courseCommentList.size() > 0){
										 commentList.addAll(courseComment.courseCommentList);
									 }
								 }
							 }
							// The header comes from the first page only; later pages just extend
							// the list.
							if(page == 1){
								updateHeader();
							}
							adapter.notifyDataSetChanged();
						 }else{
							 showToast(json.optString("message"));
						 }
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after success, a server error and a parse failure alike, so the
					// indicators stop after every comments reply.
					finishLoading();
					break;
		}
	}
}
