/*
 * Hosts a TeacherRecommendFragment in the shared fragment container and hands it the teacher id
 * through its arguments bundle.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.TeacherRecommendFragment;

/**
 * 推荐老师活动
 */
public class TeacherRecommendActivity extends BaseActivity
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
        TeacherRecommendFragment listFragment = TeacherRecommendFragment.newInstance();
        Bundle bundle = new Bundle();
        // A missing teacherId extra becomes -1; the arguments are set after newInstance and before
        // the transaction commits, so they are in place before the fragment is attached.
        bundle.putLong("teacherId", getIntent().getLongExtra("teacherId", -1));
        listFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.flCommentList, listFragment, TeacherRecommendActivity.class.getSimpleName());
        transaction.commit();
    }

}
