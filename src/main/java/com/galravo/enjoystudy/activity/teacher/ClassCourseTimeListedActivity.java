/*
 * Lists the lesson times of a class course, read from the ClassCourseStudentDetailVO passed as the
 * "cvo" extra, with one inflated row for each entry in courseTimeList.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseStudentDetailVO;
import com.galravo.enjoystudy.vo.CourseTimeVO;

/**
 * 授课时间列表
 */
public class ClassCourseTimeListedActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_time_listed);
		initTimeList();
	}

	private void initTimeList() {
		setNaviHeadTitle("授课时间");
		LinearLayout container = (LinearLayout) findViewById(R.id.timeListContainer);
		container.removeAllViews();
		ClassCourseStudentDetailVO cvo = (ClassCourseStudentDetailVO) getIntent().getSerializableExtra("cvo");
		container.removeAllViews();
		// the detail may not be loaded yet when this screen is opened
		if (cvo == null || cvo.courseTimeList == null) {
			return;
		}
		// Each row puts the date and the start–end time in one view and the lesson's status text
		// in the other; for example, start 09:00 and end 10:30 give the date, a tab and spaces,
		// then "09:00 - 10:30".
		for (int i = 0; i < cvo.courseTimeList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_list_createonetoonesuccess, null);
			TextView date = (TextView) view.findViewById(R.id.item_list_createonetoonesuccess_dateTxt);
			TextView time = (TextView) view.findViewById(R.id.item_list_createonetoonesuccess_timeTxt);
			CourseTimeVO tvo = cvo.courseTimeList.get(i);
			date.setText(tvo.courseDate + "\t   " + tvo.courseStartTime + " - " + tvo.courseEndTime);
			time.setText(tvo.statusText);
			container.addView(view);
		}
	}
}
