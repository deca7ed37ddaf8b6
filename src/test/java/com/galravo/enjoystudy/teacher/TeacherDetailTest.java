/*
 * Checks the teacher detail screen, and the screens it opens, against the server's sample
 * teachers. Each test gets a fresh server with 北京 chosen as the city, then opens a detail through
 * detail(), which waits for its requests. Actions that need a login are first tried without one,
 * expecting the login screen. They are then repeated on a new detail after TeacherListTest.login.
 */
package com.galravo.enjoystudy.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.teacher.AllCommentActivity;
import com.galravo.enjoystudy.activity.teacher.ClassCourseDetailActivity;
import com.galravo.enjoystudy.activity.teacher.GroupTalkActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.GroupTalkFragment;

@RunWith(RobolectricTestRunner.class)
public class TeacherDetailTest {

	@Before
	public void setUp() {
		Screens.freshServer();
		TeacherListTest.chooseCity("北京");
	}

	/** The detail of a teacher as the list opens it, after its three requests. */
	static TeacherDetailActivity detail(long teacherId) {
		TeacherDetailActivity a = Screens.start(TeacherDetailActivity.class, new Intent().putExtra("teacherId", teacherId));
		// The detail is ready when the name shows and the feed part is decided: either rl_dynamic
		// exists or vs_emptyDynamic is no longer found, which is how teacher 4, who has no posts,
		// passes.
		Screens.waitUntil(() -> a.findViewById(R.id.tv_name) != null
				&& (a.findViewById(R.id.rl_dynamic) != null || a.findViewById(R.id.vs_emptyDynamic) == null));
		return a;
	}

