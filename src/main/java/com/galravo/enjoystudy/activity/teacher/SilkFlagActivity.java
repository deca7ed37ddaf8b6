/*
 * Hosts a fragment that lists banners for one teacher and passes it, as an argument, the teacherId
 * from the launching Intent, or -1 when that extra is absent.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.SilkFlagFragment;

public class SilkFlagActivity extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		showListFragment();
	}
	
	private void showListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		SilkFlagFragment listFragment = SilkFlagFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putLong("teacherId", getIntent().getLongExtra("teacherId", -1));
        listFragment.setArguments(bundle);
		FragmentTransaction mFragmentTransaction = fm.beginTransaction();
		// replace puts the fragment into flCommentList under the tag SilkFlagActivity, removing
		// any fragment already in that container.
		mFragmentTransaction.replace(R.id.flCommentList, listFragment,"SilkFlagActivity");
		mFragmentTransaction.commit();
	}
}
