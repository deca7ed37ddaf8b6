/*
 * Robolectric tests of the teachers tab: the paged teacher list with its filter popups, keyword
 * search, and the rankings page with its single-ranking screen. Its static helpers are shared with
 * the other teacher tests: chooseCity and login set up app state, page and mainTab reach the tab's
 * fragments, pick and pickInPopup tap rows of the latest popup window, and rowText renders one
 * adapter row. Tests wait on adapter counts because the lists load from the test server in the
 * background.
 */
package com.galravo.enjoystudy.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherListActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRankActivity;
import com.galravo.enjoystudy.base.MyApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.BaseListFragment;
import unnamed.BaseViewPagerFragment;
import unnamed.PrefsStore;
import unnamed.RankListFragment;
import unnamed.TeacherListFragment;
import unnamed.TeacherTabFragment;

@RunWith(RobolectricTestRunner.class)
public class TeacherListTest {

	@Before
	public void setUp() {
		Screens.freshServer();
		chooseCity("北京");
	}

	/** Stores the city as the city picker stores it. */
	static void chooseCity(String name) {
		MyApplication app = MyApplication.getInstance();
		// The city is written as JSON under the picker's key, and loadCityCache is called
		// afterward so the app reads back the city just written.
		PrefsStore.setCircleValue(app, "city_check_cache", app.findCityByName(name).toJson());
		app.loadCityCache();
	}

	/** Logs in through the real login screen and forgets the screens it opened. */
	static void login(String phone, String password) {
		Screens.login(phone, password);
		// Drains every intent the login flow started; without this, a test's next nextStarted call
		// would return a login-flow screen instead of the one under test.
		while (Screens.nextStarted() != null) {
		}
	}

	/** The teachers tab's page i (0 list, 1 ranking). */
	@SuppressWarnings("unchecked")
	static <F> F page(TeacherTabFragment tab, int i) {
		// The cast to F is unchecked: the caller's declared type picks the fragment class, and a
		// wrong one fails with ClassCastException where the result is assigned. Index 0 is the
		// list page, 1 the ranking page.
		return (F) ((BaseViewPagerFragment.TabPagerAdapter) tab.viewPager.getAdapter()).getItem(i);
	}

	static TeacherTabFragment mainTab(MainFrameTabActivity a) throws Exception {
		// Reads the activity's private fragments array by reflection; its first slot holds the
		// teachers tab.
		java.lang.reflect.Field fs = MainFrameTabActivity.class.getDeclaredField("fragments");
		fs.setAccessible(true);
		return (TeacherTabFragment) ((Object[]) fs.get(a))[0];
	}

	/** Picks the filter popup's row after a tap on the header cell. */
	static void pick(TeacherListFragment f, int cell, int position) {
		// The header cell's view is passed to onClick directly, which opens the popup that
		// pickInPopup then reads.
		f.onClick(f.getView().findViewById(cell));
		pickInPopup(position);
	}

