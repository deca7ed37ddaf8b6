/*
 * Hosts a RankListFragment in the shared fragment container, built from the topType extra.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.RankListFragment;

/**
 * 老师排行活动
 */
public class TeacherRankActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);

        initFragment();
    }

    private void initFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // A missing topType extra becomes -1, which is passed to the fragment unchanged.
        RankListFragment listFragment = RankListFragment.newInstance(getIntent().getIntExtra("topType",-1));
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag is this activity's simple class name.
        transaction.replace(R.id.flCommentList, listFragment, TeacherRankActivity.class.getSimpleName());
        transaction.commit();
    }
}
