/*
 * Checks behaviour that the screens share through their base activity: the loading overlay and the
 * back key, the input filter that rejects emoji, and the request parameters that carry the login
 * and its loss. Each test starts from a fresh server and keeps its state, so a test can change
 * server data partway through.
 */
package com.galravo.enjoystudy.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.mine.ForgetPwd1Activity;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.State;

/** BaseActivity's shared behaviour, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private State state;

	@Before
	public void setUp() {
		state = Screens.freshServer().state();
	}

	@Test
	public void theLoadingOverlayLastsUntilTheAnswerAndTakesTheFirstBackKey() {
		ForgetPwd1Activity a = Screens.start(ForgetPwd1Activity.class, null);
		Screens.type(a, R.id.et_phonenumber, "13800000001");
		a.onGetCodeClock(null);
		// Checked before any waiting, so the overlay must appear as soon as the request is sent.
		assertNotNull(a.findViewById(R.id.loading));
		Screens.waitUntil(() -> a.findViewById(R.id.loading) == null);

		a.onGetCodeClock(null);
		assertNotNull(a.findViewById(R.id.loading));
		// While the overlay shows, the first back press only removes it; the screen finishes only
		// on the second press.
		a.onBackPressed();
		assertNull(a.findViewById(R.id.loading));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theEmojiFilterDropsTextWithEmoji() {
		TeacherListActivity a = Screens.start(TeacherListActivity.class, new Intent().putExtra("isSearch", true));
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("数学老师😀");
		// The whole input is rejected, not just the emoji character.
		assertEquals("", search.getText().toString());
		search.setText("数学 老师，初二");
		// Chinese text, spaces and a full-width comma all pass, so only emoji are refused.
		assertEquals("数学 老师，初二", search.getText().toString());
	}

	/**
	 * The common parameters carry the login; a request the server refuses for a lost session shows the toast,
	 * forgets the login and opens the login screen. The progress dialog shows while the request runs.
	 */
	@Test
	public void aLostSessionLogsOutAndOpensTheLoginScreen() throws Exception {
		Screens.login("13800000001", "123456");
		StartTest.splash(); // brings the cities
		// Takes the splash's started screen off the queue, so the later nextStarted call reads the
		// login screen.
		Screens.nextStarted();
		SettingSelectGradeAndCityActivity a = Screens.start(SettingSelectGradeAndCityActivity.class,
				new Intent().putExtra("selectType", "city").putExtra("selectContent", "北京"));
		Bundle params = a.getParamsBundle();
		assertEquals("10001", params.getString("userid"));
		assertEquals("tk10001", params.getString("token"));
		assertEquals("android", params.getString("plat"));

		// Changing the stored token on the server makes the app's token stale, so the next request
		// is refused as a lost session.
		state.find("users", "userID", 10001).put("token", "tk-signed-in-elsewhere");
		ListView list = (ListView) a.findViewById(R.id.lv);
		// Clicking row 1 sends a request that carries these parameters.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Screens.waitUntil(a::isFinishing);
		// Read after the screen finishes: the dialog has been dismissed by the time the refusal is
		// handled.
		assertFalse(progress.isShowing());
		assertEquals("登录失效，请重新登录", Screens.toast());
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertFalse(a.isLogin());
		assertNull(a.getParamsBundle().getString("userid"));
	}
}
