/*
 * Drives the app's contact and chat-entry screens under Robolectric against a stub server that is
 * rebuilt before every test, checking what each screen shows and which screen it starts next. All
 * tests but the guest one log in, start an activity through Screens, wait for the text or list
 * rows that load asynchronously, and then read started intents from Screens.nextStarted. That
 * queue is usually drained first, so the next intent read belongs to the tap under test. Server
 * effects such as follows and likes are read back from the shared State. Two tests also seed data
 * themselves: the chat database through DemoDbHelper, and extra groups through State.insert.
 */
package com.galravo.enjoystudy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.message.ContactsDetailActivity;
import com.galravo.enjoystudy.activity.message.ContactsSearchActivity;
import com.galravo.enjoystudy.activity.message.MyAttentedAndFansListActivity;
import com.galravo.enjoystudy.activity.message.NewChatEntryActivity;
import com.galravo.enjoystudy.activity.message.NewContactsActivity;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.message.ConstactsActivity;
import com.galravo.enjoystudy.activity.message.FriendRequestActivity;
import com.galravo.enjoystudy.activity.message.TieziListActivity;
import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import android.widget.TextView;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.RuntimeEnvironment;
import unnamed.DemoDbHelper;
import unnamed.GroupTalkFragment;
import unnamed.InviteMessageDao;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.State;

