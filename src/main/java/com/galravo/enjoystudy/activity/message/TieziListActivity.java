/*
 * Hosts a GroupTalkFragment in the base fragment layout and passes the teacherId extra on to it as
 * an argument.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.GroupTalkFragment;

public class TieziListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();

        GroupTalkFragment listFragment = GroupTalkFragment.newInstance();

        Bundle bundle=new Bundle();
        // A missing extra becomes -1L, which the fragment receives as teacherId.
        bundle.putLong("teacherId", getIntent().getLongExtra("teacherId", -1L));

        listFragment.setArguments(bundle);

        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps out any fragment already in the container, and the tag lets that fragment
        // be looked up later by name.
        transaction.replace(R.id.flCommentList, listFragment,
                "GroupTalkActivity");
        transaction.commit();
    }
}
