/*
 * Builds a four-tab pager of course lists for BaseViewPagerFragment. It supplies the tab titles,
 * the layout, the pager and the header view, and makes each page a TeacherCourseFragment with its
 * own status code. Each page keeps a reference back to this fragment so it can rewrite the tab
 * titles once data arrives.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravo.enjoystudy.R;

public class CourseMainFragment extends BaseViewPagerFragment {

	public static CourseMainFragment newInstance() {
		CourseMainFragment fragment = new CourseMainFragment();
		return fragment;
	}

	@Override
	protected String[] getTabTitles() {
		return new String[]{"全部", "已结束", "待授课", "待互评"};
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		setTabTextColor(getResources().getColor(R.color.color_33));

		tabStrip.setIndicatorOffset(0);
	}

	@Override
	protected int getPageCount() {
		// Must match the four titles and the four cases in createFragment. Any other position gets
		// a null page.
		return 4;
	}

	@Override
	protected String getNaviTitle() {
		return "相关课程（4）";
	}

	@Override
	protected NaviBarFragment createFragment(int position) {
		// Tab order differs from the status codes. Position 1 (已结束) passes 3, position 2 (待授课)
		// passes 1 and position 3 (待互评) passes 2, which matches the codes listed in
		// TeacherCourseFragment.
		NaviBarFragment fragment = null;
		switch (position) {
			case 0:
				fragment = TeacherCourseFragment.newInstance(0, this);
				break;
			case 1:
				fragment = TeacherCourseFragment.newInstance(3,this);
				break;
			case 2:
				fragment = TeacherCourseFragment.newInstance(1,this);
				break;
			case 3:
				fragment = TeacherCourseFragment.newInstance(2,this);
				break;
			default:
				break;
		}
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_viewpager_fragement;
	}

	@Override
	protected ViewPager getViewPager() {
		ViewPager viewPager = (ViewPager) getView().findViewById(
				R.id.viewpager1);
		return viewPager;
	}

	@Override
	protected View createHeaderView() {
		return View.inflate(getActivity(), R.layout.top_main, null);
	}


}
