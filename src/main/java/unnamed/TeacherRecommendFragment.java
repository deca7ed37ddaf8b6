/*
 * Shows the recommendations for one teacher, whose id comes from the "teacherId" long argument, as
 * a paged list under a tip header. setRequestType(0) posts teacherID and the page. parseItems
 * keeps the whole response in teacherRecommend, sets the right navigation text and returns its
 * student list, and finishLoading then fills the tip. A receiver registered in onActivityCreated
 * and unregistered in onDestroy reloads page 1 when a recommendation is submitted.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.teacher.MyTeacherRecommendActivity;
import com.galravo.enjoystudy.vo.RecommendStudentVO;
import com.galravo.enjoystudy.vo.TeacherRecommendVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherRecommendFragment extends BaseListFragment<RecommendStudentVO> {
	TeacherRecommendVO teacherRecommend;
	private View headerView;
	private TextView recommendTipText;
	private RelativeLayout recommendTipLayout;
	private int currentPage = 0;

	public static TeacherRecommendFragment newInstance() {
		TeacherRecommendFragment fragment = new TeacherRecommendFragment();
		return fragment;
	}

	/**
	 * Returns -1 when there are no arguments or the key is absent, and that -1 is then what gets
	 * sent as teacherID.
	 */
	public long getTeacherId() {
		long teacherId = -1;
		Bundle bundle = getArguments();
		if (bundle != null) {
			teacherId = bundle.getLong("teacherId", -1);
		}
		return teacherId;
	}

	@Override
	protected void initViews() {
		super.initViews();
		initNaviBar();

		rootView.findViewById(R.id.rightBtnText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightNaviBtnClick(v);
			}
		});

	}

	@Override
	protected void onBeforeInitList() {
		super.onBeforeInitList();
		addHeader();
	}

	/**
	 * The header is added in onBeforeInitList, before the list is set up.
	 */
	private void addHeader() {
		View v = createHeaderView();
		if (v != null) {
			pullListView.addHeaderView(v);
		}
	}

	private void initNaviBar() {
		setNaviTitle("实名推荐");

	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		// Logged-in users open the recommend screen with the same teacher id as an extra; everyone
		// else is sent to login.
		if (activity.isLogin()) {
			Intent intent = new Intent(getActivity(), MyTeacherRecommendActivity.class);
			intent.putExtra("teacherId", getTeacherId());
			getActivity().startActivity(intent);
		} else {
			activity.redirectToLoginInput();
		}

	}

	@Override
	public String getNaviTitle() {
		return "锦旗";
	}

	/**
	 * Keeps references to the tip views so that finishLoading can fill them after a response.
	 */
	private View createHeaderView() {
		headerView = View.inflate(getActivity(), R.layout.teacher_recommend_header, null);
		recommendTipText = (TextView) headerView.findViewById(R.id.tv_teacher_recommend_tip);
		recommendTipLayout = (RelativeLayout) headerView.findViewById(R.id.rl_teacher_recommend_tip);
		return headerView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	@Override
	protected void setRequestType(int requestType) {
		NetworkRequest request = new NetworkRequest(getActivity());
		Bundle bundle = getParamsBundle();
		Handler handler = getHandler();

		switch (requestType) {
			case 0:
				try {
					String url = activity.host + "/v3/student/teacher/recommendlist";

					bundle.putString("teacherID", "" + getTeacherId());

					bundle.putString("p", "" + page);
					request.setShowProgress(false);
					request.requestData(url, 0, bundle, null, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void finishLoading() {
		finishRefresh();
		// The tip text is set only once parseItems has stored a response.
		if (teacherRecommend != null) {
			recommendTipText.setText(teacherRecommend.recommendText);
			recommendTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

		}

	}

	private void finishRefresh() {
		// Posted so that the refresh and load-more stops run on the list's UI queue; hasMore
		// decides whether load-more stays enabled.
		pullListView.post(new Runnable() {
			@Override
			public void run() {
				pullListView.stopRefresh();
				pullListView.stopLoadMore();
				pullListView.setRefreshTime("刚刚");
				pullListView.notifyLoadMore(hasMore);
			}
		});
	}

	@Override
	protected ArrayList<RecommendStudentVO> parseItems(JSONObject json) {
		teacherRecommend = TeacherRecommendVO.buildFromJson(json);
		// A flag of 1 shows "我要推荐"; any other value clears the right text.
		if (teacherRecommend.showRecommentButton == 1) {
			setRightText("我要推荐");
		} else {
			setRightText("");
		}

		return teacherRecommend.recommendStudentList;
	}

	@Override
	protected ViewHolderAdapter<RecommendStudentVO, ?> createAdapter(Context context, ArrayList<RecommendStudentVO> baseVOs, PullListView listview) {
		return new RecommendStudentAdapter(context, baseVOs, listview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerRefreshReceiver();
	}

	private void registerRefreshReceiver() {
		// This action string must match the one checked in onReceive.
		IntentFilter intentFilter = new IntentFilter("TeacherRecommendSucActivity_recommend");
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		// The field is assigned when the fragment is constructed, so this check passes unless it
		// is set to null later.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	// Reloads the first page after a new recommendation was submitted
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && "TeacherRecommendSucActivity_recommend".equals(intent.getAction())) {
				// The page is reset first so the reload fetches the first page, including the new
				// recommendation.
				page = 1;
				setRequestType(0);
			}
		}
	};

}
