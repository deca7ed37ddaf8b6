/*
 * Shows the detail of one course comment: the teacher's reply, the student's own comment, any
 * appended comment and a star score. onViewCreated reads the course id from the host activity's
 * intent and sends request 1 to the comment-info endpoint. onRequestResult parses a status-200
 * reply into commentInfo, and fillViews copies it into the views bound by bindViews. A receiver
 * registered in onCreateView and unregistered in onDestroyView reruns the same request whenever
 * the refresh action is broadcast. The add-comment button opens the comment-add screen for the
 * same course.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentInfoVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.StarCommentView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程互评详情Fragment
 */
public class CommentDetailFragment extends NaviBarFragment implements
		View.OnClickListener {

	private TextView teacherTimeView;
	private TextView commentTimeView;
	private TextView appendCommentView;
	private TextView appendTimeView;
	private TextView addCommentButton;
	private TextView teacherCommentView;
	private TextView myCommentView;
	private StarCommentView starView;
	private TextView scoreView;

	private CommentInfoVO commentInfo;
	private String courseId;
	private AutoLineBreakLayout imageLayout;

	public CommentDetailFragment() {
		super();
	}

	public static CommentDetailFragment newInstance() {
		CommentDetailFragment fragment = new CommentDetailFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in onDestroyView, so a refresh
		// broadcast can reload data for as long as the view exists.
		receiver = new CommentRefreshReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter("intent.action.request_commentdetail"));
		return inflater.inflate(R.layout.fragment_each_over_comment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		initTitle();
		// The progress bar shown here is hidden in onRequestResult once the reply arrives.
		activity.showProgressBar();
		loadData(1);
	}

	private CommentRefreshReceiver receiver;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		receiver = null;
	}
	
	/**
	 * Only request type 1 sends anything, and it passes 1 as the request flag so the reply is
	 * handled by case 1 of onRequestResult.
	 */
	public void loadData(int requestType) {
		NetworkRequest request = new NetworkRequest(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getHandler();
		switch (requestType) {
		case 1:
			bundle.putString("courseID", courseId);
			String url = activity.host
					+ "/v3/student/course/coursecommentinfo";
			request.setUseCache(false);
			request.sendRequest(url, 1, bundle, null, handler);
			break;

		default:
			break;
		}
	}

	private void bindViews(View root) {
		// courseId must be set before loadData, which is why onViewCreated calls bindViews first.
		// A missing "CourseID" extra yields the string "0".
		courseId = "" + getActivity().getIntent().getLongExtra("CourseID", 0);
		teacherCommentView = (TextView) root
				.findViewById(R.id.tvTeacherCommentContent);
		imageLayout = (AutoLineBreakLayout) root.findViewById(R.id.ablCommentImg);
		teacherTimeView = (TextView) root.findViewById(R.id.tvTimeTeacherComment);

		myCommentView = (TextView) root.findViewById(R.id.tvMyComemntContent);
		commentTimeView = (TextView) root
				.findViewById(R.id.tvTimeStudentComment);

		appendCommentView = (TextView) root
				.findViewById(R.id.tvMyAddComemntContent);
		appendTimeView = (TextView) root
				.findViewById(R.id.tvTimeStudentAddComment);

		starView = (StarCommentView) root.findViewById(R.id.star);
		scoreView = (TextView) root.findViewById(R.id.tv_star);
		addCommentButton = (TextView) root.findViewById(R.id.tvAddComment);
		addCommentButton.setOnClickListener(this);
	}

	private void initTitle() {
		setNaviTitle("课程互评");
	}

	@Override
	protected void onRequestResult(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean isCache) {
		super.onRequestResult(baseResult, flag, url, bundle, jsonResult,
				isCache);
		// A reply can arrive after the activity has gone, so it is dropped before any view is
		// touched.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.hideProgressBar();
		try {
			JSONObject jobjResult = new JSONObject(jsonResult);
			switch (flag) {
			case 1:
				activity.hideProgressBar();
				if (jobjResult.optInt("status") == 200) {
					// The comment object sits two levels down, under data.commentInfo.
					commentInfo = CommentInfoVO.buildFromJson(jobjResult
							.optJSONObject("data").optJSONObject("commentInfo"));
					fillViews();
				} else {
					showToast(jobjResult.optString("message"));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fillViews() {
		if (commentInfo != null) {
			teacherCommentView.setText(commentInfo.teacherComment);
			// A teacher comment status of 0 replaces whatever text was set just above with the
			// "not yet rated" placeholder.
			if (commentInfo.teacherCommentStatus == 0) {
				teacherCommentView.setText("老师暂未评价!");
			}
			teacherTimeView.setText(commentInfo.teacherCommentDate + " "
					+ commentInfo.teacherCommentTime);

			// allowAppendComment 0 hides the button (INVISIBLE keeps its layout space) and shows
			// the stored appended comment. Any other value shows the button and a "nothing
			// appended yet" placeholder.
			if (commentInfo.allowAppendComment == 0) {
				addCommentButton.setVisibility(View.INVISIBLE);
				appendCommentView.setText("[追加评论] " + commentInfo.appendComment);
			} else {
				addCommentButton.setVisibility(View.VISIBLE);
				appendCommentView.setText("[追加评论] " + "暂未追加评论");
			}
			
			myCommentView.setText(commentInfo.commentText);
			commentTimeView.setText(commentInfo.commentDate + " "
					+ commentInfo.commentTime);
			appendTimeView.setText(commentInfo.appendCommentDate + " "
					+ commentInfo.appendCommentTime);
			scoreView.setText(commentInfo.commentScoreShow + "分");
			// The third argument is the score minus 0.5, truncated to an int: 4.0 gives 3.5 and
			// then 3, while 4.5 gives 4.
			starView.setStarImg(R.drawable.star_solid_yellow,
					R.drawable.star_hollow_yellow,
					(int) (commentInfo.commentScore - 0.5));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAddComment:
			IntentNavigator.openCommentAdd(getActivity(), courseId);
			break;
		}
	}

	/**
	 * Each broadcast of the refresh action reloads the comment, but no progress bar is shown for
	 * it.
	 */
	class CommentRefreshReceiver extends BroadcastReceiver {
		private CommentRefreshReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			loadData(1);
		}
	}
}