/** New chat entry, follows and fans, contact search and the contact's page. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Stub server data for the current test, replaced in setUp; tests read it with where and find
	 * and seed it with insert.
	 */
	private State st;

	@Before
	public void setUp() {
		st = Screens.freshServer().state();
	}

	static void logIn() {
		Screens.login("13800000001", "123456");
	}

	/** The simple name of the screen the app started last. */
	static String started() {
		Intent i = Screens.nextStarted();
		assertTrue("a screen was started", i != null);
		// The regex strips everything up to the last dot, so ".activity.message.ChatActivity"
		// becomes "ChatActivity", whatever form the short class name takes.
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** Taps the first list row whose item matches, as the list's own click does. */
	static void tapRow(ListView lv, Predicate<Object> which) {
		// Positions run over the whole list, headers included, so the index handed to getView and
		// performItemClick is the same one the list itself would report for a tap.
		for (int i = 0; i < lv.getCount(); i++) {
			if (which.test(lv.getItemAtPosition(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		// No matching row fails the test instead of silently tapping nothing.
		throw new AssertionError("no such row");
	}

	static Predicate<Object> contact(String name) {
		// Matches only contact rows, so the letter rows of a sectioned list (plain Strings) never
		// match.
		return o -> o instanceof ContactsVO && name.equals(((ContactsVO) o).userName);
	}

	static int rows(ListView lv) {
		// Data rows only: one header and four items give a count of 5 and 4 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void newChatEntryShowsTheCountsAndOpensEachList() throws Exception {
		logIn();
		MainFrameTabActivity home = Screens.start(MainFrameTabActivity.class, null);
		Screens.click(home, R.id.tabitem2);
		// The tab fragments are private, so reflection reads the array; index 1 is the fragment
		// shown after tapping tabitem2.
		java.lang.reflect.Field tabs = MainFrameTabActivity.class.getDeclaredField("fragments");
		tabs.setAccessible(true);
		while (Screens.nextStarted() != null) ;
		((android.support.v4.app.Fragment[]) tabs.get(home))[1].getView().findViewById(R.id.rightBtn).performClick();
		NewChatEntryActivity a = Screens.start(NewChatEntryActivity.class, Screens.nextStarted());
		// The counts arrive from the server; waiting on the follows label ensures the fans and
		// groups labels are set too.
		Screens.waitUntil(() -> Screens.text(a, R.id.tvMyAttented).equals("我关注的（1）"));
		assertEquals("我的粉丝（2）", Screens.text(a, R.id.tvMyFans));
		assertEquals("选择一个群聊（2）", Screens.text(a, R.id.tvSelectGroup));
		while (Screens.nextStarted() != null) ;
		Screens.click(a, R.id.llMyAttented);
		// One list screen serves both lists: VIEW_TYPE 0 for follows and 1 for fans, with -1
		// meaning the extra is absent.
		assertEquals(0, Screens.nextStarted().getIntExtra("VIEW_TYPE", -1));
		Screens.click(a, R.id.llMyFans);
		assertEquals(1, Screens.nextStarted().getIntExtra("VIEW_TYPE", -1));
		Screens.click(a, R.id.llNewFriend);
		assertEquals("NewContactsActivity", started());
		Screens.click(a, R.id.llSelectGroup);
		assertEquals("MyGroupListActivity", started());
		Screens.click(a, R.id.llMewGroup);
		assertEquals("CreateGroupchatActivity", started());
	}

	@Test
	public void fansAreListedByInitialOpenTheChatAndAreSearchedLocally() {
		logIn();
		MyAttentedAndFansListActivity a = Screens.start(MyAttentedAndFansListActivity.class,
				new Intent().putExtra("VIEW_TYPE", 1));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Letter headers are items too: the first data row is "#" and the third is "L", with a
		// contact under each.
		Screens.waitUntil(() -> rows(lv) == 4);
		assertEquals("#", lv.getItemAtPosition(lv.getHeaderViewsCount()));
		assertEquals("L", lv.getItemAtPosition(lv.getHeaderViewsCount() + 2));
		while (Screens.nextStarted() != null) ;
		tapRow(lv, contact("李小红"));
		Intent chat = Screens.nextStarted();
		// Tapping a fan goes straight to chat, passing the id as a String, while the search screen
		// below passes a long contactId.
		assertEquals("10002", chat.getStringExtra("userId"));
		assertEquals("李小红", chat.getStringExtra("username"));

		a.onSearchClicked(null);
		ContactsSearchActivity s = Screens.start(ContactsSearchActivity.class, Screens.nextStarted());
		ListView found = (ListView) s.findViewById(R.id.listview);
		// A blank query yields no rows at all.
		Screens.type(s, R.id.et_search, "  ");
		Screens.click(s, R.id.btnSearch);
		assertEquals(0, rows(found));
		Screens.type(s, R.id.et_search, "小红");
		Screens.click(s, R.id.btnSearch);
		// The two rows are the "L" letter row and the matching contact.
		assertEquals(2, rows(found));
		// The letter row is tapped first; the intent read next must still be the contact's.
		tapRow(found, o -> "L".equals(o));
		tapRow(found, contact("李小红"));
		assertEquals(10002L, Screens.nextStarted().getLongExtra("contactId", -1));
		Screens.click(s, R.id.search_clear);
		assertEquals(0, rows(found));
	}

	@Test
	public void newContactsAreFoundOnTheServer() {
		logIn();
		NewContactsActivity a = Screens.start(NewContactsActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		Screens.click(a, R.id.btnSearch);
		// An empty query is given time to finish, yet the none tip stays hidden.
		Screens.passTime(500);
		assertEquals(View.GONE, a.findViewById(R.id.noneTip).getVisibility());
		Screens.type(a, R.id.et_search, "老师");
		Screens.click(a, R.id.btnSearch);
		// The server search for this word returns twelve rows, one of them the contact with id 2.
		Screens.waitUntil(() -> rows(lv) == 12);
		while (Screens.nextStarted() != null) ;
		tapRow(lv, contact("刘老师"));
		assertEquals(2L, Screens.nextStarted().getLongExtra("contactId", -1));
		Screens.type(a, R.id.et_search, "无此人");
		Screens.click(a, R.id.btnSearch);
		Screens.waitUntil(() -> rows(lv) == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.noneTip).getVisibility());
		// Once a search comes back empty, the tip quotes the query text.
		assertEquals("搜索不到“无此人”", Screens.text(a, R.id.noneTip));
	}

	@Test
	public void contactPageFollowsLikesAndMessages() throws Exception {
		logIn();
		ContactsDetailActivity a = Screens.start(ContactsDetailActivity.class, new Intent().putExtra("contactId", 1L));
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_contacts_name).equals("王老师"));
		assertEquals("群聊(2)", Screens.text(a, R.id.tv_groupchatTitle));
		assertEquals("+ 关注", Screens.text(a, R.id.tv_follow));
		assertEquals("1人", Screens.text(a, R.id.tv_follower_number));
		assertTrue(Screens.text(a, R.id.tv_desc).startsWith("今天给同学们整理了二次函数"));
		while (Screens.nextStarted() != null) ;
		((android.view.ViewGroup) a.findViewById(R.id.ll_groupchatContainer)).getChildAt(0).performClick();
		// Each child of the group container opens its own group chat by its chat group id.
		assertEquals("hxg4", Screens.nextStarted().getStringExtra("groupId"));

		Screens.click(a, R.id.tv_follow);
		Screens.waitUntil(() -> "已关注".equals(Screens.text(a, R.id.tv_follow)));
		assertEquals("关注成功", Screens.toast());
		// The follower count goes from 1 to 2 after following.
		assertEquals("2人", Screens.text(a, R.id.tv_follower_number));
		// Exactly one follow row for user 10001 must exist on the server, so a repeated tap must
		// not add duplicates.
		assertEquals(1, st.where("follows", "contactID", 1).stream().filter(f -> f.optLong("userID") == 10001).count());
		Screens.click(a, R.id.tv_follow);
		// Unfollowing writes a label with a different plus sign from the one shown on first load.
		Screens.waitUntil(() -> "＋关注".equals(Screens.text(a, R.id.tv_follow)));
		assertEquals("取消关注成功", Screens.toast());
		assertEquals(0, st.where("follows", "contactID", 1).stream().filter(f -> f.optLong("userID") == 10001).count());

		JSONObject thread = st.find("threads", "threadID", 9001);
		int ups = thread.optInt("upCount");
		Screens.click(a, R.id.tv_upCount);
		// Liking is a toggle: one tap adds one to upCount on screen and on the server, and a
		// second tap takes it back.
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_upCount).equals("" + (ups + 1)));
		assertEquals(ups + 1, st.find("threads", "threadID", 9001).optInt("upCount"));
		Screens.click(a, R.id.tv_upCount);
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_upCount).equals("" + ups));
		assertEquals(ups, st.find("threads", "threadID", 9001).optInt("upCount"));
		Screens.click(a, R.id.tv_messageCount);
		Intent post = Screens.nextStarted();
		assertEquals(9001L, post.getLongExtra("threadID", -1));

		Screens.click(a, R.id.tv_send_message);
		Intent chat = Screens.nextStarted();
		assertEquals("ChatActivity", chat.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The contact id goes to chat as the String "1".
		assertEquals("1", chat.getStringExtra("userId"));
		a.onRightNaviBtnClick(null);
		assertEquals("TeacherDetailActivity", started());

		ContactsDetailActivity mine = Screens.start(ContactsDetailActivity.class, new Intent().putExtra("contactId", 10001L));
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_contacts_name).equals("张小明"));
		// For contact 10001, the id whose follow rows were counted above, the ll block is hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.ll).getVisibility());
	}

	@Test
	public void contactPageAsksAGuestToLogIn() {
		ContactsDetailActivity a = Screens.start(ContactsDetailActivity.class, new Intent().putExtra("contactId", 10002L));
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_contacts_name).equals("李小红"));
		while (Screens.nextStarted() != null) ;
		// Without a login, following only starts LoginActivity.
		Screens.click(a, R.id.tv_follow);
		assertEquals("LoginActivity", started());
		// The follow rows already seeded for contact 10002 stay on the server.
		assertFalse(st.where("follows", "contactID", 10002).isEmpty());
	}


	/** The chat roster and the friend requests are kept by the chat SDK's listeners, which are not in the code: stored here as they would store them. */
	private static android.database.sqlite.SQLiteDatabase chatDb() throws Exception {
		java.lang.reflect.Field f = DemoDbHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the cached singleton makes getInstance build a helper over this test's
		// application, so a helper from an earlier test is not reused.
		f.set(null, null);
		return DemoDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@Test
	public void rosterLeavesOutTheBlackListAndFriendRequestsArePassedOrRefused() throws Exception {
		logIn();
		android.database.sqlite.SQLiteDatabase db = chatDb();
		db.execSQL("insert into uers (nick, username) values (?, ?)", new Object[] { "王老师", "1" });
		db.execSQL("insert into uers (nick, username) values (?, ?)", new Object[] { "李小红", "10002" });
		// The third roster user has an empty nick.
		db.execSQL("insert into uers (nick, username) values (?, ?)", new Object[] { "", "10003" });
		EMContactManager.getInstance().deliverInvitation("10003", "加个好友");
		EMContactManager.getInstance().deliverInvitation("10002", "我是李小红");
		// Blacklisting user "1" should drop it from the roster, leaving two of the three stored
		// users.
		EMContactManager.getInstance().addUserToBlackList("1", false);

		ConstactsActivity r = Screens.start(ConstactsActivity.class, null);
		ListView lv = (ListView) r.findViewById(R.id.lv);
		assertEquals(2, rows(lv));
		// Position 1 is the first data row, since the roster has a header at 0.
		assertEquals("10002", ((User) lv.getItemAtPosition(1)).getUsername());
		while (Screens.nextStarted() != null) ;
		lv.performItemClick(null, 0, 0); // the header, beside its buttons
		assertNull(Screens.nextStarted());
		tapRow(lv, o -> o instanceof User && "10003".equals(((User) o).getUsername()));
		// A roster row opens the contact page with the username parsed to a long id.
		assertEquals(10003L, Screens.nextStarted().getLongExtra("contactId", -1));
		r.onFriendRequestClick(null);

		FriendRequestActivity f = Screens.start(FriendRequestActivity.class, Screens.nextStarted());
		ListView requests = (ListView) f.findViewById(R.id.lv);
		int first = requests.getHeaderViewsCount();
		// The later invitation, from 10002, is listed first, and the request from 10003 second.
		assertEquals(2, rows(requests));
		View other = requests.getAdapter().getView(first, null, requests);
		View friend = requests.getAdapter().getView(first + 1, null, requests);
		assertEquals("加个好友", ((TextView) friend.findViewById(R.id.tv_desc)).getText().toString());
		EMChatManager.getInstance().logout();
		friend.findViewById(R.id.tv_pass).performClick();
		// With the chat session logged out, passing a request fails with this toast and changes
		// nothing.
		Screens.waitUntil(() -> "not logged in".equals(Screens.toast()));
		// Logs in again with an empty password and a callback that ignores every outcome, so the
		// second pass can succeed.
		EMChatManager.getInstance().login("10001", "", new com.easemob.EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		friend.findViewById(R.id.tv_pass).performClick();
		TextView result = (TextView) friend.findViewById(R.id.tv_result);
		Screens.waitUntil(() -> "已添加".equals(result.getText().toString()));
		// Once accepted, the result view is disabled, so the same request cannot be handled twice.
		assertFalse(result.isEnabled());
		other.findViewById(R.id.tv_ignore).performClick();
		Screens.waitUntil(() -> "已忽略".equals(((TextView) other.findViewById(R.id.tv_result)).getText().toString()));
		List<InviteMessage> stored = new InviteMessageDao(f).getMessages();
		// The stored messages keep the list order: 10002's ignored request is REFUSED and 10003's
		// accepted one AGREED.
		assertEquals(InviteMessage.InviteMesageStatus.REFUSED, stored.get(0).getStatus());
		assertEquals(InviteMessage.InviteMesageStatus.AGREED, stored.get(1).getStatus());
	}

	@Test
	public void aContactsGroupsAreListedAndOpenTheGroupPage() throws Exception {
		for (int id = 5; id <= 8; id++) {
			// Four more visible groups owned by user 1, added to the two the seed already gives
			// that contact, make six.
			st.insert("groups", new JSONObject().put("groupID", id).put("hxGroupid", "hxg" + id).put("groupName", "群" + id)
					.put("ownerUserID", 1).put("maxUserCount", 50));
			st.insert("groupMembers", new JSONObject().put("groupID", id).put("userID", 1).put("isShow", 1));
		}
		logIn();
		ContactsDetailActivity d = Screens.start(ContactsDetailActivity.class, new Intent().putExtra("contactId", 1L));
		Screens.waitUntil(() -> Screens.text(d, R.id.tv_groupchatTitle).equals("群聊(6)"));
		// The title counts all six groups, but the page shows only five of them inline.
		assertEquals(5, ((android.view.ViewGroup) d.findViewById(R.id.ll_groupchatContainer)).getChildCount());
		while (Screens.nextStarted() != null) ;
		Screens.click(d, R.id.rl_groupchat);
		Intent all = Screens.nextStarted();
		// The full group list is keyed by teacherId, the contact's id.
		assertEquals(1L, all.getLongExtra("teacherId", -1));

		// TieziListActivity shows the same list; nothing in the code starts it
		TieziListActivity a = Screens.start(TieziListActivity.class, all);
		// The fragment is found by the tag "GroupTalkActivity", and its pullListView is set only
		// once the view exists, hence the null check in the wait.
		GroupTalkFragment f = (GroupTalkFragment) a.getSupportFragmentManager().findFragmentByTag("GroupTalkActivity");
		Screens.waitUntil(() -> f.pullListView != null && rows(f.pullListView) == 6);
		while (Screens.nextStarted() != null) ;
		tapRow(f.pullListView, o -> o instanceof GroupTalkVO && "物理兴趣小组".equals(((GroupTalkVO) o).groupName));
		// Group 3's name row opens its chat group "hxg3".
		assertEquals("hxg3", Screens.nextStarted().getStringExtra("groupId"));
	}
}
