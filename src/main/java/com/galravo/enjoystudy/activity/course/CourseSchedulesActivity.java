/*
 * Loads the student's course schedule once, without cache, and shows it in a list. The adapter
 * holds the schedules list, so updateUi refills that list in place and notifies the adapter.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseScheduleVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CourseScheduleAdapter;
import unnamed.NetworkRequest;

/**
 * 课程安排：学生所有未取消的课，按上课时间排列
 */
public class CourseSchedulesActivity extends BaseActivity {
	private ArrayList<CourseScheduleVO> schedules = new ArrayList<CourseScheduleVO>();
	private CourseScheduleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseschedules);
		setNaviHeadTitle("课程安排");
		ListView listView = (ListView) findViewById(R.id.activity_courseschedules_listview);
		adapter = new CourseScheduleAdapter(this, listView, schedules);
		listView.setAdapter(adapter);
		showProgressBar();
		NetworkRequest request = new NetworkRequest(this);
		request.setCacheEnabled(false);
		// Request flag 0; updateUi does not branch on it because only this one request is sent.
		request.get(host + "/v3/student/course/courseschedules", 0, getParamsBundle(), null, getDefaultNetworkHandler());
	}

	@Override
	public void updateUi(BaseResult baseResult, int flag, String url, Bundle param, String result, boolean isCache) {
		super.updateUi(baseResult, flag, url, param, result, isCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(result);
			// Any other status shows the server's message and leaves the current list untouched.
			if (json.optInt("status") == 200) {
				JSONArray array = json.optJSONObject("data").optJSONArray("scheduleList");
				schedules.clear();
				// A missing scheduleList yields an empty list rather than an error, because the
				// loop checks for null.
				for (int i = 0; array != null && i < array.length(); i++) {
					schedules.add(CourseScheduleVO.buildFromJson(array.optJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
