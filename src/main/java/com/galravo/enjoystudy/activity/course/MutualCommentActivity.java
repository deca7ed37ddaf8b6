/*
 * Lists courses awaiting the student's comment, fetched page by page. page names the page being
 * requested. hasMore, taken from the last successful response, decides whether load-more fetches
 * the next page. Pull-to-refresh and the update broadcast both go back to page 1, which clears the
 * list when its response arrives.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.MutualCommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MutualCommentAdapter;
import unnamed.NetworkRequest;

/**
 * 课程互评：上完等待学生评价的课，按日期分组，点一行去评价。评价后（广播
 * "Intent.action.updatemutualcomment"）重新加载
 */
public class MutualCommentActivity extends BaseActivity implements PullListView.PullListListener {
	private PullListView listView;
	private ArrayList<MutualCommentVO> comments = new ArrayList<MutualCommentVO>();
	private MutualCommentAdapter adapter;
	/**
	 * Advanced before a load-more request and rolled back if that request fails.
	 */
	private int page = 1;
	/**
	 * Non-zero means the server reported more pages; it starts at 0 and only successful responses
	 * update it.
	 */
	private int hasMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mutualcomment);
		setNaviHeadTitle("课程互评");
		listView = (PullListView) findViewById(R.id.lv);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		adapter = new MutualCommentAdapter(this, comments, listView);
		listView.setAdapter(adapter);
		registerReceiver(refreshReceiver, new IntentFilter("Intent.action.updatemutualcomment"));
		showProgressBar();
		loadData();
	}

	private void loadData() {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		bundle.putString("p", String.valueOf(page));
		request.setCacheEnabled(false);
		request.get(host + "/v3/student/course/mutualcommentlist", 0, bundle, null, getDefaultNetworkHandler());
	}

	@Override
	public void updateUi(BaseResult baseResult, int flag, String url, Bundle param, String result, boolean isCache) {
		super.updateUi(baseResult, flag, url, param, result, isCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("status") == 200) {
				JSONObject data = json.optJSONObject("data");
				hasMore = data.optInt("isMore");
				// Page 1 replaces the list; later pages append to it.
				if (page == 1) {
					comments.clear();
				}
				JSONArray array = data.optJSONArray("courseList");
				for (int i = 0; array != null && i < array.length(); i++) {
					comments.add(MutualCommentVO.buildFromJson(array.optJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} else {
				// Rolling back keeps page on the last loaded page: if page 3 fails, page returns
				// to 2 and the next load-more asks for 3 again.
				if (page > 1) {
					page--;
				}
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			if (page > 1) {
				page--;
			}
			e.printStackTrace();
		}
		// Runs after every response, so both indicators stop and the footer reflects hasMore even
		// on errors.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.notifyLoadMore(hasMore != 0);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int type) {
		if (hasMore == 0) {
			listView.stopLoadMore();
		} else {
			page++;
			loadData();
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
