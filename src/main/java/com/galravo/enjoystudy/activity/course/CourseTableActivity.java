/*
 * Fetches the course table from the server and shows it in a pull-to-refresh list. Pulling down,
 * or the refresh broadcast registered in onCreate and dropped in onDestroy, calls loadCourseTable
 * again. Every successful response replaces the list's adapter with a new one built from the
 * parsed data. The right navigation button opens the schedule screen, and the mutual-comment row
 * opens that screen.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseTableVO;
import com.galravo.enjoystudy.widget.PullListView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CourseTableAdapter;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

/**
 * 课程表：今日与明日的课程；入口到课程互评和课程安排。评价完一节课后（广播
 * "intent.action.coursetablerefresh"）重新加载
 */
public class CourseTableActivity extends BaseActivity implements PullListView.PullListListener {
	private PullListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_coursetable);
		setNaviHeadTitle("课程表");
		setNaviRightButton("课程安排");
		listView = (PullListView) findViewById(R.id.lv);
		listView.setPullRefreshEnable(true);
		// Load-more is off; onLoadMore only stops the footer in case it is triggered.
		listView.setPullLoadEnable(false);
		listView.setPullListViewListener(this);
		findViewById(R.id.rl_mutualComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentNavigator.openMutualComment(CourseTableActivity.this);
			}
		});
		// Must stay paired with unregisterReceiver in onDestroy, or the registration outlives the
		// activity.
		registerReceiver(refreshReceiver, new IntentFilter("intent.action.coursetablerefresh"));
		showProgressBar();
		loadCourseTable();
	}

	/**
	 * Shared by the first load, pull-to-refresh and the broadcast; only the first load shows the
	 * progress bar.
	 */
	private void loadCourseTable() {
		NetworkRequest request = new NetworkRequest(this);
		request.setCacheEnabled(false);
		request.get(host + "/v3/student/course/coursetable", 0, getParamsBundle(), null, getDefaultNetworkHandler());
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		IntentNavigator.openCourseSchedules(this);
	}

	@Override
	public void updateUi(BaseResult baseResult, int flag, String url, Bundle param, String result, boolean isCache) {
		super.updateUi(baseResult, flag, url, param, result, isCache);
		hideProgressBar();
		// Stopped on every response, success or not, so a pull-to-refresh never stays spinning.
		listView.stopRefresh();
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("status") == 200) {
				CourseTableVO courseTable = CourseTableVO.buildFromJson(json.optJSONObject("data"));
				listView.setAdapter(new CourseTableAdapter(this, courseTable, listView));
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		loadCourseTable();
	}

	@Override
	public void onLoadMore(int type) {
		listView.stopLoadMore();
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCourseTable();
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
