/*
 * Covers the chat features: logging in to the chat service, the messages tab with its conversation
 * list, and the chat screen with text, emoticons, voice, pictures, video, resending, the teacher
 * header, group chat, notifications and custom system messages. Incoming messages are pushed in
 * with EMChatManager.deliverMessage, and sent messages are read back from the EMConversation of
 * the peer or group id. List rows are checked by flattening their visible TextViews into bracketed
 * strings with texts(). setUp logs in with the first account and marks external storage mounted.
 * Many steps pass time or wait, because delivery, acks and list refreshes land after the call that
 * triggers them.
 */
package com.galravo.enjoystudy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.base.MyApplication;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.VoiceRecorder;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import unnamed.ChatHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Chat login, the messages tab, the chat screen and its messages, on the chat SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		Screens.freshServer();
		Screens.login("13800000001", "123456");
		// The voice and media features check external storage, and the voice test later removes it
		// to see the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The other side sends a text: the stand-in delivers it as the chat server would. */
	static EMMessage receive(String from, String text) {
		// createReceiveMessage marks the message as coming in from the peer rather than being
		// sent.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		EMChatManager.getInstance().deliverMessage(m);
		// Gives the app 10 ms to handle the delivery before the caller checks.
		Screens.passTime(10);
		return m;
	}

	/** The rows' texts, joined, one string per row. */
	static String row(ListView lv, int i) {
		// Builds a fresh row view from the adapter, so rows that are not on screen can be read
		// too.
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/**
	 * Walks the view tree depth first and writes the text of each visible TextView in brackets, in
	 * child order. Only the TextView's own visibility is checked, so one inside a hidden parent
	 * still counts, and Buttons and EditTexts count because they are TextViews. Leaves that are
	 * not TextViews add nothing, and the tests match the result with startsWith, endsWith or
	 * contains, e.g. a row ending in [老师][你好].
	 */
	static String texts(View v) {
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? "[" + ((TextView) v).getText() + "]" : "";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	static ChatActivity teacherChat() {
		// TeacherDetailActivity: IntentNavigator.openChat(this, teacherId + "", teacherName, 1)
		Bundle b = new Bundle();
		b.putString("userId", "1");
		b.putString("username", "王老师");
		b.putInt("userType", 1);
		// userType 1 marks the peer as a teacher, which is what makes the teacher header appear in
		// teacherHeaderAndPeerPage.
		return Screens.start(ChatActivity.class, new Intent().putExtras(b));
	}

	static ListView list(Activity a) {
		// The chat screen's message list.
		return (ListView) a.findViewById(R.id.list);
	}

	@Test
	public void chatLogsInAfterTheAppLoginWithTheBuiltInConversations() {
		// Logging in to the app in setUp also logged in to chat, under the app user id 10001.
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertEquals("10001", MyApplication.getInstance().getUsername());
		// Conversations 1000, 1001 and 1002 exist from the start, each holding one message that
		// has already been read.
		for (String id : new String[] {"1000", "1001", "1002"}) {
			EMConversation c = EMChatManager.getInstance().getAllConversations().get(id);
			assertEquals(1, c.getMsgCount());
			assertEquals(0, c.getUnreadMsgCount());
		}
		// the chat screen logs in again when the chat session is gone
		EMChatManager.getInstance().logout();
		ChatActivity a = teacherChat();
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertFalse(a.isFinishing());
		// without a network it does not try
		EMChatManager.getInstance().logout();
		// With no active network, the login attempt shows a toast and does not log in.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChatHelper.loginChatIfNeeded(a);
		assertEquals("亲，网络不给力", Screens.toast());
		assertFalse(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void messagesTabListsConversationsNewestFirstAndCountsUnread() {
		MainFrameTabActivity a = messagesTab();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Waits for the conversation list to load before any message arrives.
		Screens.waitUntil(() -> texts(lv).contains("系统消息"));
		receive("1", "你好");
		// The new peer's row appears at position 1.
		Screens.waitUntil(() -> row(lv, 1).contains("王老师"));
		// The row starts with its unread count and ends with the peer label and the last text.
		assertTrue(row(lv, 1), row(lv, 1).startsWith("[1]"));
		assertTrue(row(lv, 1), row(lv, 1).endsWith("[老师][你好]"));
		assertEquals("1", Screens.text(a, R.id.main_tab_newsRoundTxt));
		// pulled down, the list logs in to chat again when the session was lost
		EMChatManager.getInstance().logout();
		// The list is scrolled to the top and then dragged 800 pixels down with a down, move, up
		// sequence, which is the pull-down that retries the chat login.
		lv.scrollListBy(-500);
		Screens.passTime(50);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
		assertTrue(EMChat.getInstance().isLoggedIn());
		// a group's row takes the group's name; an unknown peer's fetch is refused
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("hello"));
		m.setChatType(EMMessage.ChatType.GroupChat);
		m.setFrom("10002");
		m.setTo("hxg2");
		EMChatManager.getInstance().deliverMessage(m);
		Screens.waitUntil(() -> row(lv, 1).contains("英语角"));
		receive("99999", "?");
		// A message from an unknown peer makes the app look up the contact, and the server
		// refuses.
		Screens.waitUntil(() -> "联系人不存在".equals(Screens.toast()));
		// The badge counts one unread from peer 1, one from the group and one from 99999: 1 + 1 +
		// 1 = 3.
		assertEquals("3", Screens.text(a, R.id.main_tab_newsRoundTxt));
	}

	static MainFrameTabActivity messagesTab() {
		// Starts the main frame without an intent and switches to its second tab, which holds the
		// conversation list.
		MainFrameTabActivity a = Screens.start(MainFrameTabActivity.class, null);
		Screens.click(a, R.id.tabitem2);
		return a;
	}

	static int rowOf(ListView lv, String text) {
		// Returns the first position whose flattened row contains the text, or fails showing the
		// text of the whole list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (row(lv, i).contains(text)) return i;
		throw new AssertionError(text + " not in " + texts(lv));
	}

	@Test
	public void openingAConversationFromTheListAndNotWithYourself() {
		MainFrameTabActivity a = messagesTab();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		receive("1", "你好");
		// 10001 is the logged-in user's own id, so this makes a conversation with oneself.
		receive("10001", "自己");
		Screens.waitUntil(() -> texts(lv).contains("王老师") && texts(lv).contains("张小明"));
		int i = rowOf(lv, "王老师");
		// Clicks by position with no view; the id passed is the position as well.
		lv.performItemClick(null, i, i);
		Intent next = Screens.nextStarted();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("userId"));
		assertEquals("王老师", next.getStringExtra("username"));
		i = rowOf(lv, "张小明");
		lv.performItemClick(null, i, i);
		assertEquals("不能和自己聊天", Screens.toast());
		// Clicking one's own row only shows the toast and starts no screen.
		assertNull(Screens.nextStarted());
	}

	@Test
	public void longPressPinsUnpinsAndDeletes() {
		MainFrameTabActivity a = messagesTab();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		receive("1", "你好");
		Screens.waitUntil(() -> texts(lv).contains("系统消息") && row(lv, 1).contains("王老师"));
		contextItem(lv, rowOf(lv, "系统消息"), "置顶");
		// Once pinned, the system row is found at position 1, where the peer row was before.
		Screens.waitUntil(() -> row(lv, 1).contains("系统消息"));
		contextItem(lv, 1, "取消置顶");
		Screens.waitUntil(() -> row(lv, 1).contains("王老师"));
		// Deleting removes the row and also the chat manager's conversation for peer 1.
		contextItem(lv, 1, "删除");
		Screens.waitUntil(() -> !texts(lv).contains("王老师"));
		assertNull(EMChatManager.getInstance().getAllConversations().get("1"));
	}

	/** Long-presses a row and picks the context menu item with that title. */
	static void contextItem(ListView lv, int row, String title) {
		// Child views are indexed from the first visible position, so the position is shifted by
		// getFirstVisiblePosition; a row that is not laid out gives null here.
		lv.getChildAt(row - lv.getFirstVisiblePosition()).performLongClick();
		Screens.passTime(10);
		// The long press opens an AlertDialog, and each of its list items is flattened and
		// compared with the title in brackets.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView items = ((android.app.AlertDialog) d).getListView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (texts(items.getChildAt(i)).equals("[" + title + "]")) {
				items.performItemClick(items.getChildAt(i), i, i);
				Screens.passTime(10);
				return;
			}
		}
		throw new AssertionError(title + " not in " + texts(items));
	}

	@Test
	public void sendTextEmoticonsAcksAndAReply() {
		ChatActivity a = teacherChat();
		ListView lv = list(a);
		EMConversation c = EMChatManager.getInstance().getConversation("1");
		// Sending with an empty field adds no message.
		Screens.click(a, R.id.btn_send);
		assertEquals(0, c.getMsgCount());
		// a smiley and a deleted one
		Screens.click(a, R.id.iv_emoticons_normal);
		Screens.passTime(10);
		// The first page of the emoticon pager; each grid item puts an emoticon code into the
		// message field.
		GridView page = (GridView) ((ViewGroup) a.findViewById(R.id.vPager)).getChildAt(0)
				.findViewById(R.id.gridview);
		page.performItemClick(null, 0, 0);
		page.performItemClick(null, 1, 1);
		assertEquals("[ee_1][ee_2]", Screens.text(a, R.id.et_sendmessage));
		// Item 20 on the page deletes, and removes the last emoticon code as one unit.
		page.performItemClick(null, 20, 20);
		assertEquals("[ee_1]", Screens.text(a, R.id.et_sendmessage));
		Screens.type(a, R.id.et_sendmessage, "你好");
		Screens.click(a, R.id.btn_send);
		assertEquals("", Screens.text(a, R.id.et_sendmessage));
		Screens.waitUntil(() -> c.getMsgCount() == 1 && c.getLastMessage().status == EMMessage.Status.SUCCESS);
		Screens.passTime(10);
		// Once the send succeeds, the row shows delivered before the text.
		assertTrue(row(lv, 0), row(lv, 0).endsWith("[已送达][你好]"));
		// A read ack from the peer changes the row's status to read.
		EMChatManager.getInstance().deliverAck("1", c.getLastMessage().getMsgId());
		Screens.passTime(10);
		assertTrue(row(lv, 0), row(lv, 0).endsWith("[已读][你好]"));
		receive("1", "你好，有什么问题？");
		Screens.waitUntil(() -> lv.getChildCount() == 2 && row(lv, 1).endsWith("[你好，有什么问题？]"));
		// Getting a message sets RESULT_OK on the chat screen.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// scrolled to the top: the older messages (none here) are loaded
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.GONE, a.findViewById(R.id.pb_load_more).getVisibility());
		assertEquals(2, lv.getAdapter().getCount());
	}

	static void touch(View v, int action, float y) {
		// One touch event at x 10; a negative y lies above the view, which the voice button reads
		// as sliding away.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void holdToSendAVoiceMessage() throws Exception {
		ChatActivity a = teacherChat();
		EMConversation c = EMChatManager.getInstance().getConversation("1");
		// Voice mode shows the hold-to-speak button in place of the text field.
		a.setModeVoice(a.findViewById(R.id.btn_set_mode_voice));
		View speak = a.findViewById(R.id.btn_press_to_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.edittext_layout).getVisibility());
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.recording_container).getVisibility());
		speakInto(a);
		// Held for 2500 ms, the message is shown as 2" long.
		Screens.passTime(2500);
		touch(speak, MotionEvent.ACTION_UP, 10);
		Screens.waitUntil(() -> c.getMsgCount() == 1 && c.getLastMessage().getType() == EMMessage.Type.VOICE);
		Screens.passTime(10);
		assertTrue(row(list(a), 0).contains("[2\"]"));
		// too short, nothing heard, slid away: nothing is sent
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		speakInto(a);
		// Releasing straight after pressing is too short and sends nothing.
		touch(speak, MotionEvent.ACTION_UP, 10);
		assertEquals("录音时间太短", Screens.toast());
		// A second passes before the next press.
		Screens.passTime(1000);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		// Nothing was written to the recording, so the app refuses with a toast saying it has no
		// permission to record.
		touch(speak, MotionEvent.ACTION_UP, 10);
		assertEquals("无录音权限", Screens.toast());
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		// Sliding above the button switches the hint to release-to-cancel.
		touch(speak, MotionEvent.ACTION_MOVE, -50);
		assertEquals(a.getString(R.string.release_to_cancel), Screens.text(a, R.id.recording_hint));
		speakInto(a);
		Screens.passTime(2500);
		// Releasing there cancels the recording, so the count stays at 1.
		touch(speak, MotionEvent.ACTION_UP, -50);
		assertEquals(1, c.getMsgCount());
		// With storage removed, the press itself is refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		assertEquals("发送语音需要sdcard支持！", Screens.toast());
		a.setModeKeyboard(a.findViewById(R.id.btn_set_mode_keyboard));
		assertEquals(View.GONE, speak.getVisibility());
	}

	/** Plays the microphone: the file being recorded gets sound. */
	static void speakInto(ChatActivity a) throws Exception {
		// Reads the screen's private voiceRecorder field by reflection to find the file being
		// recorded, then writes a few bytes into it so the recording is not empty.
		Field f = ChatActivity.class.getDeclaredField("voiceRecorder");
		f.setAccessible(true);
		String path = ((VoiceRecorder) f.get(a)).getVoiceFilePath();
		Files.write(new File(path).toPath(), new byte[] {35, 33, 65, 77, 82, 10});
	}

	static File picture(String name) throws Exception {
		// Writes an 8×8 PNG into the app's cache directory; the file name's extension has no
		// effect on its contents, so v.mp4 holds PNG bytes too.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void sendPicturesFromTheGalleryAndTheCamera() throws Exception {
		// Registers the Media provider under the MediaStore authority before the chat screen uses
		// it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ChatActivity a = teacherChat();
		EMConversation c = EMChatManager.getInstance().getConversation("1");
		Screens.click(a, R.id.btn_picture);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A picked file that does not exist gives a toast and no message.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nope.png"))));
		assertEquals("找不到图片", Screens.toast());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("p.png"))));
		Screens.waitUntil(() -> c.getMsgCount() == 1 && c.getLastMessage().status == EMMessage.Status.SUCCESS);
		Screens.click(a, R.id.btn_take_picture);
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		// The camera intent names where it wants the photo written; the test copies a picture
		// there and returns a null result intent, as a camera writing to EXTRA_OUTPUT does.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture("q.png").toPath(), new File(out.getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		Screens.waitUntil(() -> c.getMsgCount() == 2 && c.getLastMessage().status == EMMessage.Status.SUCCESS);
		// The image message is sent from that same output path.
		assertEquals(out.getPath(), ((ImageMessageBody) c.getLastMessage().getBody()).getLocalUrl());
		// no chat session: the pickers are not opened
		EMChatManager.getInstance().logout();
		// Logs out of chat and clears the app username, so the video button cannot open its
		// picker; by the end the chat login has been made again.
		MyApplication.getInstance().setUsername("");
		Screens.click(a, R.id.btn_video);
		assertEquals("与服务器连接失败，请稍后再试", Screens.toast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	/** The device's media store: its one video, and the scan of a new file (it keeps the file's uri). */
	public static class Media extends ContentProvider {
		/**
		 * The single file query reports; set before the provider is registered.
		 */
		static String path;

		/**
		 * Whatever method is called, returns the named file's own uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Builds a cursor on the requested projection and adds one row of the path and 3000;
			// MatrixCursor rejects the row unless that projection has exactly two columns.
			MatrixCursor m = new MatrixCursor(p);
			m.addRow(new Object[] {path, 3000});
			return m;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void sendAVideoPickedFromTheDevice() throws Exception {
		// The path must be set before the provider is registered and queried.
		Media.path = picture("v.mp4").getPath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ChatActivity a = teacherChat();
		EMConversation c = EMChatManager.getInstance().getConversation("1");
		Screens.click(a, R.id.btn_video);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The video picker is started with request code 23.
		assertEquals(23, pick.requestCode);
		// The picker is started by hand with no intent, and its grid shows the provider's one row.
		ImageGridActivity g = Screens.start(ImageGridActivity.class, null);
		GridView grid = (GridView) g.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(g.isFinishing());
		// Passes the picker's result code and intent back to the chat screen.
		shadowOf(a).receiveResult(pick.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		Screens.waitUntil(() -> c.getMsgCount() == 1 && c.getLastMessage().status == EMMessage.Status.SUCCESS);
		VideoMessageBody v = (VideoMessageBody) c.getLastMessage().getBody();
		assertEquals(Media.path, v.getLocalUrl());
		// The 3000 from the provider becomes a length of 3.
		assertEquals(3, v.getLength());
		assertTrue(new File(v.getLocalThumb()).exists());
	}

	@Test
	public void resendAFailedMessageAndClearTheHistory() {
		ChatActivity a = teacherChat();
		EMConversation c = EMChatManager.getInstance().getConversation("1");
		// Logged out of chat, the next send fails.
		EMChatManager.getInstance().logout();
		Screens.type(a, R.id.et_sendmessage, "在吗");
		Screens.click(a, R.id.btn_send);
		Screens.waitUntil(() -> c.getLastMessage().status == EMMessage.Status.FAIL);
		Screens.passTime(10);
		View status = list(a).getChildAt(0).findViewById(R.id.msg_status);
		assertEquals(View.VISIBLE, status.getVisibility());
		// Logs back in before retrying, so the resend can succeed.
		chatLogin(a);
		status.performClick();
		IntentForResult confirm = shadowOf(a).getNextStartedActivityForResult();
		// The confirm screen is the AlertDialog activity from this package, not
		// android.app.AlertDialog.
		assertEquals(AlertDialog.class.getName(), confirm.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(confirm.intent, confirmed(confirm.intent), null);
		Screens.waitUntil(() -> c.getLastMessage().status == EMMessage.Status.SUCCESS);
		// clear history, confirmed
		a.emptyHistory(null);
		confirm = shadowOf(a).getNextStartedActivityForResult();
		// Clearing history asks first, with this message in the msg extra.
		assertEquals("是否清空所有聊天记录", confirm.intent.getStringExtra("msg"));
		shadowOf(a).receiveResult(confirm.intent, confirmed(confirm.intent), null);
		// Once confirmed, the conversation and the list are both empty.
		assertEquals(0, c.getMsgCount());
		assertEquals(0, list(a).getAdapter().getCount());
	}

	static void chatLogin(ChatActivity a) {
		ChatHelper.loginChatIfNeeded(a);
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	/** Shows the confirm screen and presses its OK button; returns the result it gives. */
	static int confirmed(Intent i) {
		// Copies the request's extras into a new intent, because the confirm screen reads them,
		// such as msg.
		AlertDialog d = Screens.start(AlertDialog.class, new Intent().putExtras(i.getExtras()));
		Screens.click(d, R.id.okBtn);
		assertTrue(d.isFinishing());
		return shadowOf(d).getResultCode();
	}

	@Test
	public void teacherHeaderAndPeerPage() {
		ChatActivity a = teacherChat();
		assertEquals("王老师", Screens.text(a, R.id.naviTitle));
		Screens.waitUntil(() -> a.findViewById(R.id.headerTeacher).getVisibility() == View.VISIBLE);
		// The header shows a count of 3 related courses, read from the server.
		assertEquals("相关课程(3)", Screens.text(a, R.id.tvRelationNum));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llFlag).getVisibility());
		Screens.click(a, R.id.rightBtn);
		Intent next = Screens.nextStarted();
		assertEquals("ContactsDetailActivity", cls(next));
		// The peer page gets contactId as the long 1, while the chat itself holds the userId "1"
		// as a String.
		assertEquals(1L, next.getLongExtra("contactId", 0));
		Screens.click(a, R.id.btn_send_flag);
		assertEquals("SilkFlagActivity", cls(Screens.nextStarted()));
		Screens.click(a, R.id.btn_recommend_realy);
		assertEquals("MyTeacherRecommendActivity", cls(Screens.nextStarted()));
		Screens.click(a, R.id.llCourseRelation);
		// The related-courses link passes teacherId as the String "1".
		assertEquals("1", Screens.nextStarted().getStringExtra("teacherId"));
		Screens.click(a, R.id.llCell);
		// The call row opens a tel: uri with the teacher's number.
		assertEquals("tel:13900000001", Screens.nextStarted().getDataString());
		// back closes the open panel first, then the chat
		a.more(null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.more).getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// A chat closed by back returns RESULT_FIRST_USER.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
	}

	@Test
	public void groupChat() throws Exception {
		// MyGroupListActivity: IntentNavigator.openHxGroupChat(this, "" + gvo.groupId, gvo.hxGroupID)
		Intent i = new Intent().putExtra("chatType", 2).putExtra("groupId", "2").putExtra("hxGroupID", "hxg2");
		ChatActivity a = Screens.start(ChatActivity.class, i);
		Screens.waitUntil(() -> "英语角".equals(Screens.text(a, R.id.naviTitle)));
		Screens.type(a, R.id.et_sendmessage, "大家好");
		Screens.click(a, R.id.btn_send);
		// The group's conversation is keyed by the chat service's group id.
		EMConversation c = EMChatManager.getInstance().getConversation("hxg2");
		Screens.waitUntil(() -> c.getMsgCount() == 1 && c.getLastMessage().status == EMMessage.Status.SUCCESS);
		assertEquals(EMMessage.ChatType.GroupChat, c.getLastMessage().getChatType());
		assertTrue(c.isGroup());
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("hello"));
		m.setChatType(EMMessage.ChatType.GroupChat);
		m.setFrom("10002");
		m.setTo("hxg2");
		EMChatManager.getInstance().deliverMessage(m);
		Screens.waitUntil(() -> list(a).getChildCount() == 2);
		// The regex removes a leading bracket containing a colon, such as a time, and leaves the
		// sender name and the text.
		assertEquals("[李小红][hello]", row(list(a), 1).replaceAll("^\\[[^\\]]*:[^\\]]*\\]", ""));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fires the notification's pending intent, which must reopen this group's chat.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Screens.passTime(10);
		Intent next = Screens.nextStarted();
		assertEquals("hxg2", next.getStringExtra("hxGroupID"));
		assertEquals(2, next.getIntExtra("chatType", 0));
		Screens.click(a, R.id.rightBtn);
		next = Screens.nextStarted();
		assertEquals("GroupDetailActivity", cls(next));
		assertEquals("hxg2", next.getStringExtra("groupId"));
		// Renames the group on the server; the update_group_info broadcast makes the screen load
		// the name again.
		Screens.server().state().find("groups", "groupID", 2).put("groupName", "英语角2");
		a.sendBroadcast(new Intent("update_group_info"));
		Screens.waitUntil(() -> "英语角2".equals(Screens.text(a, R.id.naviTitle)));
		// Exit broadcasts carry the group id as a long under the key groudId, and only id 2, this
		// chat's group, closes the screen.
		a.sendBroadcast(new Intent("action_exitgroup").putExtra("groudId", 3L));
		Screens.passTime(10);
		assertFalse(a.isFinishing());
		a.sendBroadcast(new Intent("action_exitgroup").putExtra("groudId", 2L));
		Screens.passTime(10);
		assertTrue(a.isFinishing());
	}

	@Test
	public void notificationOfANewMessageOpensItsChat() throws Exception {
		receive("1", "你好");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("疯狂老师", shadowOf(n).getContentTitle());
		// The text counts peers and messages: one peer sent one message.
		assertEquals("1个好友，发来了1条消息", shadowOf(n).getContentText());
		n.contentIntent.send();
		Screens.passTime(10);
		Intent next = Screens.nextStarted();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("userId"));
		// The chat opened from the notification carries chatType 5.
		assertEquals(5, next.getIntExtra("chatType", 0));
	}

	static EMMessage custom(String type, String dataId) throws Exception {
		// A message from account 1000 whose data attribute holds a JSON notice: a title, type 3,
		// and an actionData naming the target kind and its id. The text body is empty.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(""));
		m.setFrom("1000");
		m.setAttribute("data", new JSONObject().put("title", "通知" + type).put("type", 3)
				.put("actionData", new JSONObject().put("type", type).put("dataId", dataId)).toString());
		EMChatManager.getInstance().deliverMessage(m);
		return m;
	}

	@Test
	public void customMessagesOpenTheirScreens() throws Exception {
		// Each case gives a kind, a data id and the simple name of the screen it should open; t99
		// has no screen.
		String[][] cases = {{"t24", "5001", "CourseCommentActivity"}, {"t11", "1001", "BillDetailActivity"},
				{"t31", "1", "ClassCourseDetailActivity"}, {"t40", "1", "ContactsDetailActivity"},
				{"t41", "9001", "HoneyDetailActivity"}, {"t50", "1", "GroupRequestActivity"}, {"t51", "hxg4", "ChatActivity"},
				{"t99", "1", null}};
		for (String[] k : cases) custom(k[0], k[1]);
		// the chat with the system account, opened from the messages list (IntentNavigator.openConversation)
		Intent i = new Intent().putExtra("userId", "1000").putExtra("username", "系统消息").putExtra("userType", -1);
		ChatActivity a = Screens.start(ChatActivity.class, i);
		ListView lv = list(a);
		for (int k = 0; k < cases.length; k++) {
			// Position k + 1, because position 0 holds the one message conversation 1000 had from
			// the start.
			View row = lv.getAdapter().getView(k + 1, null, lv);
			assertTrue(texts(row), texts(row).contains("[通知" + cases[k][0] + "]"));
			row.performClick();
			Intent next = Screens.nextStarted();
			// An unknown kind starts nothing and shows a toast asking for an upgrade.
			if (cases[k][2] == null) {
				assertNull(next);
				assertEquals("未知消息类型，请升级版本！", Screens.toast());
			} else {
				assertEquals(cases[k][2], cls(next));
			}
		}
	}

	/** The simple name of the screen an intent starts. */
	static String cls(Intent i) {
		// Removes everything up to the last dot of the component's class name.
		return i.getComponent().getClassName().replaceAll(".*\\.", "");
	}
}
