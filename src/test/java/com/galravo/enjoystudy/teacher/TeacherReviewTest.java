/*
 * Robolectric tests of the screens around a teacher's reputation: parents' reviews, all reviews of
 * one class-course session, real-name recommendations, submitting a recommendation, and silk
 * flags. Each test starts from a freshly reset server with 北京 chosen and reads its seeded rows.
 * Some tests insert rows straight into the server's tables and then refresh to check paging.
 * Helpers from TeacherListTest log in through the real login screen and render adapter rows.
 */
package com.galravo.enjoystudy.teacher;

import static com.galravo.enjoystudy.Screens.row;
import static com.galravo.enjoystudy.Screens.rows;
import static com.galravo.enjoystudy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.activity.teacher.AllCommentActivity;
import com.galravo.enjoystudy.activity.teacher.MyTeacherRecommendActivity;
import com.galravo.enjoystudy.activity.teacher.SilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.StudentCommentActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendSucActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.CityVO;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.SilkFlagFragment;
import unnamed.TeacherRecommendFragment;

@RunWith(RobolectricTestRunner.class)
public class TeacherReviewTest {

	@Before
	public void setUp() {
		Screens.freshServer();
		TeacherListTest.chooseCity("北京");
	}

	@Test
	public void parentsReviewsOfTeacher() throws Exception {
		StudentCommentActivity a = Screens.start(StudentCommentActivity.class, new Intent().putExtra("teacherId", 1L));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		Screens.waitUntil(() -> rows(lv) > 0);
		// The header counts parents (3) and reviews (5) over the teacher's whole review set, not
		// over the rows shown.
		assertEquals("3位家长", Screens.text(a, R.id.tv_studentcount));
		assertEquals("5次评价", Screens.text(a, R.id.tv_commentcount));
		// one row per lesson: the class-course session gathers its three reviews
		assertEquals(3, rows(lv));
		View session = row(lv, 0);
		// A session row shows how many reviews it gathers and opens that session, 101, when
		// tapped.
		assertEquals("本次班课所有评论（3）", text(session, R.id.tv_studentmentcount));
		session.findViewById(R.id.rl).performClick();
		assertEquals(101L, Screens.nextStarted().getLongExtra("classCourseTimeId", 0));
		// paging: eleven more reviews give a second page
		for (int i = 0; i < 11; i++) {
			// Comment ids from 100 upward keep clear of the seeded ones; each inserted review gets
			// its own row, since only the session's reviews are gathered into one.
			Screens.server().state().insert("courseComments", new JSONObject().put("commentID", 100 + i).put("teacherID", 1)
					.put("studentID", 10003).put("courseType", 1).put("courseDate", "2016-04-01").put("score", 5).put("content", "好" + i));
		}
		a.onRefresh();
		// A refresh reloads from the first page, which holds 10 rows, and the header count becomes
		// 5 + 11 = 16.
		Screens.waitUntil(() -> rows(lv) == 10);
		assertEquals("16次评价", Screens.text(a, R.id.tv_commentcount));
		a.onLoadMore(0);
		// 16 reviews make 14 rows because the session's three share one row (16 − 3 + 1), so the
		// second page adds the last 4.
		Screens.waitUntil(() -> rows(lv) == 14);
	}

	@Test
	public void allReviewsOfOneSession() {
		AllCommentActivity a = Screens.start(AllCommentActivity.class, new Intent().putExtra("classCourseTimeId", 101L));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Session 101's three reviews each get a row; the header shows the course name and the
		// teacher's summary tagged [课程小结].
		Screens.waitUntil(() -> rows(lv) == 3);
		assertEquals("班课：初二数学提高班", Screens.text(a, R.id.tv_coursename));
		assertEquals("[课程小结]  本次课讲了一元二次方程。", Screens.text(a, R.id.tv_teachercomment));
		assertEquals("班课氛围很好。", text(row(lv, 0), R.id.tv_studentcomment));
	}

