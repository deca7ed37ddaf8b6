/*
 * Robolectric tests of registering, resetting a forgotten password and changing it while logged
 * in, each walked screen by screen against the server's seed data. started() waits for the next
 * started intent of a given screen class, so the test can launch that screen itself. user() reads
 * a server user row by phone to check what was saved.
 */
package com.galravo.enjoystudy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.mine.ForgetPwd1Activity;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.mine.RegisterActivity;
import com.galravo.enjoystudy.activity.mine.RegisterSuccessActivity;
import com.galravo.enjoystudy.activity.mine.SelectCityActivity;
import com.galravo.enjoystudy.activity.mine.SettingNewPwdActivity;
import com.galravo.enjoystudy.activity.mine.SettingPwdActivity;
import com.galravo.enjoystudy.activity.mine.UpdatePwdActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PasswordEncoder;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() {
		Screens.freshServer();
	}

	/** The next started screen of the class (earlier ones of other classes are skipped). */
	static Intent started(Class<?> c) {
		Intent[] i = new Intent[1];
		// Each nextStarted call removes one intent, so intents for other classes are used up and
		// passed over until one of the asked class comes.
		Screens.waitUntil(() -> (i[0] = Screens.nextStarted()) != null && i[0].getComponent().getClassName().equals(c.getName()));
		return i[0];
	}

	static JSONObject user(String phone) {
		return Screens.server().state().find("users", "phone", phone);
	}

	@Test
	public void registerWithSmsCodeAndCityThenLogIn() {
		String phone = "13900000009";
		LoginActivity login = Screens.start(LoginActivity.class, null);
		login.onRegisterClick(null);
		// The register screen is started from the intent the login screen sent.
		RegisterActivity r = Screens.start(RegisterActivity.class, started(RegisterActivity.class));
		r.onGetCodeClick(null);
		assertEquals("请输入手机号码!", Screens.toast());
		// These first two checks answer at once, without a request.
		Screens.type(r, R.id.et_phonenumber, "23900000009");
		r.onGetCodeClick(null);
		assertEquals("手机号码必须以1开头!", Screens.toast());
		Screens.type(r, R.id.et_phonenumber, "13800000001");
		r.onGetCodeClick(null);
		// An already registered number is refused by the server, so that toast is awaited.
		Screens.waitUntil(() -> "该手机号已注册".equals(Screens.toast()));
		Screens.type(r, R.id.et_phonenumber, phone);
		r.onGetCodeClick(null);
		// A code is entered only once the server holds one for the phone and the button shows a
		// seconds countdown.
		Screens.waitUntil(() -> Screens.server().lastCode(phone) != null && Screens.text(r, R.id.tv_getcode).contains("秒"));
		// A wrong code is made by taking whichever of two six-digit strings differs from the real
		// one.
		Screens.type(r, R.id.et_code, "000000".equals(Screens.server().lastCode(phone)) ? "111111" : "000000");
		r.onRightNaviBtnClick(null);
		Screens.waitUntil(() -> "验证码错误".equals(Screens.toast()));
		Screens.type(r, R.id.et_code, Screens.server().lastCode(phone));
		r.onRightNaviBtnClick(null);

		SettingPwdActivity p = Screens.start(SettingPwdActivity.class, started(SettingPwdActivity.class));
		// The coupon code row is shown on this set-password step of registration.
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_couponcode).getVisibility());
		p.onRightNaviBtnClick(null);
		// The agreement box is checked before any password rule.
		assertEquals("请阅读服务协议!", Screens.toast());
		((CheckBox) p.findViewById(R.id.cb)).setChecked(true);
		Screens.type(p, R.id.et_pwd1, "abc");
		p.onRightNaviBtnClick(null);
		// abc has three characters, below the allowed 6 to 16.
		assertEquals("密码为6-16位数字或字母组合", Screens.toast());
		Screens.type(p, R.id.et_pwd1, "abc123");
		Screens.type(p, R.id.et_pwd2, "abc124");
		p.onRightNaviBtnClick(null);
		assertEquals("两次输入的密码不一致", Screens.toast());
		Screens.type(p, R.id.et_pwd1, "abc123");
		Screens.type(p, R.id.et_pwd2, "abc123");
		Screens.type(p, R.id.et_couponCode, "XXXXX");
		// An unknown code is looked up as it is typed, and submitting gives the same refusal.
		Screens.waitUntil(() -> "您输入的优惠码不存在".equals(Screens.toast()));
		p.onRightNaviBtnClick(null);
		assertEquals("您输入的优惠码不存在", Screens.toast());
		Screens.type(p, R.id.et_couponCode, "ZXM01");
		Screens.type(p, R.id.et_couponCode, "ZXM0"); // edited before the lookup of ZXM01 answers
		// settle waits for both lookups to finish. The coupon box stays hidden, so the late answer
		// for ZXM01 did not apply to the text now shown.
		Screens.settle();
		assertEquals(View.GONE, p.findViewById(R.id.ll_coupon).getVisibility());
		Screens.type(p, R.id.et_couponCode, "ZXM01");
		Screens.waitUntil(() -> p.findViewById(R.id.ll_coupon).getVisibility() == View.VISIBLE);
		// The coupon description starts with the name of the code's owner.
		assertTrue(Screens.text(p, R.id.tv_couponDesc).startsWith("张小明"));
		p.onRightNaviBtnClick(null);

		SelectCityActivity c = Screens.start(SelectCityActivity.class, started(SelectCityActivity.class));
		ListView lv = (ListView) c.findViewById(R.id.lv);
		// Row 1 picks the city that both the success screen and the new user row must show.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		c.onRightNaviBtnClick(null);
		RegisterSuccessActivity s = Screens.start(RegisterSuccessActivity.class, started(RegisterSuccessActivity.class));
		assertEquals("上海", Screens.text(s, R.id.tv_city));
		assertEquals("上海", user(phone).optString("city"));
		// The valid code is saved on the new user as registerCouponCode.
		assertEquals("ZXM01", user(phone).optString("registerCouponCode"));
		s.onLoginClick(null);
		assertEquals(LoginActivity.class.getName(), started(LoginActivity.class).getComponent().getClassName());
		Screens.login(phone, "abc123");
		// isLogin is read from the success screen after logging in elsewhere, so the login state
		// is not tied to one screen.
		assertTrue(s.isLogin());
	}

	@Test
	public void forgottenPasswordIsResetThroughTheSmsCode() {
		String phone = "13800000002";
		ForgetPwd1Activity f = Screens.start(ForgetPwd1Activity.class, null);
		Screens.type(f, R.id.et_phonenumber, "1380000");
		f.onGetCodeClock(null);
		// Seven digits give the too-short toast.
		assertEquals("手机号码小于11位!", Screens.toast());
		Screens.type(f, R.id.et_phonenumber, phone);
		f.onGetCodeClock(null);
		Screens.waitUntil(() -> Screens.server().lastCode(phone) != null);
		Screens.type(f, R.id.et_code, "123");
		f.onRightNaviBtnClick(null);
		// A three-character code is refused before any request.
		assertEquals("验证码小于6位!", Screens.toast());
		Screens.type(f, R.id.et_code, Screens.server().lastCode(phone));
		f.onRightNaviBtnClick(null);

		SettingNewPwdActivity n = Screens.start(SettingNewPwdActivity.class, started(SettingNewPwdActivity.class));
		Screens.type(n, R.id.et_pwd1, "12345");
		n.onRightNaviBtnClick(null);
		assertEquals("密码小于6位", Screens.toast());
		Screens.type(n, R.id.et_pwd1, "newpw1");
		Screens.type(n, R.id.et_pwd2, "newpw2");
		n.onRightNaviBtnClick(null);
		assertEquals("两次输入的密码不一致", Screens.toast());
		// After a mismatch the first field is cleared.
		assertEquals("", Screens.text(n, R.id.et_pwd1));
		Screens.type(n, R.id.et_pwd1, "newpw1");
		Screens.type(n, R.id.et_pwd2, "newpw1");
		n.onRightNaviBtnClick(null);
		started(LoginActivity.class);
		// The server stores the encoded password, so it is compared with PasswordEncoder.encode of
		// the new one.
		assertEquals(PasswordEncoder.encode("newpw1"), user(phone).optString("password"));

		LoginActivity l = Screens.start(LoginActivity.class, null);
		Screens.type(l, R.id.etAccount, phone);
		Screens.type(l, R.id.etPassword, "abc123");
		l.onLoginClick(null);
		// The old password is refused once the reset is done.
		Screens.waitUntil(() -> "密码错误".equals(Screens.toast()));
		Screens.login(phone, "newpw1");
		assertTrue(l.isLogin());
	}

	@Test
	public void changePasswordWhileLoggedIn() {
		Screens.login("13800000003", "qwe789");
		UpdatePwdActivity u = Screens.start(UpdatePwdActivity.class, null);
		u.onSubmitClick(null);
		assertEquals("请输入当前密码", Screens.toast());
		Screens.type(u, R.id.et_currentpwd, "wrong99");
		Screens.type(u, R.id.et_newpwd1, "zxc456");
		Screens.type(u, R.id.et_newpwd2, "zxc457");
		u.onSubmitClick(null);
		assertEquals("两次输入的密码不一致", Screens.toast());
		Screens.type(u, R.id.et_newpwd1, "zxc456");
		Screens.type(u, R.id.et_newpwd2, "zxc456");
		u.onSubmitClick(null);
		// With a wrong current password, settle waits for the answer. The stored password must
		// then be unchanged, and the screen still open.
		Screens.settle();
		assertEquals(PasswordEncoder.encode("qwe789"), user("13800000003").optString("password"));
		assertFalse(u.isFinishing());
		Screens.type(u, R.id.et_currentpwd, "qwe789");
		u.onSubmitClick(null);
		Screens.waitUntil(u::isFinishing);
		// Only with the right current password does the screen finish with a success toast,
		// leaving the new password encoded on the server.
		assertEquals("修改成功", Screens.toast());
		assertEquals(PasswordEncoder.encode("zxc456"), user("13800000003").optString("password"));
	}
}
