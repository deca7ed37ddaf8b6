/*
 * These Robolectric tests drive the group screens against a stub server that is reset before each
 * test, then check both what the screens show and the server's stored rows. Each test logs in,
 * starts activities through the Screens helpers, and polls with waitUntil because loads and
 * submits finish asynchronously. Results are asserted through started intents, toasts and the
 * groups, groupMembers and groupApplies tables. The private helpers share two flows: the two-step
 * contact pick (friend type, then contact list) and the member grid of the group page. The empty
 * while loops drain queued start intents, so the next nextStarted() returns only the intent the
 * following step opens.
 */
package com.galravo.enjoystudy.contacts;

import static com.galravo.enjoystudy.contacts.ContactsTest.contact;
import static com.galravo.enjoystudy.contacts.ContactsTest.rows;
import static com.galravo.enjoystudy.contacts.ContactsTest.started;
import static com.galravo.enjoystudy.contacts.ContactsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.message.ContactsSearchActivity;
import com.galravo.enjoystudy.activity.message.CreateGroupchatActivity;
import com.galravo.enjoystudy.activity.message.EditGroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupRequestActivity;
import com.galravo.enjoystudy.activity.message.MyGroupListActivity;
import com.galravo.enjoystudy.activity.message.NewChatEntryActivity;
import com.galravo.enjoystudy.activity.message.SelectContactsActivity;
import com.galravo.enjoystudy.activity.message.SelectFriendTypeActivity;
import com.galravo.enjoystudy.vo.GroupVO;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubserver.State;

