/*
 * Exercises the main frame, whose four tab screens stay together as children of one content
 * container. The tests cover switching tabs, the messages tab's unread badge fed by messages
 * delivered through the chat SDK, and changing the city from the teachers and posts tabs.
 * Activities are started through Screens.start, or through a kept ActivityController where a test
 * needs to pause, resume or deliver a result later. Each test begins on a fresh stub server and
 * keeps its State so it can insert rows directly.
 */
package com.galravo.enjoystudy.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.chat.ChatActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.State;

/** The main frame with its four tabs, and changing the city from a tab. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
	/**
	 * The stub server's tables, used to insert a post before the city changes.
	 */
	private State state;

	@Before
	public void setUp() {
		state = Screens.freshServer().state();
	}

	/** The tabs' screens, in the order of the tab bar. */
	static View tabScreen(Activity a, int tab) {
		// Indexes 0 to 3 follow the tab bar: teachers, messages, posts, mine. All four screens
		// stay in flContent and only their visibility changes.
		return ((ViewGroup) a.findViewById(R.id.flContent)).getChildAt(tab);
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	@Test
	public void eachTabShowsItsScreen() {
		MainFrameTabActivity a = Screens.start(MainFrameTabActivity.class, null);
		// teachers, messages, posts, mine
		int[] marks = { R.id.viewpager1, R.id.lv, R.id.tv_empty, R.id.rl_account };
		int[] tabs = { R.id.tabitem1, R.id.tabitem2, R.id.tabitem3, R.id.tabitem4 };
		// For each tab, only that tab's screen is visible and only its button is selected. marks
		// holds a view id that is found inside that screen.
		for (int t = 0; t < 4; t++) {
			Screens.click(a, tabs[t]);
			// Lets the tab switch's posted work run before visibility is read.
			Screens.passTime(10);
			for (int i = 0; i < 4; i++) {
				assertEquals("tab " + t + " screen " + i, i == t, shown(tabScreen(a, i)));
			}
			assertNotNull(tabScreen(a, t).findViewById(marks[t]));
			assertTrue(a.findViewById(tabs[t]).isSelected());
		}
	}

	static void receive(String from, String text) {
		// Builds an incoming text message from the given user and hands it straight to the chat
		// manager. The 10 ms let the listeners update the badge.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		EMChatManager.getInstance().deliverMessage(m);
		Screens.passTime(10);
	}

	@Test
	public void theMessagesTabCountsUnreadMessagesUntilTheChatIsRead() {
		Screens.login("13800000001", "123456");
		MainFrameTabActivity a = Screens.start(MainFrameTabActivity.class, null);
		Screens.click(a, R.id.tabitem2);
		TextView badge = (TextView) a.findViewById(R.id.main_tab_newsRoundTxt);
		// The badge stays hidden until a message arrives, and two messages from one sender show
		// "2".
		assertEquals(View.GONE, badge.getVisibility());
		receive("10002", "老师好");
		receive("10002", "明天有课吗");
		assertTrue(shown(badge));
		assertEquals("2", badge.getText().toString());

		ListView list = (ListView) tabScreen(a, 1).findViewById(R.id.lv);
		// The conversation list fills asynchronously, so the test waits for a row whose unread
		// count is visible.
		Screens.waitUntil(() -> unreadRow(list) != null);
		View row = unreadRow(list);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent chat = Screens.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is built from the captured intent so the test can drive it and read its result.
		// Opening it marks the conversation read, which hides the badge.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		Screens.passTime(10);
		assertEquals(View.GONE, badge.getVisibility());

		// a reply makes the chat's result RESULT_OK; when the chat closes with it, the result reaches the
		// messages tab, which redraws its list with the reply
		Screens.type(c.get(), R.id.et_sendmessage, "有的，下午三点");
		c.get().onClick(c.get().findViewById(R.id.btn_send));
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		c.get().finish();
		// Delivers RESULT_OK to the main frame for the chat intent it started, so its result
		// handling redraws the list with the reply.
		shadowOf(a).receiveResult(chat, Activity.RESULT_OK, null);
		Screens.passTime(100);
		assertTrue(Screens.textsUnder(list).contains("有的，下午三点"));
		assertEquals(null, unreadRow(list));
	}

	/** The conversation row that shows an unread count, or null. */
	static View unreadRow(ListView list) {
		// Only laid-out children are scanned, and the first row with a visible unread count wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView n = (TextView) list.getChildAt(i).findViewById(R.id.unread_msg_number);
			if (n != null && n.getVisibility() == View.VISIBLE) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void changingTheCityFromTheTeachersTabRelabelsTheTabsAndReloadsTheirLists() throws Exception {
		// First start: 北京 is row 0. The main-frame intent it starts is consumed so that later
		// nextStarted calls return only new intents.
		CityTest.pick(CityTest.cityScreenFromSplash(), 0); // 北京
		Screens.nextStarted();
		// A controller is kept so the frame can be paused while the city screen is on top and
		// resumed afterward.
		ActivityController<MainFrameTabActivity> c = Robolectric.buildActivity(MainFrameTabActivity.class,
				new Intent(CityTest.app(), MainFrameTabActivity.class)).setup();
		MainFrameTabActivity a = c.get();
		View teachersBar = tabScreen(a, 0).findViewById(R.id.ll_top);
		TextView teachersCity = (TextView) teachersBar.findViewById(R.id.leftBtnText);
		TextView postsCity = (TextView) tabScreen(a, 2).findViewById(R.id.leftBtnText);
		assertEquals("北京", teachersCity.getText().toString());
		Screens.waitUntil(() -> Screens.textsUnder(tabScreen(a, 0)).contains("王老师"));

		tabScreen(a, 2).findViewById(R.id.leftBtn).performClick();
		// Both tabs' left buttons open the city screen in checkCity mode. Only the teachers tab's
		// intent is kept and replayed.
		assertEquals("checkCity", Screens.nextStarted().getStringExtra("selectType"));
		teachersBar.findViewById(R.id.leftBtn).performClick();
		Intent next = Screens.nextStarted();
		assertEquals("checkCity", next.getStringExtra("selectType"));
		// The pause before and the resume after let the frame apply the new city when it returns.
		c.pause();
		SettingSelectGradeAndCityActivity city = Screens.start(SettingSelectGradeAndCityActivity.class, next);
		// When the city screen is opened from a tab rather than on a first start, its back button
		// shows.
		assertEquals(View.VISIBLE, city.findViewById(R.id.leftBtn).getVisibility());
		// Copies post 9003 as post 9010 with tag 4 and new content. It is inserted before the
		// change so that the reload for 上海 includes it.
		state.insert("threads", new org.json.JSONObject(state.find("threads", "threadID", 9003).toString())
				.put("threadID", 9010).put("tagID", 4).put("content", "上海的同学们好，周末一起去图书馆吗"));
		CityTest.pick(city, 1); // 上海
		CityTest.assertMainFrameOpened();
		c.resume();
		// After the resume both headers read 上海, and the teacher list swaps 王老师 for 陈老师.
		assertEquals("上海", teachersCity.getText().toString());
		assertEquals("上海", postsCity.getText().toString());
		Screens.waitUntil(() -> Screens.textsUnder(tabScreen(a, 0)).contains("陈老师")
				&& !Screens.textsUnder(tabScreen(a, 0)).contains("王老师"));
		Screens.click(a, R.id.tabitem3);
		// the posts reload for 上海's first grade, whose topics put the new post in the last row
		ListView posts = (ListView) tabScreen(a, 2).findViewById(R.id.lv);
		// The posts list reloads asynchronously, so the test waits for rows and for the new post
		// in the last one.
		Screens.waitUntil(() -> Screens.rows(posts) > 0
				&& Screens.textsUnder(Screens.row(posts, Screens.rows(posts) - 1)).contains("上海的同学们好，周末一起去图书馆吗"));
		assertEquals("初一", Screens.text(tabScreen(a, 2), R.id.tv_topicGrade));
	}
}
