/*
 * Robolectric tests of logging in. One test signs a seed user in from the mine tab, then checks
 * the account row, the stored user, the request token and the chat session. The other checks the
 * toasts for empty fields and for a wrong password. Each test starts from the server's seed data.
 */
package com.galravo.enjoystudy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.easemob.chat.EMChat;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import android.preference.PreferenceManager;
import android.view.View;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.mine.AccountActivity;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Screens.freshServer();
	}

	@Test
	public void logInStoresTheUserAndSignsInToChat() {
		MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
		View mine = MineTest.mineTab(main);
		mine.findViewById(R.id.rl_account).performClick();
		// While nobody is logged in, the account row opens the login screen; after login the same
		// row opens the account screen.
		PasswordTest.started(LoginActivity.class);
		Screens.login("13800000001", "123456");
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_name).equals("张小明"));
		mine.findViewById(R.id.rl_account).performClick();
		PasswordTest.started(AccountActivity.class);
		// A settings screen is started only to read the app's login state, user and request
		// parameters through its accessors.
		SystemSettingActivity s = Screens.start(SystemSettingActivity.class, null);
		assertTrue(s.isLogin());
		assertEquals("10001", s.getMyApplication().getUserInfo().userID);
		assertEquals("tk10001", s.getParamsBundle().getString("token"));
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(s).contains("pwd")); // the chat password is not stored
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity a = Screens.start(LoginActivity.class, null);
		a.onLoginClick(null);
		assertEquals("请输入手机号码!", Screens.toast());
		Screens.type(a, R.id.etAccount, "13800000001");
		a.onLoginClick(null);
		assertEquals("请输入密码", Screens.toast());
		Screens.type(a, R.id.etPassword, "654321");
		a.onLoginClick(null);
		// The wrong-password answer comes back on another thread, so the toast is awaited rather
		// than asserted at once, and the screen stays open.
		Screens.waitUntil(() -> "密码错误".equals(Screens.toast()));
		assertFalse(a.isFinishing());
		assertFalse(a.isLogin());
	}
}