/** My groups, creating a group, the group's page and the join requests. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * Server state for the current test; the helpers and assertions read its tables directly
	 * rather than through the app.
	 */
	private State st;

	@Before
	public void setUp() {
		// JUnit runs this before every test, so each test reads state from a newly created server.
		st = Screens.freshServer().state();
	}

	private boolean isMember(long groupID, long userID) {
		// Scans the group's membership rows for the user; optLong gives 0 when userID is absent,
		// so such a row never matches a real user id.
		return st.where("groupMembers", "groupID", groupID).stream().anyMatch(m -> m.optLong("userID") == userID);
	}

	private static GroupDetailActivity groupPage(String hxId) {
		// The "groupId" extra carries the chat-side group id (such as "hxg2"), not the numeric id.
		// The name view fills only after the async load, so the wait ensures later assertions see
		// loaded data.
		GroupDetailActivity g = Screens.start(GroupDetailActivity.class, new Intent().putExtra("groupId", hxId));
		Screens.waitUntil(() -> Screens.text(g, R.id.tv_groupName).length() > 0);
		return g;
	}

	/** The member grid's cell at position, as the grid shows it (its taps are bound on it). */
	private static View cell(GroupDetailActivity g, int position) {
		// getView with a null convertView builds a fresh cell with its click listeners bound,
		// which the tests can click even though the cell is not attached to the grid.
		GridView grid = (GridView) g.findViewById(R.id.gv_group_headerImage);
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * In the owner's view the count includes the members plus two trailing action cells (add, then
	 * remove): three members give 5, which is why the add cell is cells - 2 and the remove cell
	 * cells - 1.
	 */
	private static int cells(GroupDetailActivity g) {
		return ((GridView) g.findViewById(R.id.gv_group_headerImage)).getAdapter().getCount();
	}

	/** Picks contacts of a type on the pick screens, as SelectFriendType and SelectContacts show them. */
	private static SelectContactsActivity pickScreen(boolean fans) {
		Intent typeIntent = Screens.nextStarted();
		// The regex strips everything up to the last dot, because getShortClassName may still hold
		// a package part relative to the app package.
		assertEquals("SelectFriendTypeActivity", typeIntent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		SelectFriendTypeActivity t = Screens.start(SelectFriendTypeActivity.class, typeIntent);
		// Waits for the fan count to load before choosing a list, since tapping earlier could act
		// on an unloaded screen.
		Screens.waitUntil(() -> Screens.text(t, R.id.tv_fans).equals("我的粉丝 ( 2 )"));
		// true opens the fans list, false the followed list; either choice finishes the type
		// screen and starts the contact list, which is the next started intent read below.
		if (fans) t.onFansClick(null); else t.onAttentationClick(null);
		assertTrue(t.isFinishing());
		SelectContactsActivity s = Screens.start(SelectContactsActivity.class, Screens.nextStarted());
		ListView lv = (ListView) s.findViewById(R.id.lv);
		// Rows arrive asynchronously, so picking waits until the list holds at least one.
		Screens.waitUntil(() -> lv.getCount() > 0);
		return s;
	}

	/** Taps a contact's check box on the pick screen. */
	private static void pick(SelectContactsActivity s, String name) {
		ListView lv = (ListView) s.findViewById(R.id.lv);
		for (int i = 0; i < lv.getCount(); i++) {
			// Matches rows by their data item with the shared contact predicate, not by position,
			// so the order of the list does not matter.
			if (contact(name).test(lv.getItemAtPosition(i))) {
				View row = lv.getAdapter().getView(i, null, lv);
				// The check toggle is bound on rl_item, not on the row itself, so the click goes
				// there.
				row.findViewById(R.id.rl_item).performClick();
				return;
			}
		}
		// A missing contact fails the test here instead of letting the caller continue with
		// nothing picked.
		throw new AssertionError("no " + name);
	}

	@Test
	public void myGroupsOpenTheirChatAndReloadWhenOneIsLeft() {
		Screens.login("13800000001", "123456");
		NewChatEntryActivity entry = Screens.start(NewChatEntryActivity.class, null);
		// The entry screen stays open so the test can later see its group count drop from 2 to 1
		// without reopening it.
		Screens.waitUntil(() -> Screens.text(entry, R.id.tvSelectGroup).equals("选择一个群聊（2）"));
		MyGroupListActivity a = Screens.start(MyGroupListActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		Screens.waitUntil(() -> rows(lv) == 2);
		while (Screens.nextStarted() != null) ;
		// Tapping a group row opens its chat: chatType 2, with both the chat-side id and the
		// numeric id as extras.
		tapRow(lv, o -> o instanceof GroupVO && "英语角".equals(((GroupVO) o).groupName));
		Intent chat = Screens.nextStarted();
		assertEquals(2, chat.getIntExtra("chatType", -1));
		assertEquals("hxg2", chat.getStringExtra("hxGroupID"));
		assertEquals("2", chat.getStringExtra("groupId"));

		GroupDetailActivity g = groupPage("hxg2");
		assertEquals("退出群聊", Screens.text(g, R.id.tv_exitoradd));
		// A member's bottom button leaves the group; the still-open group list must reload by
		// itself to one row.
		g.onExitClick(null);
		Screens.waitUntil(() -> rows(lv) == 1);
		assertTrue(g.isFinishing());
		assertFalse(isMember(2, 10001));
		// One group remains, so the list's empty view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		Screens.waitUntil(() -> Screens.text(entry, R.id.tvSelectGroup).equals("选择一个群聊（1）"));
	}

	@Test
	public void createAGroupWithHeadPictureMembersAndApprovalOff() throws Exception {
		Screens.login("13800000001", "123456");
		CreateGroupchatActivity c = Screens.start(CreateGroupchatActivity.class, null);
		// Submitting with no name is refused with a toast before anything is sent.
		c.onRightNaviBtnClick(null);
		assertEquals("请输入群名称", Screens.toast());

		// head picture: the gallery, then the crop screen, then the upload
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		// A real 40x30 PNG is written so the gallery result points at a file the crop step can
		// decode.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		c.onSelectGroupHeadClick(null);
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_layout);
		// Child 1 of the choice dialog is the gallery entry, confirmed by the ACTION_PICK intent
		// checked next.
		items.getChildAt(1).performClick();
		ShadowActivity sc = shadowOf(c);
		ShadowActivity.IntentForResult pickIntent = sc.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickIntent.intent.getAction());
		// Feeding the file URI back as the pick result makes the screen start the crop screen for
		// a result.
		sc.receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult cropIntent = sc.getNextStartedActivityForResult();
		Activity crop = Screens.start(com.galravo.enjoystudy.activity.CropViewActivity.class, cropIntent.intent);
		((com.galravo.enjoystudy.base.BaseActivity) crop).onRightNaviBtnClick(null);
		// The crop screen's own result code and intent are forwarded unchanged, as the system
		// would on return.
		sc.receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		java.lang.reflect.Field head = CreateGroupchatActivity.class.getDeclaredField("groupHeadPic");
		head.setAccessible(true);
		// groupHeadPic is private and becomes non-empty only after the upload answers, so it is
		// polled by reflection; a reflection failure becomes a test failure.
		Screens.waitUntil(() -> {
			try {
				return ((String) head.get(c)).length() > 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});

		Screens.type(c, R.id.et_groupName, "周末学习小组");
		Screens.type(c, R.id.et_groupDesc, "一起写作业");
		assertEquals("还可以输入45字", Screens.text(c, R.id.tv_textlength));
		// One tap on the toggle; the created row later has isApproval 0.
		Screens.click(c, R.id.iv_toggle);
		while (Screens.nextStarted() != null) ;
		c.onSelectMemberClick(null);
		SelectContactsActivity s = pickScreen(true);
		pick(s, "");
		// One fan picked gives a count of 1; the search below adds a second contact.
		assertEquals("完成 ( 1 )", Screens.text(s, R.id.rightBtnText));
		Screens.click(s, R.id.rl_search);
		Intent search = shadowOf(s).getNextStartedActivityForResult().intent;
		// The search screen is opened for a result with from_type 1.
		assertEquals(1, search.getIntExtra("from_type", 0));
		ContactsSearchActivity f = Screens.start(ContactsSearchActivity.class, search);
		Screens.type(f, R.id.et_search, "李");
		Screens.click(f, R.id.btnSearch);
		tapRow((ListView) f.findViewById(R.id.listview), contact("李小红"));
		// Tapping a search hit finishes the search with result code 2, which is passed back to the
		// pick screen so its count becomes 2.
		assertEquals(2, shadowOf(f).getResultCode());
		shadowOf(s).receiveResult(search, 2, shadowOf(f).getResultIntent());
		assertEquals("完成( 2 )", Screens.text(s, R.id.rightBtnText));
		s.onRightNaviBtnClick(null);
		// Finishing the pick returns to the create screen, which shows the two chosen members.
		Screens.waitUntil(() -> Screens.text(c, R.id.tv_groupPeopleNumber).equals("已选择2人"));

		while (Screens.nextStarted() != null) ;
		c.onRightNaviBtnClick(null);
		// Submitting creates the group and closes the screen; the row is then looked up by its
		// name.
		Screens.waitUntil(c::isFinishing);
		JSONObject g = st.find("groups", "groupName", "周末学习小组");
		assertEquals("一起写作业", g.optString("description"));
		assertEquals(0, g.optInt("isApproval"));
		// The uploaded head picture is stored as a URL on the stub server.
		assertTrue(g.optString("groupHeadPic").startsWith("http://127.0.0.1:18080/"));
		assertTrue(isMember(g.optLong("groupID"), 10002));
		assertTrue(isMember(g.optLong("groupID"), 10003));
		Intent chat = Screens.nextStarted();
		// After creation the new group's chat opens with the chat-side id the server stored.
		assertEquals(g.optString("hxGroupid"), chat.getStringExtra("hxGroupID"));
	}

	@Test
	public void aNonMemberAppliesWithAReasonWhenApprovalIsOn() {
		Screens.login("13800000001", "123456");
		GroupDetailActivity g = groupPage("hxg3");
		// Group 3 has approval on, so a non-member sees the apply label; privacy shows, share
		// stays hidden and the member count has no limit suffix.
		assertEquals("申请加入", Screens.text(g, R.id.tv_exitoradd));
		assertEquals(View.VISIBLE, g.findViewById(R.id.tv_privacy).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.tv_share).getVisibility());
		assertEquals("2人", Screens.text(g, R.id.tv_people));
		g.onExitClick(null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.layout_dialog_apply_sure).performClick();
		// An empty reason is refused in the dialog with a toast and nothing is sent.
		assertEquals("请输入申请理由", Screens.toast());
		((TextView) d.findViewById(R.id.layout_dialog_apply_edt)).setText("想学物理");
		d.findViewById(R.id.layout_dialog_apply_sure).performClick();
		Screens.waitUntil(() -> "申请已发送，请等待群主审核".equals(Screens.toast()));
		// The application is stored with its reason, but membership waits for the owner.
		assertEquals("想学物理", st.where("groupApplies", "groupID", 3).get(0).optString("applyReson"));
		assertFalse(isMember(3, 10001));
	}

	@Test
	public void aNonMemberJoinsAtOnceWhenApprovalIsOffAndTheChatOpens() {
		// A different user, who is not a member of group 2, where approval is off.
		Screens.login("13800000003", "qwe789");
		GroupDetailActivity g = groupPage("hxg2");
		assertEquals("立即加入", Screens.text(g, R.id.tv_exitoradd));
		assertEquals(View.GONE, g.findViewById(R.id.tv_privacy).getVisibility());
		while (Screens.nextStarted() != null) ;
		// With approval off the button joins at once, closes the page and opens the group chat.
		g.onExitClick(null);
		Screens.waitUntil(g::isFinishing);
		assertEquals("加入成功", Screens.toast());
		assertTrue(isMember(2, 10003));
		assertEquals("hxg2", Screens.nextStarted().getStringExtra("hxGroupID"));
	}

	@Test
	public void theOwnerRenamesEditsTheIntroAddsAndRemovesMembers() {
		Screens.login("13800000001", "123456");
		GroupDetailActivity g = groupPage("hxg1");
		// The owner sees the member count with its limit, no exit button and the rename icon.
		assertEquals("2人/上限200人", Screens.text(g, R.id.tv_people));
		assertEquals(View.GONE, g.findViewById(R.id.tv_exitoradd).getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.iv_groupname).getVisibility());

		// rename
		g.onRenameClick(null);
		ShadowActivity.IntentForResult edit = shadowOf(g).getNextStartedActivityForResult();
		EditGroupDetailActivity e = Screens.start(EditGroupDetailActivity.class, edit.intent);
		assertEquals("初一数学讨论组", Screens.text(e, R.id.et_content));
		// The seven-character name leaves 13, consistent with a 20-character limit; the
		// 21-character string below leaves 0.
		assertEquals("还可以输入13字", Screens.text(e, R.id.tvContentCount));
		Screens.type(e, R.id.et_content, " ");
		e.onRightNaviBtnClick(null);
		// A name of only a space is refused with the same toast as an empty one.
		assertEquals("请输入群名称", Screens.toast());
		Screens.type(e, R.id.et_content, "一二三四五六七八九十一二三四五六七八九十多");
		assertEquals("还可以输入0字", Screens.text(e, R.id.tvContentCount));
		Screens.type(e, R.id.et_content, "初一数学互助组");
		e.onRightNaviBtnClick(null);
		Screens.waitUntil(e::isFinishing);
		// The server holds the new name before the result is forwarded; the page then shows it
		// from the returned intent.
		assertEquals("初一数学互助组", st.find("groups", "groupID", 1).optString("groupName"));
		shadowOf(g).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("初一数学互助组", Screens.text(g, R.id.tv_groupName));

		// intro
		g.onInputIntroClick(null);
		edit = shadowOf(g).getNextStartedActivityForResult();
		EditGroupDetailActivity e2 = Screens.start(EditGroupDetailActivity.class, edit.intent);
		Screens.type(e2, R.id.et_content, "");
		e2.onRightNaviBtnClick(null);
		// An empty intro is refused with its own toast.
		assertEquals("请输入群简介", Screens.toast());
		Screens.type(e2, R.id.et_content, "每周一道压轴题");
		e2.onRightNaviBtnClick(null);
		Screens.waitUntil(e2::isFinishing);
		shadowOf(g).receiveResult(edit.intent, shadowOf(e2).getResultCode(), shadowOf(e2).getResultIntent());
		assertEquals("每周一道压轴题", Screens.text(g, R.id.tv_intro));
		assertEquals("每周一道压轴题", st.find("groups", "groupID", 1).optString("description"));

		// add a fan through the pick screens
		while (Screens.nextStarted() != null) ;
		// The add cell is second to last; it reuses the fans pick flow.
		cell(g, cells(g) - 2).findViewById(R.id.iv_icon).performClick();
		SelectContactsActivity s = pickScreen(true);
		pick(s, "李小红");
		s.onRightNaviBtnClick(null);
		// The grid reaching 5 cells means three members plus the two action cells.
		Screens.waitUntil(() -> cells(g) == 5);
		assertTrue(isMember(1, 10002));

		// chat with a member; the own avatar does nothing
		cell(g, 0).findViewById(R.id.iv_icon).performClick();
		// Cell 0 is the logged-in user's own avatar, so tapping it starts nothing.
		assertNull(Screens.nextStarted());
		cell(g, 1).findViewById(R.id.iv_icon).performClick();
		assertEquals("10003", Screens.nextStarted().getStringExtra("userId"));

		// remove the new member
		cell(g, cells(g) - 1).findViewById(R.id.iv_icon).performClick();
		// The delete badge stays hidden on the own cell even in delete mode.
		assertEquals(View.GONE, cell(g, 0).findViewById(R.id.iv_delete).getVisibility());
		// The new member sits at index 2, after the two earlier members.
		View added = cell(g, 2);
		assertEquals("李小红", ((TextView) added.findViewById(R.id.tv_name)).getText().toString());
		added.findViewById(R.id.iv_delete).performClick();
		Screens.waitUntil(() -> cells(g) == 4);
		assertFalse(isMember(1, 10002));
	}

	@Test
	public void aMemberSharesTheGroupCardAndItLandsInTheChat() throws Exception {
		Screens.login("13800000001", "123456");
		GroupDetailActivity g = groupPage("hxg2");
		assertEquals(View.VISIBLE, g.findViewById(R.id.tv_share).getVisibility());
		while (Screens.nextStarted() != null) ;
		g.onShareCirdClick(null);
		// Sharing uses the followed list (fans false); picking a contact starts the chat directly,
		// with no confirm step.
		SelectContactsActivity s = pickScreen(false);
		pick(s, "李小红");
		Intent[] started = new Intent[1];
		// The start happens asynchronously, so the poll stores it in a one-element array, which a
		// lambda may write to.
		Screens.waitUntil(() -> (started[0] = Screens.nextStarted()) != null);
		Intent chat = started[0];
		assertEquals("10002", chat.getStringExtra("userId"));
		assertNotNull(chat.getSerializableExtra("groupCardVO"));
		// Starting the chat with the groupCardVO extra sends the card, which the conversation's
		// last message then holds.
		Screens.start(com.galravo.enjoystudy.chat.ChatActivity.class, chat);
		EMMessage card = EMChatManager.getInstance().getConversation("10002").getLastMessage();
		JSONObject data = new JSONObject(card.getStringAttribute("data"));
		assertEquals("英语角", data.optString("content"));
		// The card's JSON data carries the group name as content and the chat-side group id as
		// actionData.dataId.
		assertEquals("hxg2", data.optJSONObject("actionData").optString("dataId"));
	}

	@Test
	public void joinRequestsArePassedIgnoredAndCleared() throws Exception {
		// Two pending applications (status 0) are added besides applyID 1 from the stub's data:
		// applyID 2 for group 1 with an empty reason, and applyID 3 for group 2.
		st.insert("groupApplies", new JSONObject().put("applyID", 2).put("groupID", 1).put("userID", 10002)
				.put("applyReson", "").put("status", 0));
		st.insert("groupApplies", new JSONObject().put("applyID", 3).put("groupID", 2).put("userID", 10003)
				.put("applyReson", "我也想加入").put("status", 0));
		Screens.login("13800000001", "123456");
		GroupRequestActivity a = Screens.start(GroupRequestActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		// Adapter positions include header views, so rows are offset by the header count: first
		// shows applyID 2 and first + 1 shows applyID 1.
		int first = lv.getHeaderViewsCount();
		View row = lv.getAdapter().getView(first + 1, null, lv);
		assertEquals("想一起学数学", ((TextView) row.findViewById(R.id.tv_requestMsg)).getText().toString());
		// An empty reason is shown as a fallback word, not as blank text.
		assertEquals("无", ((TextView) lv.getAdapter().getView(first, null, lv).findViewById(R.id.tv_requestMsg)).getText().toString());

		row.findViewById(R.id.tv_pass).performClick();
		lv.getAdapter().getView(first, null, lv).findViewById(R.id.tv_ignore).performClick();
		// Ignoring while the pass is still in flight is refused with a toast, so the ignore has to
		// be repeated after the pass completes.
		assertEquals("正在处理上一次的请求,请稍候", Screens.toast());
		// Status 1 marks a passed application; passing also adds the applicant to group 1.
		Screens.waitUntil(() -> st.find("groupApplies", "applyID", 1).optInt("status") == 1);
		Screens.waitUntil(() -> "已通过".equals(((TextView) lv.getAdapter().getView(first + 1, null, lv)
				.findViewById(R.id.tv_result)).getText().toString()));
		assertTrue(isMember(1, 10002));

		lv.getAdapter().getView(first, null, lv).findViewById(R.id.tv_ignore).performClick();
		// Status 2 marks an ignored application.
		Screens.waitUntil(() -> st.find("groupApplies", "applyID", 2).optInt("status") == 2);
		Screens.waitUntil(() -> "已忽略".equals(((TextView) lv.getAdapter().getView(first, null, lv)
				.findViewById(R.id.tv_result)).getText().toString()));

		a.onRightNaviBtnClick(null);
		Screens.waitUntil(() -> rows(lv) == 0);
		// Clearing removes handled applyID 1, while applyID 3, which was never listed here, stays
		// on the server.
		assertNull(st.find("groupApplies", "applyID", 1));
		assertNotNull(st.find("groupApplies", "applyID", 3));
	}
}