	@Test
	public void realNameRecommendations() throws Exception {
		TeacherRecommendActivity a = Screens.start(TeacherRecommendActivity.class, new Intent().putExtra("teacherId", 1L));
		TeacherRecommendFragment f = (TeacherRecommendFragment) a.getSupportFragmentManager().findFragmentById(R.id.flCommentList);
		Screens.waitUntil(() -> f.adapter != null && f.adapter.getCount() == 2);
		assertEquals("已有2位家长实名推荐了王老师", Screens.text(a, R.id.tv_teacher_recommend_tip));
		assertEquals("晓晓家长", TeacherListTest.rowText(f, 0, R.id.tv_name));
		assertEquals("我要推荐", Screens.text(a, R.id.rightBtnText));
		// Ten more recommendations for teacher 1, with ids from 10 and distinct students, bring
		// the total to 12.
		for (int i = 0; i < 10; i++) {
			Screens.server().state().insert("recommends", new JSONObject().put("recommendID", 10 + i).put("teacherID", 1)
					.put("studentID", 20000 + i).put("studentName", "家长" + i).put("content", "推荐"));
		}
		f.onRefresh();
		// After the refresh the latest insert, 家长9, heads a first page of 10, so newer
		// recommendations come first; the next page adds the last 2.
		Screens.waitUntil(() -> f.adapter.getCount() == 10 && "家长9".equals(TeacherListTest.rowText(f, 0, R.id.tv_name)));
		f.onLoadMore(0);
		Screens.waitUntil(() -> f.adapter.getCount() == 12);
		Screens.click(a, R.id.rightBtnText);
		// Recommending requires a login, so the logged-out tap opens the login screen.
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void recommendTeacher() throws Exception {
		TeacherListTest.login("13800000003", "qwe789");
		MyTeacherRecommendActivity a = Screens.start(MyTeacherRecommendActivity.class, new Intent().putExtra("teacherId", 1L));
		// Each tap of the button checks the next missing field and shows a toast, in this order:
		// nickname, grade, school, recommendation text.
		Screens.click(a, R.id.btn_recommend);
		assertEquals("您还没填写您的称呼哦！", Screens.toast());
		Screens.type(a, R.id.edit_nickname, "晓晓妈妈");
		Screens.click(a, R.id.btn_recommend);
		assertEquals("您还没有设置您所在的年级哦", Screens.toast());
		a.onSettingGradeClick(null);
		Intent pick = Screens.nextStarted();
		assertEquals(SettingSelectGradeAndCityActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("recommend", pick.getStringExtra("selectType"));
		// Index 4 of the city's grades is 初二; it is handed back as if the grade picker returned
		// it, and the server later stores it as gradeID 8.
		CityVO.Grade grade = MyApplication.getInstance().city.grades.get(4); // 初二
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("grade", grade));
		assertEquals("初二", Screens.text(a, R.id.tv_grade));
		Screens.click(a, R.id.btn_recommend);
		assertEquals("您还没填写学校哦！", Screens.toast());
		Screens.type(a, R.id.edit_school, "八一中学");
		Screens.click(a, R.id.btn_recommend);
		assertEquals("您还没填写推荐语哦！", Screens.toast());
		Screens.type(a, R.id.edit_recommend_word, "讲得透彻");
		Screens.click(a, R.id.cb_contact_me); // ticked by default: now "don't contact me"
		Screens.click(a, R.id.btn_recommend);
		// this user has recommended the teacher before: the server refuses
		Screens.waitUntil(() -> "您已经推荐过这位老师了".equals(Screens.toast()));
		// Removing the recommends entry at index 1 clears this user's earlier recommendation, so
		// the next submit is accepted.
		Screens.server().state().table("recommends").remove(1);
		Screens.click(a, R.id.btn_recommend);
		Screens.waitUntil(a::isFinishing);
		// The saved row is found by the user's studentID, 10003, and holds the picked grade, the
		// unticked contact box as 0 and the school.
		JSONObject saved = Screens.server().state().where("recommends", "studentID", 10003).get(0);
		assertEquals(8, saved.optInt("gradeID"));
		assertEquals(0, saved.optInt("contactMe"));
		assertEquals("八一中学", saved.optString("school"));
		Intent suc = Screens.nextStarted();
		assertEquals(TeacherRecommendSucActivity.class.getName(), suc.getComponent().getClassName());

		// the success screen: its text, share (not shared) and, on leaving, the list reloads
		TeacherRecommendSucActivity s = Screens.start(TeacherRecommendSucActivity.class, suc);
		assertTrue(Screens.text(s, R.id.tv_recommend_suc_content).startsWith("感谢您的推荐"));
		s.onShareClick(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // its answer: TeacherDetailTest.shareTeacherIsNotShared
		List<Intent> sent = new java.util.ArrayList<Intent>();
		// The receiver is registered before finish so it catches the broadcast the success screen
		// sends on leaving; passTime lets the queued broadcast arrive, and exactly one is
		// expected.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				sent.add(i);
			}
		}, new IntentFilter("TeacherRecommendSucActivity_recommend"));
		s.finish();
		Screens.passTime(10);
		assertEquals(1, sent.size());
	}

	@Test
	public void silkFlagsOfTeacher() {
		SilkFlagActivity a = Screens.start(SilkFlagActivity.class, new Intent().putExtra("teacherId", 1L));
		SilkFlagFragment f = (SilkFlagFragment) a.getSupportFragmentManager().findFragmentById(R.id.flCommentList);
		// Teacher 1 has two seeded flags, and the right button offers to send one.
		Screens.waitUntil(() -> f.adapter != null && f.adapter.getCount() == 2);
		assertEquals("李小红", TeacherListTest.rowText(f, 0, R.id.tv_name));
		assertEquals("良师益友，教导有方", TeacherListTest.rowText(f, 1, R.id.tv_silk_flag_comment));
		assertEquals("我要赠送", Screens.text(a, R.id.rightBtnText));
		Screens.click(a, R.id.rightBtnText);
		// Sending a flag needs a login: logged out, the button opens the login screen; after
		// logging in, the same tap opens the send screen with the teacher's id and a price of
		// 50.0.
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		TeacherListTest.login("13800000001", "123456");
		Screens.click(a, R.id.rightBtnText);
		Intent send = Screens.nextStarted();
		assertEquals(1L, send.getLongExtra("teacherId", 0));
		assertEquals(50.0, send.getDoubleExtra("price", 0), 0.001);
	}
}