	@Test
	public void teacherDetailShowsEveryPart() {
		TeacherDetailActivity a = detail(1);
		assertEquals("王老师", Screens.text(a, R.id.tv_name));
		assertEquals("数学,物理  男", Screens.text(a, R.id.tv_SubjectWithSex));
		assertEquals("( 1 )", Screens.text(a, R.id.tv_attentionNum));
		assertEquals("+关注", Screens.text(a, R.id.tv_attention));
		assertEquals("2名家长实名推荐", Screens.text(a, R.id.tv_recommendTitle));
		// One child per recommendation, matching the count in the title.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_recommendContainer)).getChildCount());
		assertEquals("他的群聊(2)", Screens.text(a, R.id.tv_groupchatTitle));
		assertEquals("收到2面锦旗", Screens.text(a, R.id.tv_flagtitle));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.flag_icons)).getChildCount());
		assertEquals("3位家长", Screens.text(a, R.id.tv_studentcount));
		assertEquals("5次评价", Screens.text(a, R.id.tv_commentcount));
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_starCommentContainer)).getChildCount());
		assertTrue(Screens.withText(a.findViewById(R.id.ll_courseContainer), "初二数学提高班") != null);
		assertTrue(Screens.withText(a.findViewById(R.id.ll_courseContainer), "1对1课程(数学)") != null);
		assertEquals("2016-03-06  20:15", Screens.text(a, R.id.tv_time));
		// the pictures at the top turn every five seconds
		ViewPager pics = (ViewPager) a.findViewById(R.id.top_viewpager);
		assertEquals(2, pics.getAdapter().getCount());
		// 5100 ms is just past one five-second turn, so the pager is on its second picture.
		Screens.passTime(5100);
		assertEquals(1, pics.getCurrentItem());
		Screens.click(a, R.id.tv_rank);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Screens.click(a, R.id.rl_presentation);
		Intent intro = Screens.nextStarted();
		assertEquals("教师介绍", intro.getStringExtra("title"));
		// The introduction page is loaded for this teacher by id.
		assertTrue(intro.getStringExtra("load_url").endsWith("teacherID=1"));
		Screens.click(a, R.id.rl_comment);
		// getLongExtra returns 0 when the extra is missing, so 1 shows that the teacher id was
		// passed as a long.
		assertEquals(1L, Screens.nextStarted().getLongExtra("teacherId", 0));
		Screens.click(a, R.id.rl_recommend);
		assertEquals(1L, Screens.nextStarted().getLongExtra("teacherId", 0));
		Screens.click(a, R.id.rl_flag);
		assertEquals(1L, Screens.nextStarted().getLongExtra("teacherId", 0));

		// a teacher with no recommendations, groups or posts: "recommend me" and the empty feed
		TeacherDetailActivity b = detail(4);
		// Teacher 4 has no recommendations, so the empty-recommendation view shows instead; it
		// opens the recommend screen with that teacher's id.
		assertNotNull(b.findViewById(R.id.tv_emptyRecommend));
		assertEquals(null, b.findViewById(R.id.rl_dynamic));
		Screens.click(b, R.id.tv_emptyRecommend);
		assertEquals(4L, Screens.nextStarted().getLongExtra("teacherId", 0));
	}

	@Test
	public void followAndUnfollowTeacher() {
		TeacherDetailActivity a = detail(1);
		Screens.click(a, R.id.tv_attention);
		// Without a login, following opens the login screen instead of sending a request.
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		TeacherListTest.login("13800000001", "123456");
		TeacherDetailActivity b = detail(1);
		Screens.click(b, R.id.tv_attention);
		Screens.waitUntil(() -> "已关注".equals(Screens.text(b, R.id.tv_attention)));
		// The count goes from 1 to 2, and the server gains a follows row for contactID 1.
		assertEquals("( 2 )", Screens.text(b, R.id.tv_attentionNum));
		assertEquals(2, Screens.server().state().where("follows", "contactID", 1).size());
		Screens.click(b, R.id.tv_attention);
		Screens.waitUntil(() -> "+关注".equals(Screens.text(b, R.id.tv_attention)));
		assertEquals("( 1 )", Screens.text(b, R.id.tv_attentionNum));
		// Unfollowing removes that row again, leaving one.
		assertEquals(1, Screens.server().state().where("follows", "contactID", 1).size());
	}

	@Test
	public void chatWithTeacherNeedsLogin() {
		TeacherDetailActivity a = detail(1);
		Screens.click(a, R.id.tv_contact);
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		TeacherListTest.login("13800000001", "123456");
		TeacherDetailActivity b = detail(1);
		Screens.click(b, R.id.tv_contact);
		Intent chat = Screens.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat gets the teacher id as a string, together with the teacher's name.
		assertEquals("1", chat.getStringExtra("userId"));
		assertEquals("王老师", chat.getStringExtra("username"));
	}

	@Test
	public void shareTeacherIsNotShared() {
		TeacherDetailActivity a = detail(1);
		Screens.click(a, R.id.iv_share);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_share_layout).performClick();
		// The share action ends with the failure toast, which the test waits for.
		Screens.waitUntil(() -> "分享失败".equals(Screens.toast()));
	}

	@Test
	public void teachersGroupChats() throws Exception {
		// the detail's group rows need a login
		TeacherDetailActivity d = detail(1);
		((ViewGroup) d.findViewById(R.id.ll_groupchatContainer)).getChildAt(0).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		GroupTalkActivity a = Screens.start(GroupTalkActivity.class, new Intent().putExtra("teacherId", 1L));
		// The list lives in a fragment held in the flCommentList container.
		GroupTalkFragment f = (GroupTalkFragment) a.getSupportFragmentManager().findFragmentById(R.id.flCommentList);
		// Waits until the adapter exists and holds the teacher's two groups.
		Screens.waitUntil(() -> f.adapter != null && f.adapter.getCount() == 2);
		assertEquals("他的群聊", Screens.text(a, R.id.naviTitle));
		JSONObject g = Screens.server().state().find("groups", "groupID", 4);
		// Row 0 shows the group with id 4, compared against the server's own name for it.
		assertEquals(g.optString("groupName"), TeacherListTest.rowText(f, 0, R.id.tv_grouptalk_title));
		// List positions count header rows, so the first group sits at the header count.
		f.onItemClick(null, null, f.pullListView.getHeaderViewsCount(), 0);
		// Opening the row starts a chat with that group's chat id.
		assertEquals("hxg4", Screens.nextStarted().getStringExtra("groupId"));
	}

	@Test
	public void refusedRequestsShowTheServersMessage() {
		// Teacher 999 does not exist on the server, so each request is refused and its message is
		// shown as a toast.
		Screens.start(TeacherDetailActivity.class, new Intent().putExtra("teacherId", 999L));
		Screens.waitUntil(() -> "老师不存在".equals(Screens.toast()));
		Screens.start(AllCommentActivity.class, new Intent().putExtra("classCourseTimeId", 999L));
		Screens.waitUntil(() -> "该课程暂无评价".equals(Screens.toast()));
		ClassCourseVO cvo = new ClassCourseVO();
		cvo.classCourseID = 999;
		Screens.start(ClassCourseDetailActivity.class, new Intent().putExtra("cvo", cvo));
		Screens.waitUntil(() -> "班课不存在".equals(Screens.toast()));
		// a list the server refuses shows the load-failed view
		TeacherRecommendActivity a = Screens.start(TeacherRecommendActivity.class, new Intent().putExtra("teacherId", 999L));
		// The recommendation list shows the same toast and, inside its list, the load-failed text.
		Screens.waitUntil(() -> "老师不存在".equals(Screens.toast()) && Screens.withText(a.findViewById(R.id.flCommentList), "加载失败，下拉刷新重试") != null);
	}
}
