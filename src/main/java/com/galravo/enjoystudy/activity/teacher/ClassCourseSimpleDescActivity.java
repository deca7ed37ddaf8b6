/*
 * Shows the course intro text from the ClassCourseStudentDetailVO passed under the "cvo" extra.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseStudentDetailVO;

/**
 * 班课介绍：显示班课详情页传来的介绍文字（详情未加载完时为空）
 */
public class ClassCourseSimpleDescActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_course);
		setNaviHeadTitle("班课介绍");
		ClassCourseStudentDetailVO cvo = (ClassCourseStudentDetailVO) getIntent().getSerializableExtra("cvo");
		// Without the extra, tv_intro keeps whatever text the layout gives it.
		if (cvo != null) {
			((TextView) findViewById(R.id.tv_intro)).setText(cvo.intro);
		}
	}
}
