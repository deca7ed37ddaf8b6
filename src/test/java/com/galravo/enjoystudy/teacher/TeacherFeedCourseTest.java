/*
 * Robolectric tests of a teacher's post feed and of a class course's detail screens, each run
 * against a freshly reset test server with 北京 chosen as the city. Screens drives the app: start
 * opens an activity from an intent, nextStarted hands back intents the app started, and waitUntil
 * polls until the app's background answers arrive. The feed test covers opening a post, liking
 * with and without a login, and the two broadcasts that patch a row or reload the list. A second
 * test holds the server while two likes are sent at once.
 */
package com.galravo.enjoystudy.teacher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.teacher.ClassCourseDetailActivity;
import com.galravo.enjoystudy.activity.teacher.ClassCourseSimpleDescActivity;
import com.galravo.enjoystudy.activity.teacher.ClassCourseTimeListedActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDynamicActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.IntentNavigator;

@RunWith(RobolectricTestRunner.class)
public class TeacherFeedCourseTest {

	@Before
	public void setUp() {
		// Each test starts from the server's seed data, and the counts asserted below depend on
		// it: two posts, and a first post whose like shows 4 and whose unlike shows 3.
		Screens.freshServer();
		TeacherListTest.chooseCity("北京");
	}

	@Test
	public void teacherFeedLikeAndPatches() throws Exception {
		TeacherDetailActivity d = TeacherDetailTest.detail(1);
		Screens.click(d, R.id.rl_dynamic);
		// The feed intent is kept and reused below to open the feed screen twice, once logged out
		// and once logged in.
		Intent feed = Screens.nextStarted();
		Screens.click(d, R.id.ll_dynamic);
		// The second header cell opens a screen carrying the teacher's tag, 1, as tagID; the post
		// inserted later uses the same tagID, so it belongs to this feed.
		assertEquals(1L, Screens.nextStarted().getLongExtra("tagID", 0));

		TeacherDynamicActivity a = Screens.start(TeacherDynamicActivity.class, feed);
		ListView list = (ListView) a.findViewById(R.id.lv);
		// Rows arrive asynchronously, so the test waits for both seeded posts instead of reading
		// the list at once.
		Screens.waitUntil(() -> Screens.rows(list) == 2);
		assertEquals("王老师的动态", Screens.text(a, R.id.naviTitle));
		View first = Screens.row(list, 0);
		assertEquals("王老师", Screens.text(first, R.id.tv_teacherName));
		first.performClick();
		Intent post = Screens.nextStarted();
		assertEquals(1L, post.getLongExtra("honeyID", 0));
		// A tapped row passes both the teacher's id as honeyID and the post's own id as threadID.
		assertEquals(9001L, post.getLongExtra("threadID", 0));
		// liking needs a user: the server refuses, the login screen opens
		first.findViewById(R.id.tv_upCount).performClick();
		// The feed screen finishes itself rather than staying under the login screen; only then is
		// the next started intent checked.
		Screens.waitUntil(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// Logging in also drains the queue of started intents, so later nextStarted calls only see
		// screens opened after it.
		TeacherListTest.login("13800000001", "123456");
		TeacherDynamicActivity b = Screens.start(TeacherDynamicActivity.class, feed);
		ListView lv = (ListView) b.findViewById(R.id.lv);
		Screens.waitUntil(() -> Screens.rows(lv) == 2);
		Screens.row(lv, 0).findViewById(R.id.tv_upCount).performClick();
		// The like raises the row from 3 to 4, and the server's stored count follows; tapping the
		// same cell again takes it back to 3, so the cell toggles the like.
		Screens.waitUntil(() -> "4".equals(Screens.text(Screens.row(lv, 0), R.id.tv_upCount)));
		assertEquals(4, Screens.server().state().find("threads", "threadID", 9001).optInt("upCount"));
		Screens.row(lv, 0).findViewById(R.id.tv_upCount).performClick();
		Screens.waitUntil(() -> "3".equals(Screens.text(Screens.row(lv, 0), R.id.tv_upCount)));

		// another screen changed a post: the row is patched
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("datachange").putExtra("threadID", 9002L)
				.putExtra("content", "改过的帖子").putExtra("commentCount", 5).putExtra("upCount", 1));
		// Broadcast delivery is queued, so time is advanced before the patched row 1, post 9002,
		// is read.
		Screens.passTime(10);
		assertEquals("改过的帖子", Screens.text(Screens.row(lv, 1), R.id.tv_desc));
		// a new post: the list reloads
		Screens.server().state().insert("threads", new JSONObject().put("threadID", 9010).put("tagID", 1).put("contactID", 1)
				.put("content", "新帖").put("picList", new JSONArray()).put("threadDate", "2016-04-01").put("threadTime", "10:00"));
		// After this broadcast the feed fetches again; post 9010 comes first among three rows, so
		// the list is ordered newest first.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity"));
		Screens.waitUntil(() -> Screens.rows(lv) == 3);
		assertEquals("新帖", Screens.text(Screens.row(lv, 0), R.id.tv_desc));
	}

