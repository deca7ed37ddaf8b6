/*
 * Base activity that shows getPageCount fragments in a ViewPager, building each page through the
 * subclass's createFragment. Every page is created up front and held only by a soft reference, and
 * the pager adapter rebuilds any page whose reference the garbage collector cleared. Page
 * selections go to onPageChanged, and the header title comes from getHeadTitle.
 */
package com.galravo.enjoystudy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravo.enjoystudy.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.NaviBarFragment;

public abstract class BaseViewpagerFragementActivity extends BaseActivity
		 {

	protected String getHeadTitle() {
		return null;
	}

	protected abstract NaviBarFragment createFragment(int index);

	protected int getPageCount() {
		return 1;
	}

	private List<SoftReference<NaviBarFragment>> fragmentRefs;
	private ViewPager viewPager;
	private FragmentAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.base_viewpager_fragement);

		initViews();
	}

	private void initViews() {

		this.updateHeadTitle();

		// The references must exist before the adapter is attached, because the adapter's getItem
		// reads them.
		createFragmentRefs();
		setupViewPager();

		this.updateHeadTitle();
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		viewPager.setVisibility(View.VISIBLE);
		pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		int index = 0;

		viewPager.setCurrentItem(index);
	}

	/**
	 * 在ViewPager中将会使用到多个Fragment，这里统一创建这些Fragment，并使用软引用持有这些Fragment，在内存不足的时候这些Fragment就会被回收。当然也可以使用SoftHashMap来做这件事情，类同
	 */
	private void createFragmentRefs() {
		fragmentRefs = new ArrayList<SoftReference<NaviBarFragment>>();
		// The list is sized once here, so getPageCount must keep returning the same value; a
		// larger count later makes getFragment read past the end of the list.
		for (int i = 0; i < getPageCount(); i++) {
			NaviBarFragment guideFragment = createFragment(i);
			SoftReference<NaviBarFragment> softReference = new SoftReference<NaviBarFragment>(
					guideFragment);
			fragmentRefs.add(softReference);
		}
	}

	/**
	 * Hook called with the new page index when a different page is selected; empty by default.
	 */
	protected void onPageChanged(int index) {

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			onPageChanged(position);
		}
	};

	private void updateHeadTitle() {
		setNaviHeadTitle(getHeadTitle());
	}

	/**
	 * ViewPage的适配器
	 */
	public class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return getPageCount();
		}

		public Fragment getItem(int index) {
			Fragment fragment = getFragment(index);
			return fragment;
		}

		// 得到某一个Fragment，当其被回收时，重新创建。
		private Fragment getFragment(int index) {
			Fragment fragment;
			// Reuses the cached page while its soft reference still holds it; otherwise
			// createFragment runs again and the new instance is cached at the same index, so
			// createFragment can run more than once per page and should build an equivalent page
			// each time.
			SoftReference<NaviBarFragment> fragRef = fragmentRefs.get(index);
			if (fragRef == null || fragRef.get() == null) {
				NaviBarFragment newFragment = createFragment(index);
				fragRef = new SoftReference<NaviBarFragment>(newFragment);
				fragmentRefs.set(index, fragRef);

				fragment = newFragment;
			} else {
				fragment = fragRef.get();
			}
			return fragment;
		}
	}

}
