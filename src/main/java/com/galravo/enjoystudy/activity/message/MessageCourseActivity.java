/*
 * Hosts CourseMainFragment: onCreate sets the base fragment layout, then showListFragment replaces
 * the flCommentList container's content with a new instance.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseMainFragment;

public class MessageCourseActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_base_fragment);
		showListFragment();
	}
	/**
	 * 显示列表
	 */
	private void showListFragment(){
		FragmentManager fm = getSupportFragmentManager();
		CourseMainFragment listFragment = CourseMainFragment.newInstance();
		FragmentTransaction transaction = fm.beginTransaction();
		// The tag lets the fragment be found again through the FragmentManager.
		transaction.replace(R.id.flCommentList, listFragment, "MessageCourseAdapterActivity");
		transaction.commit();
	}
}
