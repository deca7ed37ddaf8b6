/*
 * Robolectric tests of the mine tab and of the profile and settings screens it opens, each run
 * against the local server reset to its seed data. Helpers find the mine page inside the main
 * frame, hand a child screen's result back to its parent, write a small PNG for the photo picker
 * and drive the crop screen. Tests change server rows through me() and check that the screens, the
 * server row and the tab agree.
 */
package com.galravo.enjoystudy.account;

import static com.galravo.enjoystudy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChat;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.CropViewActivity;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.mine.DataSettingActivity;
import com.galravo.enjoystudy.activity.mine.FeedbackActivity;
import com.galravo.enjoystudy.activity.mine.SettingLocationAndSchoolActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.activity.mine.UpdateNameActivity;
import com.galravo.enjoystudy.vo.CityVO;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() {
		Screens.freshServer();
	}

	/**
	 * The seed student's row in the server's users table, read live, so a put on it changes what
	 * the server answers next.
	 */
	static JSONObject me() {
		return Screens.server().state().find("users", "userID", 10001);
	}

	/** The main frame on its mine tab, after the student's info has come. */
	public static View mineTab(MainFrameTabActivity main) {
		// Clicking tabitem4 puts its page into flContent. That page is found as the child holding
		// rl_data_setting, since flContent can have more than one child.
		Screens.click(main, R.id.tabitem4);
		ViewGroup content = (ViewGroup) main.findViewById(R.id.flContent);
		// The result is null when no child holds that row; if several do, the last one wins.
		View[] mine = new View[1];
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).findViewById(R.id.rl_data_setting) != null) mine[0] = content.getChildAt(i);
		}
		return mine[0];
	}

	/** Hands the child screen's result back to the parent that started it for a result. */
	static void result(Activity parent, IntentForResult request, Activity child) {
		// The child's result code and result intent reach the parent as if the request intent had
		// been answered, which runs the parent's result handling.
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static File picture(File f) throws Exception {
		// Writes a blank 80x60 ARGB bitmap as a full-quality PNG, so the picker can return a real
		// image file.
		FileOutputStream out = new FileOutputStream(f);
		android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The crop screen the picker opened: crop, and back to the profile, which uploads and saves. */
	static void cropAndUpload(DataSettingActivity d) {
		// The crop screen is started from the intent the profile screen asked for. Its right
		// navigation button confirms the crop, and RESULT_OK is handed back so the profile screen
		// uploads the picture.
		IntentForResult crop = shadowOf(d).getNextStartedActivityForResult();
		CropViewActivity c = Screens.start(CropViewActivity.class, crop.intent);
		c.onRightNaviBtnClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		result(d, crop, c);
	}

	@Test
	public void mineTabShowsCachedThenServerInfoAndRefreshes() throws Exception {
		// Login comes first, so the main frame starts with a stored user and fetches that user's
		// info.
		Screens.login("13800000001", "123456");
		MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
		View mine = mineTab(main);
		Screens.waitUntil(() -> text(mine, R.id.tv_name).equals("张小明"));
		assertEquals("初一", text(mine, R.id.tv_grade));
		assertEquals("海淀实验中学", text(mine, R.id.tv_district));
		assertEquals("500.00元", text(mine, R.id.tv_money));
		assertEquals("2", text(mine, R.id.tv_saleTicket_count));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_specialcode).getVisibility());
		assertEquals("专属促销码 ZXM01", text(mine, R.id.tv_specialcode));

		// The row is changed now, so a later answer from the server can be told apart from what
		// the tab cached.
		me().put("studentName", "张大明").put("balance", 320.0);
		View mine2;
		// While this lock is held, the new tab's request cannot be served, so the name checked
		// here must come from the cache. The new name is awaited only after the lock is released.
		synchronized (Screens.server().state()) { // the server waits: the tab shows what it cached
			mine2 = mineTab(Screens.start(MainFrameTabActivity.class, null));
			assertEquals("张小明", text(mine2, R.id.tv_name));
		}
		Screens.waitUntil(() -> text(mine2, R.id.tv_name).equals("张大明"));
		// The 320.0 from the server row is shown as 320.00元, with two decimals and the unit.
		assertEquals("320.00元", text(mine2, R.id.tv_money));
		me().put("balance", 100.0);
		// A broadcast with send_type 10 makes the first tab, still alive, fetch again. Its money
		// text then follows the new balance of 100.0.
		main.sendBroadcast(new Intent("intent.action.update_userdata").putExtra("send_type", 10));
		Screens.waitUntil(() -> text(mine, R.id.tv_money).equals("100.00元"));
	}

	/** A change heard before the student's info has come is passed over; the info then shows. */
	@Test
	public void aChangeHeardBeforeTheInfoComesIsPassedOver() {
		Screens.login("13800000001", "123456");
		View mine;
		synchronized (Screens.server().state()) { // the server waits: the tab has no info yet
			MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
			mine = mineTab(main);
			// send_type 9 carries a new amount in content. It arrives before the info has loaded,
			// so the tab must show the server's balance afterwards and not 320.00.
			main.sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", "320.00").putExtra("send_type", 9));
			// Ten milliseconds of looper time deliver the broadcast while the request is still
			// held back by the lock.
			Screens.passTime(10);
		}
		Screens.waitUntil(() -> text(mine, R.id.tv_name).equals("张小明"));
		assertEquals("500.00元", text(mine, R.id.tv_money));
	}

	@Test
	public void specialCodeRowOpensItsPageAndClearsTheTip() {
		Screens.login("13800000001", "123456");
		MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
		View mine = mineTab(main);
		// The special-code row becoming visible is the sign that the info has arrived, so the tip
		// dots can be checked.
		Screens.waitUntil(() -> mine.findViewById(R.id.rl_specialcode).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_coupon_tip).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_mineRoundTxt).getVisibility());
		mine.findViewById(R.id.rl_specialcode).performClick();
		Intent web = PasswordTest.started(WebViewActivity.class);
		assertEquals("专属促销码 ZXM01", web.getStringExtra("title"));
		assertEquals("http://127.0.0.1:18080/m/app/couponcode?code=ZXM01", web.getStringExtra("load_url"));
		// Ten milliseconds of looper time let the screens' delayed posts run and hide both tips.
		Screens.passTime(10);
		assertEquals(View.GONE, mine.findViewById(R.id.tv_coupon_tip).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_mineRoundTxt).getVisibility());
		// the next start of the main frame shows no tip
		MainFrameTabActivity again = Screens.start(MainFrameTabActivity.class, null);
		// A fresh main frame keeps the dot hidden, so clearing the tip outlives the first
		// activity.
		assertEquals(View.GONE, again.findViewById(R.id.main_tab_mineRoundTxt).getVisibility());
	}

	@Test
	public void profileChangesReachTheServerAndTheMineTab() throws Exception {
		Screens.login("13800000001", "123456");
		MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
		View mine = mineTab(main);
		Screens.waitUntil(() -> text(mine, R.id.tv_name).equals("张小明"));
		mine.findViewById(R.id.rl_data_setting).performClick();
		// The intent sent by the click is used to start the profile screen, since Robolectric
		// records started activities instead of launching them.
		DataSettingActivity d = Screens.start(DataSettingActivity.class, PasswordTest.started(DataSettingActivity.class));
		assertEquals("男", Screens.text(d, R.id.tv_sex));
		assertEquals("北京", Screens.text(d, R.id.tv_region));

		// avatar: pick from the album, crop, upload, save
		d.onSettingHeaderClick(null);
		// The album item in the choice dialog leads to an ACTION_PICK request, whose answer the
		// test supplies.
		Screens.clickInDialog("从相册选择");
		IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = picture(new File(d.getFilesDir(), "photo.png"));
		// The picker answers with a file URI pointing at the PNG just written.
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		cropAndUpload(d);
		// The upload is done once headPic on the server points at a picture named for this
		// student. The next wait then covers the profile being cached.
		Screens.waitUntil(() -> me().optString("headPic").startsWith("http://127.0.0.1:18080/img/student_10001_"));
		// The cached minehome text is JSON with escaped slashes, so the URL is compared with a
		// backslash before each slash.
		Screens.waitUntil(() -> CacheUtil.getString(d, "minehome").contains(me().optString("headPic").replace("/", "\\/")));
		// or take one with the camera
		String album = me().optString("headPic");
		d.onSettingHeaderClick(null);
		Screens.clickInDialog("拍照");
		IntentForResult shot = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// no external storage here: the camera answers with the picture itself
		shadowOf(d).receiveResult(shot.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888)));
		// The bitmap in the data extra goes through the same crop and upload path as the album
		// picture.
		cropAndUpload(d);
		Screens.waitUntil(() -> !me().optString("headPic").equals(album));

		// gender
		d.onUpdateGenderClick(null);
		Screens.clickInDialog("女");
		Screens.waitUntil(() -> Screens.text(d, R.id.tv_sex).equals("女"));
		// The female choice is saved on the server as gender 2.
		assertEquals(2, me().optInt("gender"));

		// name: empty refused, counter, saved
		d.onSettingNameClick(null);
		IntentForResult nameReq = shadowOf(d).getNextStartedActivityForResult();
		UpdateNameActivity n = Screens.start(UpdateNameActivity.class, nameReq.intent);
		assertEquals("张小明", Screens.text(n, R.id.et_name));
		Screens.type(n, R.id.et_name, "");
		// With the field emptied the counter shows 11 left, and after two characters 9, so the
		// limit is 11.
		assertEquals("还可以输入11字", Screens.text(n, R.id.tvContentCount));
		// An empty name is refused with a toast, and the screen stays open.
		n.onRightNaviBtnClick(null);
		assertEquals("姓名不能为空", Screens.toast());
		Screens.type(n, R.id.et_name, "张三");
		assertEquals("还可以输入9字", Screens.text(n, R.id.tvContentCount));
		n.onRightNaviBtnClick(null);
		Screens.waitUntil(n::isFinishing);
		// Once the name screen has finished, its result reaches the profile screen, which then
		// shows the name the server already holds.
		result(d, nameReq, n);
		assertEquals("张三", Screens.text(d, R.id.tv_name));
		assertEquals("张三", me().optString("studentName"));
		// The tab shows the new name only after 10 ms of looper time have run.
		Screens.passTime(10);
		assertEquals("张三", text(mine, R.id.tv_name));

		// city, then grade of that city
		d.onSettingRegionClick(null);
		IntentForResult cityReq = shadowOf(d).getNextStartedActivityForResult();
		SettingSelectGradeAndCityActivity city = Screens.start(SettingSelectGradeAndCityActivity.class, cityReq.intent);
		ListView lv = (ListView) city.findViewById(R.id.lv);
		// Clicking row 1 picks the city that must appear as the region on screen and on the
		// server.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Screens.waitUntil(city::isFinishing);
		result(d, cityReq, city);
		assertEquals("上海", Screens.text(d, R.id.tv_region));
		assertEquals("上海", me().optString("city"));
		d.onSettingGradeClick(null);
		IntentForResult gradeReq = shadowOf(d).getNextStartedActivityForResult();
		SettingSelectGradeAndCityActivity grade = Screens.start(SettingSelectGradeAndCityActivity.class, gradeReq.intent);
		ListView glv = (ListView) grade.findViewById(R.id.lv);
		// The first row is checked so the list is known to be built before row 3 is picked. The
		// server then holds that grade's name.
		assertEquals("初一", ((TextView) glv.getChildAt(0).findViewById(R.id.tv_city)).getText().toString());
		glv.performItemClick(glv.getChildAt(3), 3, 3);
		Screens.waitUntil(grade::isFinishing);
		result(d, gradeReq, grade);
		assertEquals("高一", me().optString("gradeName"));
		Screens.passTime(10);
		assertEquals("高一", text(mine, R.id.tv_grade));

		// class address (blank refused), school
		d.onSettingLocationClick(null);
		IntentForResult addrReq = shadowOf(d).getNextStartedActivityForResult();
		SettingLocationAndSchoolActivity addr = Screens.start(SettingLocationAndSchoolActivity.class, addrReq.intent);
		Screens.type(addr, R.id.et_content, "  ");
		// An address of only spaces counts as blank and is refused.
		addr.onRightNaviBtnClick(null);
		assertEquals("请输入上课地址!", Screens.toast());
		Screens.type(addr, R.id.et_content, "上海市浦东新区1号");
		addr.onRightNaviBtnClick(null);
		Screens.waitUntil(addr::isFinishing);
		result(d, addrReq, addr);
		assertEquals("上海市浦东新区1号", me().optString("address"));
		d.onSettingSchoolClick(null);
		IntentForResult schoolReq = shadowOf(d).getNextStartedActivityForResult();
		SettingLocationAndSchoolActivity school = Screens.start(SettingLocationAndSchoolActivity.class, schoolReq.intent);
		// The same screen class handles both edits; for the school, the text goes into
		// et_content2.
		Screens.type(school, R.id.et_content2, "浦东中学");
		school.onRightNaviBtnClick(null);
		Screens.waitUntil(school::isFinishing);
		result(d, schoolReq, school);
		assertEquals("浦东中学", Screens.text(d, R.id.tv_school));
		assertEquals("浦东中学", me().optString("school"));
		Screens.passTime(10);
		// After the looper time, the school shows in the tab's tv_district field.
		assertEquals("浦东中学", text(mine, R.id.tv_district));
	}

	@Test
	public void gradePickerInRecommendModeReturnsTheGrade() {
		// In recommend mode the picker gets a city and an empty current selection, and hands the
		// chosen grade back as a serializable extra.
		Intent i = new Intent().putExtra("selectType", "recommend").putExtra("selectContent", "").putExtra("city", "上海");
		SettingSelectGradeAndCityActivity g = Screens.start(SettingSelectGradeAndCityActivity.class, i);
		ListView lv = (ListView) g.findViewById(R.id.lv);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The result is set and the screen finishes within the click itself, with no request to
		// wait for.
		assertTrue(g.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		CityVO.Grade grade = (CityVO.Grade) shadowOf(g).getResultIntent().getSerializableExtra("grade");
		assertEquals("初二", grade.gradeName);
	}

	@Test
	public void systemSettingsNotifyPagesAndLogOut() {
		Screens.login("13800000001", "123456");
		// Built with its own controller, so this first main frame can be destroyed later.
		ActivityController<MainFrameTabActivity> first = Robolectric.buildActivity(MainFrameTabActivity.class).setup();
		View mine = mineTab(first.get());
		Screens.waitUntil(() -> text(mine, R.id.tv_name).equals("张小明"));
		mine.findViewById(R.id.iv_right).performClick();
		SystemSettingActivity s = Screens.start(SystemSettingActivity.class, PasswordTest.started(SystemSettingActivity.class));
		// The notify switch starts on; the resource id of its drawable tells which image is shown.
		assertEquals(R.drawable.switch_on, shadowOf(((android.widget.ImageView) s.findViewById(R.id.iv_notify)).getDrawable()).getCreatedFromResId());
		s.onNotifyClick(null);
		// The tap sets isPushClosed to 1 on the server, after which the switch image turns to off.
		Screens.waitUntil(() -> me().optInt("isPushClosed") == 1);
		Screens.waitUntil(() -> shadowOf(((android.widget.ImageView) s.findViewById(R.id.iv_notify)).getDrawable()).getCreatedFromResId() == R.drawable.switch_off);

		s.onServiceClick(null);
		// The service and about pages load fixed URLs with the platform and version query. The
		// feedback page also gets the user id.
		assertEquals("http://127.0.0.1:18080/m/app/service?plat=android&ver=3.0", PasswordTest.started(WebViewActivity.class).getStringExtra("load_url"));
		s.onAboutUsClick(null);
		assertEquals("http://127.0.0.1:18080/m/app/about?plat=android&ver=3.0", PasswordTest.started(WebViewActivity.class).getStringExtra("load_url"));
		s.onFeedBackClick(null);
		assertTrue(PasswordTest.started(WebViewActivity.class).getStringExtra("load_url").endsWith("app/suggest?plat=android&ver=3.0&userid=10001"));
		s.onUpClick(null);
		// Checking for updates opens a market link for the app's package rather than a screen of
		// the app.
		assertEquals("market://details?id=com.galravo.enjoystudy", Screens.nextStarted().getDataString());

		s.onExitLoginClick(null);
		// Log-out needs the dialog's confirm, and then restarts the main frame in a cleared new
		// task.
		Screens.clickInDialog("确定");
		Intent fresh = PasswordTest.started(MainFrameTabActivity.class);
		assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (fresh.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(s.isLogin());
		assertFalse(EMChat.getInstance().isLoggedIn());
		// Logging out also ends the chat session and records lastLogout on the server row.
		assertTrue(me().has("lastLogout"));

		first.destroy(); // the new task clears the old one
		// The new frame is started from the log-out intent, flags included.
		View out = mineTab(Screens.start(MainFrameTabActivity.class, fresh));
		assertEquals("", text(out, R.id.tv_name));
		assertEquals("", text(out, R.id.tv_money));
		out.findViewById(R.id.rl_data_setting).performClick();
		// Logged out, the tab shows an empty name and money, and the profile row only toasts.
		assertEquals("请等待加载数据", Screens.toast());
		// Logging in as another seed user fills in this same tab without restarting it.
		Screens.login("13800000002", "abc123");
		Screens.waitUntil(() -> text(out, R.id.tv_name).equals("李小红"));
	}

	@Test
	public void feedbackFormBlankRefusedTextStored() {
		Screens.login("13800000001", "123456");
		FeedbackActivity f = Screens.start(FeedbackActivity.class, null);
		Screens.type(f, R.id.et_feedback_content, "   ");
		f.onRightNaviBtnClick(null);
		// Spaces alone count as blank.
		assertEquals("亲，请输入您的建议", Screens.toast());
		Screens.type(f, R.id.et_feedback_content, "希望增加夜间模式");
		f.onRightNaviBtnClick(null);
		Screens.waitUntil(f::isFinishing);
		// The stored feedback row is found by its text and must carry the logged-in user's id.
		JSONObject row = Screens.server().state().find("feedbacks", "content", "希望增加夜间模式");
		assertNotNull(row);
		assertEquals("10001", row.optString("userID"));
	}
}
