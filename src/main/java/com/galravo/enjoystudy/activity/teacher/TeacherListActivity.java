/*
 * Hosts a TeacherTabFragment in the shared fragment container, passing the isSearch extra (false
 * when absent) to its factory.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.TeacherTabFragment;

//对课老师列表
public class TeacherListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		initFragment();
	}
	
	private void initFragment(){
		FragmentManager fm = getSupportFragmentManager();
		TeacherTabFragment listFragment = TeacherTabFragment.newInstance(getIntent().getBooleanExtra("isSearch", false));
		FragmentTransaction transaction = fm.beginTransaction();
		// Replace rather than add, so the container holds only this fragment under that tag.
		transaction.replace(R.id.flCommentList, listFragment, "TeacherListAdapterActivity");
		transaction.commit();
	}
}
