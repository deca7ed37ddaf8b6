/*
 * Loads one teacher's courses, optionally filtered by status, into a pull list through
 * BaseListFragment. setRequestType sends the request. parseItems turns the response into course
 * items and also pushes the four status counts into the parent CourseMainFragment's tab titles.
 * Tapping an item opens the course detail screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.MessageCourseVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCourseFragment extends BaseListFragment<MessageCourseVO> {

	/**
	 * 课程状态 0（全部） 1（待授课） 2（待互评） 3（已结束）
	 */
	private int courseType = 0;
	/**
	 * Must be set through newInstance, because parseItems calls it on every response.
	 */
	public CourseMainFragment parentFragment;
	
	public static TeacherCourseFragment newInstance(int type, CourseMainFragment courseMainFragment) {
		TeacherCourseFragment detailFragment = new TeacherCourseFragment();
		detailFragment.courseType = type;
		detailFragment.parentFragment = courseMainFragment;
		return detailFragment;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
	}

	private void initHeader() {
		// Adds the divider only while fewer than two header views are attached, so once two are
		// present, further createAdapter calls add nothing.
		if(pullListView.getHeaderViewsCount() < 2){
			pullListView.addHeaderView(View.inflate(getActivity(), R.layout.divide, null));
		}
	}
	
	@Override
	protected void onDataItemClick(int position) {
		super.onDataItemClick(position);
		MessageCourseVO classInfoVO = adapter.items.get(position);
		if (classInfoVO != null) {
			long courseId = classInfoVO.courseID;
			int type = 1;
			// Only course type 2 opens the detail as type 2. Every other value opens type 1.
			if (classInfoVO.type == 2) {
				type = 2;
			}
			IntentNavigator.openCourseDetail(activity, type, courseId);
		}
	}

	@Override
	public void setRequestType(int requestType) {
		NetworkRequest request = new NetworkRequest(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getHandler();
		String url;
		switch (requestType) {
		case 0:
			// 请求数据
			bundle.putString("teacherID", activity.getIntent().getStringExtra("teacherId"));
			// 新加课程开课类型
			if (courseType != 0) {
				bundle.putString("status", "" + courseType);
			}
			url = activity.host + "/v3/student/course/teachercourses";
			request.setShowDialog(false);
			request.get(url, 0, bundle, null, handler);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected ArrayList<MessageCourseVO> parseItems(JSONObject json) {
		int countAll = json.optInt("countAll");
		int countFinish = json.optInt("countFinish");
		int countWait = json.optInt("countWait");
		int countNoComment = json.optInt("countNoComment");
		// Every response, from any tab, rewrites all four titles. For example, countAll 12 gives
		// "全部 12".
		parentFragment.updateTabTitles(new String[]{"全部 " + countAll, "已结束 " + countFinish, "待授课 " + countWait, "待互评 " + countNoComment});
		ArrayList<MessageCourseVO> temps = null;
		JSONArray datas = json.optJSONArray("classInfoList");
		if (datas != null && datas.length() > 0) {
			temps = new ArrayList<MessageCourseVO>();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject jobjTemp = datas.optJSONObject(i);
				MessageCourseVO temp = MessageCourseVO.buildFromJson(jobjTemp);
				temps.add(temp);
			}
		}
		// Returns null, not an empty list, when classInfoList is missing or empty.
		return temps;
	}

	@Override
	protected ViewHolderAdapter<MessageCourseVO, ?> createAdapter(
			Context context, ArrayList<MessageCourseVO> baseVOs,
			PullListView listview) {
		initHeader();
		return new CourseListAdapter(context, baseVOs, listview);
	}
}
