/*
 * Shows one report fragment in flCommentList, chosen by the "typeCourse" extra, which defaults to
 * 1. Type 2 uses CourseReportFragment with the ClassCourseVO extra. Types 1 and 0 use
 * CommonCourseReportFragment with the teacher id plus either a subject and hour price or a trial
 * price.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseVO;

import unnamed.CourseReportFragment;
import unnamed.CommonCourseReportFragment;

/**
 * 
 * <p>Description 获取报名信息页面</p>
 */
public class CourseReportActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		initFragment();
	}
	
	private void initFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// For any other value nothing is replaced, yet the empty transaction is still committed.
		int type=getIntent().getIntExtra("typeCourse", 1);
		if(type==2){
			CourseReportFragment listFragment = CourseReportFragment.newInstance();
			transaction.replace(R.id.flCommentList, listFragment, "CourseReportActivity");
			ClassCourseVO cvo=(ClassCourseVO) getIntent().getSerializableExtra("cvo");
			// Fields are set right after creation. Since commit runs asynchronously, they are in
			// place before the fragment's lifecycle starts.
			listFragment.classCourse=cvo;
		}else if(type==1){
			CommonCourseReportFragment listFragment = CommonCourseReportFragment.newInstance();
			long teacherID=getIntent().getLongExtra("teacherID", 0);
			int subjectID=getIntent().getIntExtra("subjectID",0);
			double onePrice = getIntent().getDoubleExtra("onePrice",0);
			listFragment.hourPrice=onePrice;
			listFragment.courseType=type;
			listFragment.teacherId=teacherID;
			listFragment.subjectId=subjectID;
			transaction.replace(R.id.flCommentList, listFragment, "CourseReportActivity");
		}else if(type==0){
			CommonCourseReportFragment listFragment = CommonCourseReportFragment.newInstance();
			long teacherID=getIntent().getLongExtra("teacherID", 0);
			double expPrice = getIntent().getDoubleExtra("expPrice", 0);
			listFragment.trialPrice=expPrice;
			listFragment.courseType=type;
			listFragment.teacherId=teacherID;
			transaction.replace(R.id.flCommentList, listFragment, "CourseReportActivity");
		}

		
		transaction.commit();
	}


}
