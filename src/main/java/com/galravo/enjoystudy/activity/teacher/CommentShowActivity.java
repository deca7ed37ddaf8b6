/*
 * Hosts a CourseCommentFragment in the flCommentList container of the shared fragment layout.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseCommentFragment;

/**
 * 客户展示评价
 */

public class CommentShowActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		showCommentList();
	}

	private void showCommentList() {
		FragmentManager fm = getSupportFragmentManager();
		CourseCommentFragment listFragment = CourseCommentFragment.newInstance();
		FragmentTransaction transaction = fm.beginTransaction();
		// This runs on every onCreate, recreation included; replace removes any fragment already
		// in the container, so only one list remains.
		transaction.replace(R.id.flCommentList, listFragment, "CommentShowAdapterActivity");
		transaction.commit();
	}
}