	/** Likes on two posts before the first answer: each post counts its own like. */
	@Test
	public void twoLikesBeforeTheFirstAnswer() {
		TeacherListTest.login("13800000001", "123456");
		TeacherDynamicActivity a = Screens.start(TeacherDynamicActivity.class,
				new Intent().putExtra("teacherId", 1L).putExtra("teacherName", "王老师"));
		ListView lv = (ListView) a.findViewById(R.id.lv);
		Screens.waitUntil(() -> Screens.rows(lv) == 2);
		synchronized (Screens.server().state()) { // the server waits: the first like is still out
			Screens.row(lv, 0).findViewById(R.id.tv_upCount).performClick();
			Screens.row(lv, 1).findViewById(R.id.tv_upCount).performClick();
		}
		// settle lets both held requests finish; each row then shows its own count raised by one
		// (row 0 from 3 to 4), so the second answer does not overwrite the first row.
		Screens.settle();
		assertEquals("4", Screens.text(Screens.row(lv, 0), R.id.tv_upCount));
		assertEquals("2", Screens.text(Screens.row(lv, 1), R.id.tv_upCount));
	}

	@Test
	public void classCourseDetailTimesAndIntro() {
		// This first detail screen, started without an intent, only serves as the context
		// IntentNavigator starts from; the intent it records opens the real screen for course 1.
		ClassCourseDetailActivity a = Screens.start(ClassCourseDetailActivity.class, null);
		IntentNavigator.openClassCourseDetail(a, 1);
		Intent open = Screens.nextStarted();
		ClassCourseDetailActivity c = Screens.start(ClassCourseDetailActivity.class, open);
		// The title is the signal that the course has loaded; the other fields are read only after
		// it.
		Screens.waitUntil(() -> "初二数学提高班".equals(Screens.text(c, R.id.tv_course_title)));
		assertEquals("共3次课", Screens.text(c, R.id.tv_coursetime_msg));
		assertEquals("20人", Screens.text(c, R.id.tv_student_count));
		assertEquals("报名中", Screens.text(c, R.id.tv_status));

		Screens.click(c, R.id.rl_courseTime);
		// The session list is started from the intent the tap recorded and shows one row per
		// lesson, three here, matching 共3次课.
		ClassCourseTimeListedActivity t = Screens.start(ClassCourseTimeListedActivity.class, Screens.nextStarted());
		LinearLayout times = (LinearLayout) t.findViewById(R.id.timeListContainer);
		assertEquals(3, times.getChildCount());
		// Each row joins the date and the time range with a tab and three spaces.
		assertEquals("2016-03-05\t   09:00 - 11:00",
				Screens.text(times.getChildAt(0), R.id.item_list_createonetoonesuccess_dateTxt));

		Screens.click(c, R.id.rl_look_introduction);
		Intent intro = Screens.nextStarted();
		assertEquals(ClassCourseSimpleDescActivity.class.getName(), intro.getComponent().getClassName());
		ClassCourseSimpleDescActivity s = Screens.start(ClassCourseSimpleDescActivity.class, intro);
		assertEquals("系统梳理初二代数与几何重点，每次课配套练习。", Screens.text(s, R.id.tv_intro));
	}
}
