/*
 * Hosts GroupTalkFragment in the base fragment layout and forwards the launching intent's
 * teacherId to it as a fragment argument.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.GroupTalkFragment;

/**
 * 
 * 功能：老师群聊天页面
 *
 */
public class GroupTalkActivity extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		addListFragment();
	}

	//将老师群聊天页面添加
	private void addListFragment(){
		FragmentManager fm = getSupportFragmentManager();
		GroupTalkFragment f = GroupTalkFragment.newInstance();
		Bundle arg = new Bundle();
		//这里接收老师的ID
		arg.putLong("teacherId", getIntent().getLongExtra("teacherId", -1));
		f.setArguments(arg);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.flCommentList, f, "GroupTalkActivity");
		transaction.commit();
	}
}
