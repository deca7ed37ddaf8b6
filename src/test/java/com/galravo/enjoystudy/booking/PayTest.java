/*
 * Checks the pay screen and what comes after it: paying by balance, Alipay and WeChat, the result
 * screen, and ordering and paying for a silk flag, each checked against the server's rows. setUp
 * logs in with the first account before every test, and every test begins with a 500 balance and
 * the unpaid order C1003 of 300. pay() opens the pay screen as the bill detail does; each test
 * then clicks Pay, takes the following screen with next(), and compares its extras and the rows
 * read through row(). Helpers shared with BookingTest are imported from it.
 */
package com.galravo.enjoystudy.booking;

import static com.galravo.enjoystudy.booking.BookingTest.assertScreen;
import static com.galravo.enjoystudy.booking.BookingTest.login;
import static com.galravo.enjoystudy.booking.BookingTest.next;
import static com.galravo.enjoystudy.booking.BookingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.mine.BillDetailActivity;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import com.galravo.enjoystudy.activity.teacher.PayResultActivity;
import com.galravo.enjoystudy.activity.teacher.SendSilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.SilkFlagSendSucActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.ShareNewVO;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Paying an order (balance, Alipay, WeChat), the result screen, and a paid silk flag. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() {
		Screens.freshServer();
		// Every test pays as user 10001, whose balance balance() reads.
		login("13800000001", "123456");
	}

	/** The seed's unpaid 300 yuan order, as the bill detail opens it. */
	private static CoursePayActivity pay(double accountAmount) {
		// accountAmount is the balance the screen is told about, passed separately from the
		// server's row; a value above the server's real balance is how
		// aSmallBalanceIsSplitOrRefused gets a refusal. type 0 is a course order, while a silk
		// flag order uses 1.
		return Screens.start(CoursePayActivity.class, new Intent().putExtra("orderNo", "C1003").putExtra("orderAmount", 300.0)
				.putExtra("accountAmount", accountAmount).putExtra("type", 0).putExtra("billingID", 1003L).putExtra("recommendTip", ""));
	}

	private static double balance() {
		// Reads the live balance from user 10001's server row.
		return row("users", "userID", 10001).optDouble("balance");
	}

	/** The balance pays; the result screen shows success, refreshes the mine tab, opens the bill; back goes to the teacher. */
	@Test
	public void payWithTheBalance() {
		CoursePayActivity p = pay(500);
		// With 500 available and 300 owed, the balance pays all of it and leaves 0 for other
		// methods.
		assertEquals("余额支付300.00元，剩下0元使用其他方式支付", Screens.text(p, R.id.tvPayLeave));
		Screens.click(p, R.id.btnPay);
		Intent result = next();
		assertScreen(PayResultActivity.class, result);
		// The pay screen finishes itself once it has started the result screen.
		assertTrue(p.isFinishing());
		// 500 − 300 = 200 remain, and both the order and its bill are marked 1.
		assertEquals(200.0, balance(), 0.001);
		assertEquals(1, row("orders", "orderNo", "C1003").optInt("paymentStatus"));
		assertEquals(1, row("bills", "billingID", 1003).optInt("status"));

		PayResultActivity r = Screens.start(PayResultActivity.class, result);
		assertEquals("支付成功", Screens.text(r, R.id.tvPayResult));
		// The result screen shows the amount with one decimal (300.0) where the pay screen showed
		// two (300.00).
		assertEquals("300.0元", Screens.text(r, R.id.tvMoney));
		assertEquals("余额（支付300.0元）", Screens.text(r, R.id.tvPayDescripe));
		assertEquals(View.GONE, r.findViewById(R.id.llFailedReasion).getVisibility());
		// Searches every broadcast the application has sent for the user-data update with
		// send_type 10.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> "intent.action.update_userdata".equals(i.getAction()) && i.getIntExtra("send_type", 0) == 10));
		// After a success, btnPayAgain opens the bill, passing billingID as the String "1003" even
		// though pay() gave a long.
		Screens.click(r, R.id.btnPayAgain);
		Intent bill = next();
		assertScreen(BillDetailActivity.class, bill);
		assertEquals("1003", bill.getStringExtra("billingID"));
		assertTrue(bill.getBooleanExtra("isPaySuccess", false));

		// back from that bill leads to the order's teacher
		BillDetailActivity b = Screens.start(BillDetailActivity.class, bill);
		Screens.waitUntil(() -> "刘老师".equals(Screens.text(b, R.id.tv_name)));
		b.onBackPressed();
		Intent teacher = next();
		assertScreen(TeacherDetailActivity.class, teacher);
		// Back from the bill opens the detail of teacher 2, the order's teacher, not teacher 1.
		assertEquals(2L, teacher.getLongExtra("teacherId", 0));
	}

	/** Alipay and WeChat answer "not paid"; the order stays unpaid and the failure is shown. */
	@Test
	public void alipayAndWechatDoNotPay() {
		CoursePayActivity p = pay(500);
		// Picking Alipay moves the whole 300.00 onto it.
		Screens.click(p, R.id.ivCheckAli);
		assertEquals("(支付300.00元）", Screens.text(p, R.id.tvMoneyAli));
		Screens.click(p, R.id.btnPay);
		Intent ali = next();
		assertScreen(PayResultActivity.class, ali);
		PayResultActivity r = Screens.start(PayResultActivity.class, ali);
		assertEquals("支付失败", Screens.text(r, R.id.tvPayResult));
		assertEquals("支付宝支付", Screens.text(r, R.id.tvPayDescripe));
		assertEquals("未支付", Screens.text(r, R.id.tvReason));
		// After a failure the same button only closes the result screen, so the user returns to
		// the pay screen.
		Screens.click(r, R.id.btnPayAgain);
		assertTrue(r.isFinishing());

		CoursePayActivity w = pay(500);
		Screens.click(w, R.id.ivCheckWx);
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvMoneyWchat).getVisibility());
		Screens.click(w, R.id.btnPay);
		Intent wx = next();
		// typeResult 2 marks a failure, and the reason travels in the extra named resion.
		assertEquals(2, wx.getIntExtra("typeResult", 0));
		assertEquals("微信支付失败", wx.getStringExtra("resion"));

		// Neither failed attempt changed the order or the balance.
		assertEquals(0, row("orders", "orderNo", "C1003").optInt("paymentStatus"));
		assertEquals(500.0, balance(), 0.001);
	}

	/** Even when WeChat answers "paid", the server is asked and its refusal shown. */
	@Test
	public void aPaidAnswerIsCheckedWithTheServer() {
		CoursePayActivity p = pay(500);
		// WeChat's "paid" answer, sent by the test alone: the stand-in never pays
		p.sendBroadcast(new Intent("wchat_success"));
		// The broadcast does not mark the order paid on its own: the screen asks the server, which
		// still has the order unpaid, shows the server's toast and stays open.
		Screens.waitUntil(() -> "订单未支付".equals(Screens.toast()));
		assertFalse(p.isFinishing());
		assertEquals(0, row("orders", "orderNo", "C1003").optInt("paymentStatus"));
	}

	/** A balance smaller than the order is split with Alipay; a balance the server does not have is refused. */
	@Test
	public void aSmallBalanceIsSplitOrRefused() throws Exception {
		// The server's balance is lowered to 100 before the pay screen is opened with the same
		// 100.
		row("users", "userID", 10001).put("balance", 100.0);
		CoursePayActivity p = pay(100);
		// 300 − 100 = 200 is left for another method, and Alipay is offered that 200.00.
		assertEquals("余额支付100.00元，剩下200.00元使用其他方式支付", Screens.text(p, R.id.tvPayLeave));
		assertEquals("(支付200.00元）", Screens.text(p, R.id.tvMoneyAli));
		Screens.click(p, R.id.btnPay);
		// The Alipay part reports not paid, so the result carries that reason.
		assertEquals("未支付", next().getStringExtra("resion"));

		// the pay screen was opened with an older, larger balance
		CoursePayActivity old = pay(500);
		Screens.click(old, R.id.btnPay);
		Intent refused = next();
		// The server holds only 100, so it refuses the 300 the screen asks of the balance; the
		// balance and the order stay as they were.
		assertEquals("余额支付失败", refused.getStringExtra("resion"));
		assertEquals(100.0, balance(), 0.001);
		assertEquals(0, row("orders", "orderNo", "C1003").optInt("paymentStatus"));
	}

	/** The reward dialog when the payment's answer carries one. */
	@Test
	public void theRewardLinkOpensTheBonusDialog() {
		// With showReward 1 and a link in the intent, the result screen opens the reward dialog as
		// soon as it starts.
		Screens.start(PayResultActivity.class, new Intent().putExtra("typeResult", 1).putExtra("amount", 50.0).putExtra("billingID", "1")
				.putExtra("showReward", 1).putExtra("linkUrl", "http://127.0.0.1:18080/m/app/bonus"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The price comes from the server, the flag is ordered and paid, the success screen shares it. */
	@Test
	public void sendASilkFlag() {
		// The price passed in is 0.0, so the 50.0 that appears must come from the server.
		SendSilkFlagActivity s = Screens.start(SendSilkFlagActivity.class, new Intent().putExtra("teacherId", 1L).putExtra("price", 0.0));
		Screens.waitUntil(() -> "50.0".equals(Screens.text(s, R.id.tv_flag_price)));
		// The nickname field is prefilled with the logged-in user's name.
		assertEquals("张小明", Screens.text(s, R.id.edit_nickname));
		Screens.type(s, R.id.edit_recommend_word, "谢谢王老师");
		Screens.click(s, R.id.btn_send_flag);
		Intent payIntent = next();
		assertScreen(CoursePayActivity.class, payIntent);
		// type 1 marks a flag order, unlike the 0 used for course orders.
		assertEquals(1, payIntent.getIntExtra("type", 0));
		assertEquals(50.0, payIntent.getDoubleExtra("orderAmount", 0), 0.001);

		CoursePayActivity p = Screens.start(CoursePayActivity.class, payIntent);
		// The flag is paid from the balance, which defaults to covering it.
		Screens.click(p, R.id.btnPay);
		Intent suc = next();
		assertScreen(SilkFlagSendSucActivity.class, suc);
		// 500 − 50 = 450 are left.
		assertEquals(450.0, balance(), 0.001);
		// The flag is stored in banners under the same order number and is marked 1 once paid.
		assertEquals(1, row("banners", "orderNo", payIntent.getStringExtra("orderNo")).optInt("status"));

		SilkFlagSendSucActivity done = Screens.start(SilkFlagSendSucActivity.class, suc);
		assertEquals("我给王老师送了一面锦旗", ((ShareNewVO) suc.getSerializableExtra("shareNode")).title);
		// On the success screen the same button id opens the share dialog.
		Screens.click(done, R.id.btn_send_flag);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Checks: a teacher who takes no flags; name, grade and words in that order. */
	@Test
	public void silkFlagChecks() {
		// Teacher 4 does not take flags: a toast names the teacher and the send button is
		// disabled.
		SendSilkFlagActivity no = Screens.start(SendSilkFlagActivity.class, new Intent().putExtra("teacherId", 4L));
		Screens.waitUntil(() -> "赵老师暂不接受锦旗".equals(Screens.toast()));
		assertFalse(no.findViewById(R.id.btn_send_flag).isEnabled());

		// The third account has no nickname or grade yet, so each check can fail in turn.
		login("13800000003", "qwe789");
		SendSilkFlagActivity s = Screens.start(SendSilkFlagActivity.class, new Intent().putExtra("teacherId", 1L).putExtra("price", 50.0));
		Screens.click(s, R.id.btn_send_flag);
		assertEquals("您还没填写您的称呼哦！", Screens.toast());
		Screens.type(s, R.id.edit_nickname, "小王");
		Screens.click(s, R.id.btn_send_flag);
		assertEquals("您还没有设置您所在的年级哦", Screens.toast());
		// Opens the grade picker as the grade row's click would.
		s.onSettingGradeClick(null);
		Intent pick = next();
		CityVO.Grade g = new CityVO.Grade();
		g.gradeID = 8;
		g.gradeName = "初二";
		// Returns grade 8 as the picker's result.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("grade", g));
		assertEquals("初二", Screens.text(s, R.id.tv_grade));
		Screens.click(s, R.id.btn_send_flag);
		// The last check is for the flag's message, which is still empty.
		assertEquals("您还没填写锦旗寄语哦！", Screens.toast());
	}
}
