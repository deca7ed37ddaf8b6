/*
 * Robolectric tests for the course screens against a stub server reset before each test: the
 * course table, course details, cancelling, commenting and appending, the mutual-comment and
 * schedule lists, a teacher's course tabs, the review showcase and the finished screen. To
 * simulate server-side changes, tests edit course rows while holding the state's lock, send the
 * broadcast action the open screen listens for, and poll until it reloads. The static helpers
 * start screens with the extras they read. Each screen uses its own key spelling:
 * "typeDetail"/"courseID" for details and "typeComment"/"CourseID" for comments. started() turns
 * the next start intent into a class name, or null.
 */
package com.galravo.enjoystudy.course;

import static com.galravo.enjoystudy.Screens.row;
import static com.galravo.enjoystudy.Screens.rows;
import static com.galravo.enjoystudy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.course.CommentAddActivity;
import com.galravo.enjoystudy.activity.course.CourseCommentActivity;
import com.galravo.enjoystudy.activity.course.CourseDetailActivity;
import com.galravo.enjoystudy.activity.course.CourseOverActivity;
import com.galravo.enjoystudy.activity.course.CourseSchedulesActivity;
import com.galravo.enjoystudy.activity.course.CourseTableActivity;
import com.galravo.enjoystudy.activity.course.MutualCommentActivity;
import com.galravo.enjoystudy.activity.message.MessageCourseActivity;
import com.galravo.enjoystudy.activity.mine.CouponCodeActivity;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.teacher.CommentShowActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.widget.StarCommentView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.BaseListFragment;
import unnamed.BaseViewPagerFragment;
import unnamed.CourseMainFragment;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	@Before
	public void setUp() {
		// Every test starts from the stub's initial data, so edits made by one test are not seen
		// by the next.
		Screens.freshServer();
	}

	static JSONObject course(long id) {
		// Tests change the returned row while synchronized on the state, and the screens then show
		// the change after a reload.
		return Screens.server().state().find("courses", "courseID", id);
	}

	static void chooseCity() {
		MyApplication app = MyApplication.getInstance();
		// Stores the city found by name in the city preference and reloads the app's cache, so the
		// main frame started afterwards sees a chosen city.
		PrefsStore.setCircleValue(app, "city_check_cache", app.findCityByName("北京").toJson());
		app.loadCityCache();
	}

	static String started() {
		Intent next = Screens.nextStarted();
		// Returns null when nothing was started, so tests can assertNull that a tap opened
		// nothing.
		return next == null ? null : next.getComponent().getClassName();
	}

	static CourseDetailActivity detail(int type, long id) {
		CourseDetailActivity a = Screens.start(CourseDetailActivity.class,
				new Intent().putExtra("typeDetail", type).putExtra("courseID", id));
		// The status view fills only after the detail loads, so callers get a loaded screen.
		Screens.waitUntil(() -> Screens.text(a, R.id.tvStatus).length() > 0);
		return a;
	}

	static CourseCommentActivity comment(int type, long id) {
		// Starts without waiting; callers poll for whichever view their case fills.
		return Screens.start(CourseCommentActivity.class, new Intent().putExtra("typeComment", type).putExtra("CourseID", id));
	}

	/** The mine tab opens the table (login first); today's and tomorrow's courses; a row opens its course. */
	@Test
	public void courseTableFromTheMineTab() throws Exception {
		chooseCity();
		MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
		Screens.click(main, R.id.rl_courseTable);
		// Before login the table entry opens the login screen instead.
		assertEquals(LoginActivity.class.getName(), started());
		Screens.login("13800000001", "123456");
		// Drains the login-related starts so the next tap's intent is read alone.
		while (Screens.nextStarted() != null) {
		}
		Screens.click(main, R.id.rl_courseTable);
		assertEquals(CourseTableActivity.class.getName(), started());

		CourseTableActivity a = Screens.start(CourseTableActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		View today = row(lv, 0);
		assertEquals("今日课程", text(today, R.id.tv_title_time));
		assertEquals("王老师", text(today, R.id.tv_title));
		assertEquals("待授课", text(today, R.id.tv_status));
		View tomorrow = row(lv, 1);
		assertEquals("明日课程", text(tomorrow, R.id.tv_title_time));
		assertEquals("初二数学提高班", text(tomorrow, R.id.tv_title));
		// Tapping tomorrow's class-course row opens its detail as type 2 for course 5002.
		tomorrow.findViewById(R.id.rl_item).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("typeDetail", 0));
		assertEquals(5002L, next.getLongExtra("courseID", 0));

		// the teacher sets out: the table reloads on its broadcast
		synchronized (Screens.server().state()) {
			// Status 1 is shown as the set-out label once the broadcast makes the table reload.
			course(5001).put("status", 1);
		}
		a.sendBroadcast(new Intent("intent.action.coursetablerefresh"));
		Screens.waitUntil(() -> "已出发".equals(text(row(lv, 0), R.id.tv_status)));

		// a day without courses shows its poem
		synchronized (Screens.server().state()) {
			// Cancelling the course and giving it to user 10003 leaves tomorrow with no course for
			// this user.
			course(5002).put("status", 4).put("userID", 10003);
		}
		a.sendBroadcast(new Intent("intent.action.coursetablerefresh"));
		// The empty-day row is a different layout, so the wait checks for its tv_shi view rather
		// than for text.
		Screens.waitUntil(() -> row(lv, 1).findViewById(R.id.tv_shi) != null);
		assertEquals("明日无课", text(row(lv, 1), R.id.tag));
	}

	/** One-to-one and class course details; the detail reloads on its broadcast; someone else's course is refused. */
	@Test
	public void courseDetail() throws Exception {
		Screens.login("13800000001", "123456");
		// Type 1 is one-to-one; the course is pending, so the right button offers cancelling.
		CourseDetailActivity a = detail(1, 5001);
		assertEquals("课程详情（1对1）", Screens.text(a, R.id.naviTitle));
		assertEquals("初一 数学", Screens.text(a, R.id.tvCourseContent));
		assertEquals("王老师", Screens.text(a, R.id.tvTeacherName));
		assertTrue(Screens.text(a, R.id.tvTime).endsWith(" 10:00-12:00"));
		assertEquals("海淀区中关村大街1号", Screens.text(a, R.id.tvAddress));
		assertEquals("待授课", Screens.text(a, R.id.tvStatus));
		assertEquals("取消课程", Screens.text(a, R.id.rightBtnText));

		synchronized (Screens.server().state()) {
			// Status 3 is a finished course: the status row becomes clickable for commenting and
			// the cancel button is hidden.
			course(5001).put("status", 3);
		}
		a.sendBroadcast(new Intent("intent.action.refreshcoursedetail"));
		Screens.waitUntil(() -> "授课完成".equals(Screens.text(a, R.id.tvStatus)));
		assertEquals("去评价", Screens.text(a, R.id.tvCommentStatus));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvCommentStatus).getVisibility());
		assertTrue(a.findViewById(R.id.ll_courseStatus).isClickable());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rightBtn).getVisibility()); // no cancel for a finished course

		CourseDetailActivity c = detail(2, 5002);
		assertEquals("课时详情（班课）", Screens.text(c, R.id.naviTitle));
		assertEquals("初二数学提高班", Screens.text(c, R.id.tvCourseContent));
		assertEquals("海淀区中关村大街27号", Screens.text(c, R.id.tvAddress));
		// For the class course, the joined-students block stays hidden.
		assertEquals(View.GONE, c.findViewById(R.id.ll_joinStudent).getVisibility());

		CourseDetailActivity trial = detail(0, 5004);
		assertEquals("课程详情（体验课）", Screens.text(trial, R.id.naviTitle));
		assertEquals("陈老师", Screens.text(trial, R.id.tvTeacherName));
		assertEquals("查看评价", Screens.text(trial, R.id.tvCommentStatus));
		// Course 5004 is already commented, so its status row opens the comment screen in view
		// mode, typeComment 3.
		trial.clickStatus(null);
		assertEquals(3, Screens.nextStarted().getIntExtra("typeComment", 0));

		CourseDetailActivity refused = Screens.start(CourseDetailActivity.class, new Intent().putExtra("typeDetail", 1).putExtra("courseID", 5006L));
		Screens.waitUntil(() -> "课程不存在".equals(Screens.toast())); // another student's course
		Screens.click(refused, R.id.ll_courseStatus); // no detail: the row opens nothing
		// The refused detail has no data, so tapping its status row starts nothing.
		assertNull(started());
	}

	static void confirmCancel(CourseDetailActivity a) {
		// Passes the real right button view to the handler, then confirms in the newest alert
		// dialog.
		a.onRightNaviBtnClick(a.findViewById(R.id.rightBtn));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Cancel after confirming; the status changes on the server; a refusal is shown. */
	@Test
	public void cancelACourse() {
		Screens.login("13800000001", "123456");
		CourseDetailActivity a = detail(1, 5001);
		// Both screens load the course while it is still pending, before either cancel is sent.
		CourseDetailActivity b = detail(1, 5001); // the same course open twice
		confirmCancel(a);
		Screens.waitUntil(a::isFinishing);
		assertEquals("取消成功", Screens.toast());
		// Status 4 marks the course as cancelled on the server.
		assertEquals(4, course(5001).optInt("status"));

		confirmCancel(b);
		Screens.waitUntil(() -> "该课程不能取消".equals(Screens.toast()));
		// The second cancel reaches a course the server has already cancelled; it is refused and
		// the screen stays open.
		assertTrue(!b.isFinishing());
	}

	static void stars(CourseCommentActivity a, int id, int n) {
		((StarCommentView) a.findViewById(id)).getChildAt(n - 1).performClick();
	}

	/** Scores and text; submit; the mutual-comment list and detail reload; the recommend-code page opens. */
	@Test
	public void commentAFinishedCourse() {
		Screens.login("13800000001", "123456");
		MutualCommentActivity mutual = Screens.start(MutualCommentActivity.class, null);
		ListView lv = (ListView) mutual.findViewById(R.id.lv);
		// The mutual list is opened first so its reload after the submit can be checked at the
		// end.
		Screens.waitUntil(() -> rows(lv) == 2);
		CourseDetailActivity d = detail(1, 5003);
		assertEquals("去评价", Screens.text(d, R.id.tvCommentStatus));
		d.clickStatus(null);
		Intent open = Screens.nextStarted();
		assertEquals(2, open.getIntExtra("typeComment", 0));
		assertEquals(5003L, open.getLongExtra("CourseID", 0));

		CourseCommentActivity a = comment(2, 5003);
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_teacherComment).length() > 0);
		assertEquals("上课认真，作业完成得好", Screens.text(a, R.id.tv_teacherComment));
		assertEquals("教学态度", Screens.text(a, R.id.tv_commentType1));

		// Submitting before any star is given is refused with a toast.
		Screens.click(a, R.id.btnSure); // no stars yet
		Screens.waitUntil(() -> "请为每一项打分".equals(Screens.toast()));

		stars(a, R.id.starViewGood, 5);
		stars(a, R.id.starViewMiddle, 4);
		stars(a, R.id.starViewBad, 2);
		assertEquals("好评", Screens.text(a, R.id.tv_good));
		assertEquals("中评", Screens.text(a, R.id.tv_middle));
		assertEquals("差评", Screens.text(a, R.id.tv_bad));
		Screens.type(a, R.id.etCommentContent, "讲得很好");
		// Four characters leave 996, consistent with a 1000-character limit.
		assertEquals("996", Screens.text(a, R.id.tvLeftCount));
		Screens.click(a, R.id.btnSure);
		Screens.waitUntil(a::isFinishing);
		assertEquals("评价成功!", Screens.toast());
		// A successful comment opens the recommend-code screen.
		assertEquals(CouponCodeActivity.class.getName(), started());
		JSONObject c = course(5003);
		assertEquals(1, c.optInt("studentCommentStatus"));
		assertEquals("讲得很好", c.optString("commentText"));
		// The three scores average (5 + 4 + 2) / 3 = 3.67, and the server row holds 3.7.
		assertEquals(3.7, c.optDouble("commentScore"), 0.001);

		// Both screens that were left open reload by themselves: the list drops to one row and the
		// detail switches to view mode.
		Screens.waitUntil(() -> rows(lv) == 1 && "查看评价".equals(Screens.text(d, R.id.tvCommentStatus)));
	}

	/** A commented course shows its comment; append (blank refused); the comment screen reloads. */
	@Test
	public void viewACommentAndAppend() {
		Screens.login("13800000001", "123456");
		CourseCommentActivity a = comment(3, 5004);
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_star).length() > 0);
		assertEquals("老师讲得很清楚", Screens.text(a, R.id.tvMyComemntContent));
		assertEquals("4.7分", Screens.text(a, R.id.tv_star));
		assertEquals("老师暂未评价!", Screens.text(a, R.id.tvTeacherCommentContent));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvAddComment).getVisibility());
		Screens.click(a, R.id.tvAddComment);
		Intent add = Screens.nextStarted();
		assertEquals(CommentAddActivity.class.getName(), add.getComponent().getClassName());

		CommentAddActivity b = Screens.start(CommentAddActivity.class, add);
		Screens.type(b, R.id.etCommentContent, "   ");
		// A whitespace-only comment is refused like an empty one.
		b.onRightNaviBtnClick(null);
		assertEquals("请输入评价内容！", Screens.toast());
		Screens.type(b, R.id.etCommentContent, "又进步了");
		assertEquals("996", Screens.text(b, R.id.tvContentCount));
		b.onRightNaviBtnClick(null);
		Screens.waitUntil(b::isFinishing);
		assertEquals("评价成功!", Screens.toast());
		assertEquals("又进步了", course(5004).optString("appendComment"));
		// The open comment screen reloads to show the appended text with its label, and the append
		// button then hides.
		Screens.waitUntil(() -> "[追加评论] 又进步了".equals(Screens.text(a, R.id.tvMyAddComemntContent)));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tvAddComment).getVisibility());

		// from a message: the server's comment status picks the screen
		CourseCommentActivity m = Screens.start(CourseCommentActivity.class,
				new Intent().putExtra("typeComment", 0).putExtra("CourseID", 5003L).putExtra("isRequestMessage", true));
		Screens.waitUntil(() -> m.findViewById(R.id.btnSure) != null);
	}

	/** The courses to comment under date headers; a row opens its comment screen. */
	@Test
	public void mutualCommentList() {
		Screens.login("13800000001", "123456");
		CourseTableActivity t = Screens.start(CourseTableActivity.class, null);
		Screens.click(t, R.id.rl_mutualComment);
		assertEquals(MutualCommentActivity.class.getName(), started());

		MutualCommentActivity a = Screens.start(MutualCommentActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		View first = row(lv, 0);
		// The date header shows on this row, and its text is the course's date as the server
		// stores it.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_time_title).getVisibility());
		assertEquals(course(5007).optString("courseDate"), text(first, R.id.tv_title_time));
		assertEquals("赵老师", text(first, R.id.tv_title));
		View second = row(lv, 1);
		assertEquals(course(5003).optString("courseDate"), text(second, R.id.tv_title_time));
		second.findViewById(R.id.rl_item).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CourseCommentActivity.class.getName(), next.getComponent().getClassName());
		// The row opens the comment screen in submit mode, type 2.
		assertEquals(2, next.getIntExtra("typeComment", 0));
		assertEquals(5003L, next.getLongExtra("CourseID", 0));
	}

	/** The course table's right button opens the schedules: every course not cancelled, in time order. */
	@Test
	public void courseSchedules() {
		Screens.login("13800000001", "123456");
		CourseTableActivity t = Screens.start(CourseTableActivity.class, null);
		t.onRightNaviBtnClick(null);
		assertEquals(CourseSchedulesActivity.class.getName(), started());

		CourseSchedulesActivity a = Screens.start(CourseSchedulesActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.activity_courseschedules_listview);
		Screens.waitUntil(() -> rows(lv) == 5);
		// Course 5004 comes first; each title joins the teacher, grade and subject with two
		// spaces.
		assertEquals("陈老师  初一  物理", text(row(lv, 0), R.id.tv_title));
		assertEquals("授课完成", text(row(lv, 0), R.id.tv_status));
		assertEquals("初二数学提高班", text(row(lv, 4), R.id.tv_title));
		// The last row is course 5002, with its date and time range.
		assertEquals(course(5002).optString("courseDate") + " 14:00-16:00", text(row(lv, 4), R.id.tv_time));
	}

	static TextView tab(MessageCourseActivity a, int i) {
		// The tab strip's first child holds the tab views, so index i is the i-th tab.
		return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
	}

	@SuppressWarnings("unchecked")
	static BaseListFragment<Object> page(MessageCourseActivity a, int i) {
		// Finds the page fragment by its tag, then takes the i-th page from its pager adapter; the
		// cast is unchecked.
		CourseMainFragment f = (CourseMainFragment) a.getSupportFragmentManager().findFragmentByTag("MessageCourseAdapterActivity");
		return (BaseListFragment<Object>) ((BaseViewPagerFragment.TabPagerAdapter) f.viewPager.getAdapter()).getItem(i);
	}

	/** A teacher's courses by status, with the counts in the tab titles; a row opens the course. */
	@Test
	public void aTeachersCourses() {
		Screens.login("13800000001", "123456");
		MessageCourseActivity a = Screens.start(MessageCourseActivity.class, new Intent().putExtra("teacherId", "1"));
		// Tab titles carry counts from the server, so the test waits for one before reading the
		// rest.
		Screens.waitUntil(() -> "待授课 2".equals(tab(a, 2).getText().toString()));
		assertEquals("全部 3", tab(a, 0).getText().toString());
		assertEquals("已结束 1", tab(a, 1).getText().toString());
		assertEquals("待互评 0", tab(a, 3).getText().toString());
		BaseListFragment<Object> all = page(a, 0);
		Screens.waitUntil(() -> all.adapter.getCount() == 3);

		CourseMainFragment f = (CourseMainFragment) a.getSupportFragmentManager().findFragmentByTag("MessageCourseAdapterActivity");
		f.viewPager.setCurrentItem(2);
		BaseListFragment<Object> waiting = page(a, 2);
		// After switching pages the adapter can still be null, so the wait checks it before
		// counting.
		Screens.waitUntil(() -> waiting.adapter != null && waiting.adapter.getCount() == 2);
		View first = row(waiting.pullListView, 0);
		assertEquals("1对1", text(first, R.id.tvTitle));
		assertEquals("待授课", text(first, R.id.tvStatus));
		// The position passed is 1 plus the header count; the course it opens is 5002, type 2.
		waiting.onItemClick(waiting.pullListView, first, 1 + waiting.pullListView.getHeaderViewsCount(), 0);
		Intent next = Screens.nextStarted();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("typeDetail", 0));
		assertEquals(5002L, next.getLongExtra("courseID", 0));
	}

	/** The showcase starts with 10 placeholder rows, then shows the reviews the server sends. */
	@Test
	public void commentShowcase() {
		CommentShowActivity a = Screens.start(CommentShowActivity.class, null);
		@SuppressWarnings("unchecked")
		BaseListFragment<Object> f = (BaseListFragment<Object>) a.getSupportFragmentManager().findFragmentByTag("CommentShowAdapterActivity");
		// The adapter may not exist yet, so the wait checks for it before the count.
		Screens.waitUntil(() -> f.adapter != null && f.adapter.getCount() == 19); // 6 reviews
		assertEquals("课程评价", Screens.text(a, R.id.naviTitle));
		// The first two rows are section labels, each with a TextView as its first child.
		assertEquals("家长评价", ((TextView) ((ViewGroup) row(f.pullListView, 0)).getChildAt(0)).getText().toString());
		assertEquals("老师评价", ((TextView) ((ViewGroup) row(f.pullListView, 1)).getChildAt(0)).getText().toString());
	}

	/** The "comment finished" screen shares (not shared) and goes to the course table. */
	@Test
	public void commentFinishedScreen() {
		CourseOverActivity a = Screens.start(CourseOverActivity.class, null);
		assertEquals("评价完成", Screens.text(a, R.id.naviTitle));
		Screens.click(a, R.id.btnShare);
		// Share only shows a dialog here.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // its answer: TeacherDetailTest.shareTeacherIsNotShared
		Screens.click(a, R.id.btnGoHome);
		// Going home opens the course table screen.
		assertEquals(CourseTableActivity.class.getName(), started());
	}
}
