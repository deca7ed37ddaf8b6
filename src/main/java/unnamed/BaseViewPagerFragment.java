/*
 * Base fragment that hosts a set of page fragments in a ViewPager, with an optional header holding
 * a tab strip and a radio-group navigation in the bar. The root view is inflated once and reused;
 * when it is reused, initPages skips building the pages again. Otherwise onActivityCreated creates
 * getPageCount() fragments up front. It then posts the adapter setup to the current thread's
 * message queue, so that the tabStrip found later in initHeader is already set when the pager and
 * tabs are linked. Subclasses supply the layout, the ViewPager and each page, and may also supply
 * titles, a header and page-change handling.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for a tabbed page: getLayoutId() supplies the layout id, getViewPager() the ViewPager
 * and createFragment() each page.
 */
public abstract class BaseViewPagerFragment extends NaviBarFragment {
    protected View headerView;
    protected PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    /**
     * Holds one entry per page, filled in createFragments; the adapter recreates an entry only if
     * it is null.
     */
    protected List<NaviBarFragment> fragments;
    /** 根布局 */
    protected View rootView;
    /**
     * Shared by the pager and the tab strip; only page selection is forwarded, to onPageChanged.
     */
    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            onPageChanged(index);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    protected String getNaviTitle() {
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract NaviBarFragment createFragment(int position);

    protected String[] getTabTitles() {
        return null;
    }

    /**
     * Defaults to two pages; the value sizes the fragment list, the adapter count and the tab
     * strip.
     */
    protected int getPageCount() {
        return 2;
    }

    protected View createHeaderView() {
        return null;
    }

    protected abstract ViewPager getViewPager();

    protected void setTabTextColor(int color) {
        tabStrip.setTextColor(color);
    }

    public void updateTabTitles(String[] titles) {
        tabStrip.updateTagText(titles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TemplateLogger.info("BaseViewpagerFragement", "onCreateView mView:" + rootView);
        if (rootView != null) {
            // Set so that the next onActivityCreated skips rebuilding pages onto the reused view.
            viewReused = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = View.inflate(getActivity(), getLayoutId(), null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPages();
    }

    private boolean viewReused;

    protected void initPages() {
        // The flag is cleared here, so only the first onActivityCreated after a reuse is skipped.
        if (viewReused) {
            viewReused = false;
            return;
        }
        // Order matters: the fragments must exist before the posted adapter setup reads them, and
        // initHeader must set tabStrip before that posted task runs.
        createFragments();
        setupViewPager();
        initNaviBar();
        afterNaviInit();
        initHeader();
        afterPagesInit();
    }

    private void afterPagesInit() {

    }

    private void afterNaviInit() {

    }

    protected void initHeader() {
        headerView = createHeaderView();
        if (headerView != null) {
            LinearLayout ll_top = (LinearLayout) getView().findViewById(R.id.ll_top);
            ll_top.removeAllViews();
            ll_top.addView(headerView);
            ll_top.setVisibility(View.VISIBLE);
        }
        // The tab strip is looked up inside the header view, so without a header tabStrip keeps
        // whatever value it had before.
        if (headerView != null) {
            tabStrip = (PagerSlidingTabStrip) headerView.findViewById(R.id.tabs);
        }
        if (tabStrip != null) {
            tabStrip.setShowCount(getPageCount());
        }
    }

    private void setupViewPager() {
        viewPager = getViewPager();
        viewPager.setVisibility(View.VISIBLE);
        // Clears any views left in the pager before a new adapter is attached.
        viewPager.removeAllViews();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The posted task may run after the fragment is detached, so it stops when there
                // is no activity.
                if (getActivity() == null) {
                    return;
                }
                // The adapter uses the activity's fragment manager.
                pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(pageChangeListener);
                viewPager.setCurrentItem(0);
                if (tabStrip != null) {
                    tabStrip.setOnPageChangeListener(pageChangeListener);
                    // The strip is given the same listener before it is bound to the pager.
                    tabStrip.setViewPager(viewPager);
                }
            }
        });
    }

    private void createFragments() {
        fragments = new ArrayList<NaviBarFragment>();
        for (int i = 0; i < getPageCount(); i++) {
            NaviBarFragment guideFragment = createFragment(i);
            fragments.add(guideFragment);
        }
    }

    private TabPagerAdapter pagerAdapter;

    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        String[] titles;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles are read from getTabTitles once, when the adapter is built, and getPageTitle
            // indexes them by page position.
            titles = getTabTitles();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            return getOrCreateFragment(position);
        }

        /**
         * 返回指定位置的Fragment，为空时创建
         */
        private Fragment getOrCreateFragment(int position) {
            // Pages are normally prebuilt by createFragments. A null slot is filled by
            // createFragment and stored, so the same instance is returned the next time.
            NaviBarFragment baseFragment = fragments.get(position);
            if (baseFragment == null) {
                NaviBarFragment guideFragment = createFragment(position);
                fragments.set(position, guideFragment);
                baseFragment = guideFragment;
            }
            return baseFragment;
        }
    }

    private void initNaviBar() {
        if (TextUtils.isEmpty(getNaviTitle())) {
            getView().findViewById(R.id.naviBar).setVisibility(View.GONE);
        } else {
            setNaviTitle(getNaviTitle());
        }
    }

    protected void onPageChanged(int position) {
    }

    /**
     * Handles only two tabs: 0 highlights the left button in font_blue and makes the right one
     * white, 1 does the reverse, and other values change nothing.
     */
    private void updateNaviColors(int defaultChecked) {
        RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
        if (defaultChecked == 0) {
            rg.setBackgroundResource(R.drawable.check_tab_left);
            ((RadioButton) rg.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_blue));
            ((RadioButton) rg.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        } else if (defaultChecked == 1) {
            rg.setBackgroundResource(R.drawable.check_tab_right);
            ((RadioButton) rg.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
            ((RadioButton) rg.getChildAt(1)).setTextColor(getResources().getColor(R.color.font_blue));
        }
    }

    @Override
    public void setNaviTabs(String[] tabText, int defaultChecked) {
        // Adds one radio button per title, each tagged with its index and given equal weight so
        // the buttons share the width. It then checks defaultChecked and reports it through
        // onNaviTabChecked.
        RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
        if (rg != null) {
            int len = tabText.length;
            for (int i = 0; i < len; i++) {
                RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(
                        R.layout.item_radio_btn_teacher, null);
                rb.setText(tabText[i]);
                rb.setTag(i);
                // Offsetting the id by the index gives each button a distinct id, which the change
                // listener resolves with findViewById.
                rb.setId(16777215 + i);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
                rb.setLayoutParams(lp);
                rg.addView(rb);
            }
        }
        if (rg == null) {
            return;
        }
        // The initial check happens before the listener is attached, so onNaviTabChecked is called
        // directly for it.
        if (rg.getChildCount() > 0) {
            RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
            rb.setChecked(true);
            onNaviTabChecked(rb);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) getView().findViewById(radioButtonId);
                onNaviTabChecked(rb);
            }
        });
        updateNaviColors(defaultChecked);
    }

    @Override
    public void checkNaviTab(int defaultChecked) {
        updateNaviColors(defaultChecked);
        RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
        if (rg != null && rg.getChildCount() > 0) {
            RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
            boolean wasChecked = rb.isChecked();
            rb.setChecked(true);
            if (wasChecked)
                onNaviTabChecked(rb);
        }
    }
}