	static void pickInPopup(int position) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) p.getContentView().findViewById(R.id.chooseteacher_select_listview);
		// Only the latest popup window is used, so a pick made after a nested popup opens targets
		// the newer one. The view is null and the position doubles as the id.
		lv.performItemClick(null, position, position);
	}

	static String rowText(BaseListFragment<?> f, int row, int id) {
		// Builds a fresh row from the adapter with no recycled view, so the text read does not
		// depend on which rows are laid out on screen.
		return ((TextView) f.adapter.getView(row, null, f.pullListView).findViewById(id)).getText().toString();
	}

	@Test
	public void browseFilterAndPageTeachersOnTheTab() throws Exception {
		MainFrameTabActivity a = Screens.start(MainFrameTabActivity.class, null);
		TeacherListFragment f = page(mainTab(a), 0);
		// The first page holds 10 teachers; loading more adds one, giving 11.
		Screens.waitUntil(() -> f.adapter != null && f.adapter.getCount() == 10);
		f.onLoadMore(0);
		Screens.waitUntil(() -> f.adapter.getCount() == 11);
		pick(f, R.id.llSubject, 2); // 数学
		// Filtering restarts from the first page: 11 rows drop to the 4 maths teachers.
		Screens.waitUntil(() -> f.adapter.getCount() == 4);
		assertEquals("数学", Screens.text(a, R.id.tvSubject));
		pick(f, R.id.ll_more, 3); // 价格排序
		// The sort choice opens a second popup, so the direction is picked from the newer popup
		// window.
		pickInPopup(1); // 从高到低
		Screens.waitUntil(() -> "周老师".equals(rowText(f, 1, R.id.tvName)));
		assertEquals("王老师", rowText(f, 0, R.id.tvName));
		assertEquals("赵老师", rowText(f, 3, R.id.tvName));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llMore).getVisibility());
		pick(f, R.id.llGrade, 1); // 小学四年级: 赵老师, 何老师
		Screens.waitUntil(() -> f.adapter.getCount() == 2);
		pick(f, R.id.ll_more, 2); // 疯狂等级
		pickInPopup(3); // 特级教师: none teaches 小学四年级 数学
		// Filters combine: grade and subject stay applied when the level is chosen, leaving no
		// teacher and only the empty view's text.
		Screens.waitUntil(() -> f.adapter.getCount() == 0);
		assertTrue(Screens.withText(f.getView(), "暂无数据") != null);
	}

	@Test
	public void searchTeachersByKeyword() throws Exception {
		MainFrameTabActivity m = Screens.start(MainFrameTabActivity.class, null);
		mainTab(m).getView().findViewById(R.id.rightBtn).performClick();
		Intent search = Screens.nextStarted();
		assertEquals(TeacherListActivity.class.getName(), search.getComponent().getClassName());
		TeacherListActivity a = Screens.start(TeacherListActivity.class, search);
		TeacherTabFragment tab = (TeacherTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.flCommentList);
		TeacherListFragment f = page(tab, 0);
		// Before any search the list shows a hint instead of results; time is passed so that text
		// is in place.
		Screens.passTime(100);
		assertTrue(Screens.withText(f.getView(), "输入关键字搜索老师") != null);
		Screens.type(a, R.id.et_search, "  ");
		// A keyword of only spaces is refused with a toast.
		Screens.click(a, R.id.btnSearch);
		assertEquals("请输入搜索关键词", Screens.toast());
		Screens.type(a, R.id.et_search, "老师");
		Screens.click(a, R.id.btnSearch);
		Screens.waitUntil(() -> f.adapter.getCount() == 10);
		f.onLoadMore(0);
		Screens.waitUntil(() -> f.adapter.getCount() == 11);
		// a new keyword starts again from the first page
		Screens.type(a, R.id.et_search, "王");
		Screens.click(a, R.id.btnSearch);
		// 王 matches one teacher, so the count falling from 11 to 1 shows the loaded second page
		// was dropped.
		Screens.waitUntil(() -> f.adapter.getCount() == 1);
		assertEquals("王老师", rowText(f, 0, R.id.tvName));
		Screens.type(a, R.id.et_search, "钱");
		Screens.click(a, R.id.btnSearch);
		// A keyword with no match shows a message naming that keyword.
		Screens.waitUntil(() -> Screens.withText(f.getView(), "没有找到与“钱”相关的老师") != null);
	}

	@Test
	public void rankingTabAndOneRanking() throws Exception {
		MainFrameTabActivity a = Screens.start(MainFrameTabActivity.class, null);
		RankListFragment f = page(mainTab(a), 1);
		Screens.waitUntil(() -> f.adapter != null && f.adapter.getCount() > 0);
		// three rankings, each a title, three teachers and a "more" row
		assertEquals(15, f.adapter.getCount());
		// Rows 0 to 4 belong to the first ranking, 5 to 9 to the second and 10 to 14 to the third;
		// row 0 is 人气榜's title and row 1 its top teacher.
		assertEquals("人气榜", rowText(f, 0, R.id.tvTitle));
		assertEquals("王老师", rowText(f, 1, R.id.tvName));
		assertEquals("1人关注", rowText(f, 1, R.id.tvFlagNum));
		// onItemClick positions include the list's header views, so the header count is added to
		// reach adapter row 1, the first teacher, which opens teacher 1's detail.
		f.onItemClick(null, null, f.pullListView.getHeaderViewsCount() + 1, 0);
		Intent detail = Screens.nextStarted();
		assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1L, detail.getLongExtra("teacherId", 0));
		// Adapter row 9 is the more row of the second ranking, so the ranking screen opens with
		// topType 2.
		f.onItemClick(null, null, f.pullListView.getHeaderViewsCount() + 9, 0);
		Intent more = Screens.nextStarted();
		assertEquals(TeacherRankActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(2, more.getIntExtra("topType", -1));

		TeacherRankActivity r = Screens.start(TeacherRankActivity.class, more);
		RankListFragment one = (RankListFragment) r.getSupportFragmentManager().findFragmentById(R.id.flCommentList);
		Screens.waitUntil(() -> one.adapter != null && one.adapter.getCount() > 0);
		assertEquals("好评榜", Screens.text(r, R.id.naviTitle));
		// The single-ranking screen shows one title row and 11 teachers, with a score such as 4.5分
		// in the flag field.
		assertEquals(1 + 11, one.adapter.getCount());
		assertEquals("4.5分", rowText(one, 1, R.id.tvFlagNum));
	}
}
