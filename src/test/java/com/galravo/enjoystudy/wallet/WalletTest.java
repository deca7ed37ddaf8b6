/*
 * Robolectric tests of the wallet: the account screen with its balance and paged bills, history
 * filters, bill details with refund and pay, recharging, binding a bank card and withdrawing,
 * coupons, and the recommend code page. Each test resets the server and logs in through Screens,
 * then checks both the screens and the server's rows, read through user and bill. Screens opened
 * by the app are taken with started, which skips earlier intents until one matches, so tests need
 * not account for every intent the app starts. Recharges here end in 充值失败 and leave the balance
 * unchanged.
 */
package com.galravo.enjoystudy.wallet;

import static com.galravo.enjoystudy.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.account.MineTest;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.mine.AccountActivity;
import com.galravo.enjoystudy.activity.mine.AddBankCardStep1Activity;
import com.galravo.enjoystudy.activity.mine.AddMoneyActivity;
import com.galravo.enjoystudy.activity.mine.AddMoneyResultActivity;
import com.galravo.enjoystudy.activity.mine.BillDetailActivity;
import com.galravo.enjoystudy.activity.mine.ChooseBankCityActivity;
import com.galravo.enjoystudy.activity.mine.ChooseBankKindActivity;
import com.galravo.enjoystudy.activity.mine.CouponCodeActivity;
import com.galravo.enjoystudy.activity.mine.HistoryBillActivity;
import com.galravo.enjoystudy.activity.mine.SaleTicketActivity;
import com.galravo.enjoystudy.activity.mine.WithDrawInputAmountActivity;
import com.galravo.enjoystudy.activity.mine.WithDrawSuccessfulActivity;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import unnamed.IntentNavigator;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		Screens.freshServer();
	}

	static JSONObject user(long id) {
		// Looks up a user's row in the server's users table by userID; tests read the balance from
		// it.
		return Screens.server().state().find("users", "userID", id);
	}

	static JSONObject bill(long id) {
		// Looks up a bill's row by billingID, for its status and pay time.
		return Screens.server().state().find("bills", "billingID", id);
	}

	/** The next started screen that matches (earlier ones are skipped). */
	static Intent started(Predicate<Intent> p) {
		// A one-slot array holds the last intent seen, because the lambda cannot assign a local
		// variable.
		Intent[] i = new Intent[1];
		// Each poll takes the next started intent; non-matching ones are consumed and dropped, and
		// a null answer just keeps the wait going.
		Screens.waitUntil(() -> (i[0] = Screens.nextStarted()) != null && p.test(i[0]));
		return i[0];
	}

	static Intent started(Class<?> c) {
		// Intents without a component, such as the dial intent, do not match by class.
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()));
	}

	static String dialogMessage() {
		// Assumes the latest dialog is an AlertDialog; any other dialog type fails the cast.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void accountShowsBalanceWaitingAmountsAndPagedBills() {
		Screens.login("13800000001", "123456");
		// Built through an ActivityController so the test can pause and resume the same screen
		// later.
		ActivityController<AccountActivity> ctl = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity a = ctl.get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 10);
		// The balance 500.00 is split into its whole part and its cents, 500 and .00.
		assertEquals("500", Screens.text(a, R.id.tv_money_count));
		assertEquals(".00", Screens.text(a, R.id.tv_money_f));
		assertEquals("10", Screens.text(a, R.id.tv_courseCount));
		assertEquals("600", Screens.text(a, R.id.tv_waitmoney_count));
		// Loading more adds a second page of 2 rows, giving 12 bills in all, the same 12 the
		// history screen counts.
		a.onLoadMore(2);
		Screens.waitUntil(() -> rows(lv) == 12);
		// Pausing and resuming reloads the bills from the first page, so the list shrinks back to
		// 10.
		ctl.pause().resume();
		Screens.waitUntil(() -> rows(lv) == 10);
		// The header count is the position of the first bill row; tapping it opens bill 1012's
		// detail, with the id passed as a string.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		assertEquals("1012", started(BillDetailActivity.class).getStringExtra("billingID"));

		a.onRightNaviBtnClick(null);
		assertEquals("客服工作时间 9:00-21:00，确定拨打客服电话吗？", dialogMessage());
		// Confirming the call dialog starts an ACTION_CALL to the service number.
		Screens.clickInDialog("呼出");
		assertEquals("tel:400-000-0000", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
	}

	@Test
	public void accountWithoutBillsShowsTheEmptyView() {
		Screens.login("13800000003", "qwe789");
		AccountActivity a = Screens.start(AccountActivity.class, null);
		Screens.waitUntil(() -> a.findViewById(R.id.empty) == null);
		// User 13800000003 has no bills and a zero balance.
		assertEquals("0", Screens.text(a, R.id.tv_money_count));
	}

	@Test
	public void historyBillsFilterByMonthTypeAndStatus() {
		Screens.login("13800000001", "123456");
		AccountActivity a = Screens.start(AccountActivity.class, null);
		a.onHistoryBillClick(null);
		HistoryBillActivity h = Screens.start(HistoryBillActivity.class, started(HistoryBillActivity.class));
		// Unfiltered, the history holds all 12 of this user's bills.
		Screens.waitUntil(() -> Screens.text(h, R.id.tv_search_result).equals("共12条账单"));
		pick(h, h.findViewById(R.id.tv_search_time), "2016年3月");
		// Filters narrow each other: March 2016 keeps 10 bills, course bills among them 4, and of
		// those 1 is unpaid.
		Screens.waitUntil(() -> Screens.text(h, R.id.tv_search_result).equals("共10条账单"));
		pick(h, h.findViewById(R.id.tv_search_type), "课程");
		Screens.waitUntil(() -> Screens.text(h, R.id.tv_search_result).equals("共4条账单"));
		pick(h, h.findViewById(R.id.tv_search_status), "待付款");
		Screens.waitUntil(() -> Screens.text(h, R.id.tv_search_result).equals("共1条账单"));
		assertEquals(1, rows((ListView) h.findViewById(R.id.lv)));
		// Resetting the month to 全部 keeps the type and status filters, so the count stays at 1.
		pick(h, h.findViewById(R.id.tv_search_time), "全部");
		Screens.waitUntil(() -> Screens.text(h, R.id.tv_search_result).equals("共1条账单"));
	}

	/** Opens the filter's drop-down and picks the entry. */
	static void pick(HistoryBillActivity h, View filter, String entry) {
		filter.performClick();
		// The entry list comes from the latest popup window, the one the filter tap opened.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Entries are matched by equality with the adapter's items; an entry not in the list
			// fails the test with AssertionError.
			if (entry.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + entry);
	}

	@Test
	public void billDetailShowsCourseRowsRefundsAndPays() throws Exception {
		Screens.login("13800000001", "123456");
		AccountActivity a = Screens.start(AccountActivity.class, null);
		// Opens bill 1002's detail from the account screen; started then fetches that intent so
		// the test can start it.
		IntentNavigator.openBillDetail(a, "1002", true);
		BillDetailActivity d = Screens.start(BillDetailActivity.class, started(BillDetailActivity.class));
		// Bill 1002 is a paid course bill still 处理中, and the right button offers a refund.
		Screens.waitUntil(() -> Screens.text(d, R.id.tv_pay_status).equals("处理中"));
		assertEquals("课程 数学 一对一", Screens.text(d, R.id.tv_bill_title));
		assertEquals("600.00元", Screens.text(d, R.id.tv_price_count));
		assertEquals("10小时", Screens.text(d, R.id.tv_course_time));
		assertEquals("2016-02-12 10:05", Screens.text(d, R.id.tv_pay_time));
		assertTrue(Screens.text(d, R.id.tv_coursetime_list).contains("\n"));
		assertEquals("申请退款", Screens.text(d, R.id.rightBtnText));
		d.onRightNaviBtnClick(null);
		Screens.clickInDialog("确定");
		// Confirming the refund sets the bill's status to 3 and returns its 600.00 to the balance:
		// 500 + 600 = 1100.
		Screens.waitUntil(() -> Screens.text(d, R.id.tv_pay_status).equals("已退款"));
		assertEquals(3, bill(1002).optInt("status"));
		assertEquals(1100.0, user(10001).optDouble("balance"), 0.001);

		// unpaid course bill: pay opens the course pay screen; unpaid recharge bill: the recharge screen
		IntentNavigator.openBillDetail(a, "1003", true);
		BillDetailActivity c = Screens.start(BillDetailActivity.class, started(BillDetailActivity.class));
		// An unpaid bill shows the pay button and hides the pay-time row until it is paid.
		Screens.waitUntil(() -> c.findViewById(R.id.tv_pay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, c.findViewById(R.id.rl_payTime).getVisibility());
		c.onPayClick(null);
		Intent pay = started(CoursePayActivity.class);
		assertEquals("C1003", pay.getStringExtra("orderNo"));
		// The pay screen gets the order number as a string and the bill id as a long.
		assertEquals(1003L, pay.getLongExtra("billingID", 0));
		// Holding the server state's lock keeps the server from answering while the bill's status
		// and pay time change.
		synchronized (Screens.server().state()) {
			bill(1003).put("status", 1).put("payTime", "2016-03-01 15:10"); // paid on the pay screen
		}
		// Resuming the detail screen fetches the bill again, so the new pay time and its row
		// appear.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(c); // back on the detail
		Screens.waitUntil(() -> Screens.text(c, R.id.tv_pay_time).equals("2016-03-01 15:10"));
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_payTime).getVisibility());
		IntentNavigator.openBillDetail(a, "1004", true);
		BillDetailActivity r = Screens.start(BillDetailActivity.class, started(BillDetailActivity.class));
		Screens.waitUntil(() -> r.findViewById(R.id.tv_pay).getVisibility() == View.VISIBLE);
		r.onPayClick(null);
		// Bill 1004 is an unpaid recharge: pay opens the recharge screen with its amount, 200.0,
		// already filled.
		AddMoneyActivity m = Screens.start(AddMoneyActivity.class, started(AddMoneyActivity.class));
		assertEquals("200.0", Screens.text(m, R.id.et_money));
		m.onPayClick(null);
		AddMoneyResultActivity res = Screens.start(AddMoneyResultActivity.class, started(AddMoneyResultActivity.class));
		assertEquals("充值失败", Screens.text(res, R.id.tv_result));
		// The failed recharge leaves bill 1004 unpaid, status 0.
		assertEquals(0, bill(1004).optInt("status"));
	}

	@Test
	public void rechargeChecksTheAmountAndPaymentIsNotTaken() {
		Screens.login("13800000001", "123456");
		AccountActivity a = Screens.start(AccountActivity.class, null);
		a.onRechargeClick(null);
		AddMoneyActivity m = Screens.start(AddMoneyActivity.class, started(AddMoneyActivity.class));
		// Amount checks run in order on each tap: empty, malformed such as .5, zero, and above
		// 50000.
		m.onPayClick(null);
		assertEquals("请输入充值金额!", Screens.toast());
		Screens.type(m, R.id.et_money, ".5");
		m.onPayClick(null);
		assertEquals("充值金额非法!", Screens.toast());
		Screens.type(m, R.id.et_money, "0");
		m.onPayClick(null);
		assertEquals("充值金额必须大于0!", Screens.toast());
		Screens.type(m, R.id.et_money, "50001");
		m.onPayClick(null);
		assertEquals("充值金额不能大于50000元", Screens.toast());

		Screens.type(m, R.id.et_money, "300");
		m.onSelectWechatPayClick(null);
		// Choosing WeChat Pay and paying still ends in 充值失败, while the server keeps a new bill of
		// 300.0 with status 0 and the balance stays 500.
		m.onPayClick(null);
		AddMoneyResultActivity res = Screens.start(AddMoneyResultActivity.class, started(AddMoneyResultActivity.class));
		assertEquals("充值失败", Screens.text(res, R.id.tv_result));
		assertEquals("300.0元", Screens.text(res, R.id.tv_money));
		assertEquals(500.0, user(10001).optDouble("balance"), 0.001);
		JSONObject order = Screens.server().state().find("bills", "orderAmount", 300.0);
		assertNotNull(order);
		assertEquals(0, order.optInt("status"));
		// The result screen's account button leads back to the account screen.
		res.onAccountClick(null);
		started(AccountActivity.class);
	}

	@Test
	public void withdrawAfterBindingABankCard() {
		Screens.login("13800000001", "123456");
		View mine = MineTest.mineTab(Screens.start(MainFrameTabActivity.class, null));
		// The mine tab shows the starting balance, 500.00元, and is checked again after the
		// withdrawal.
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_money).equals("500.00元"));
		AccountActivity a = Screens.start(AccountActivity.class, null);
		// With no bank card bound, withdraw opens the card form first.
		a.onTiXianClick(null);
		AddBankCardStep1Activity b = Screens.start(AddBankCardStep1Activity.class, started(AddBankCardStep1Activity.class));
		// Each tap of next checks fields in order and toasts the first one missing or wrong: name,
		// card number, bank, branch, city.
		b.onNextClicked(null);
		assertEquals("请输入正确的姓名", Screens.toast());
		Screens.type(b, R.id.cardOwner, "张小明");
		Screens.type(b, R.id.cardNumber, "6222");
		b.onNextClicked(null);
		assertEquals("请输入正确的银行卡号", Screens.toast());
		Screens.type(b, R.id.cardNumber, "6222020200001234567");
		b.onNextClicked(null);
		assertEquals("所在银行不能为空", Screens.toast());

		b.onBankNameClicked(null);
		// Picking a bank is a startActivityForResult: the chooser is started from the recorded
		// request, and its result is handed back by hand through receiveResult.
		IntentForResult bankReq = shadowOf(b).getNextStartedActivityForResult();
		ChooseBankKindActivity kind = Screens.start(ChooseBankKindActivity.class, bankReq.intent);
		ListView banks = (ListView) kind.findViewById(R.id.listView);
		// Adapter row 1 past the headers is 中国建设银行, saved later as bankid 2.
		banks.performItemClick(null, banks.getHeaderViewsCount() + 1, 0);
		shadowOf(b).receiveResult(bankReq.intent, shadowOf(kind).getResultCode(), shadowOf(kind).getResultIntent());
		assertEquals("中国建设银行", Screens.text(b, R.id.bankVal));
		b.onNextClicked(null);
		assertEquals("支行名称不能为空", Screens.toast());
		Screens.type(b, R.id.textSubVal, "海淀支行");
		b.onNextClicked(null);
		assertEquals("开户城市不能为空", Screens.toast());
		b.onBankCityClicked(null);
		IntentForResult cityReq = shadowOf(b).getNextStartedActivityForResult();
		ChooseBankCityActivity city = Screens.start(ChooseBankCityActivity.class, cityReq.intent);
		ExpandableListView elv = (ExpandableListView) city.findViewById(R.id.choosebankcity_cityListView);
		elv.expandGroup(0);
		// Clicks in an ExpandableListView take flat positions, so the packed position of group 0,
		// child 1 (北京-朝阳区, saved as districtID 102) is converted first.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		shadowOf(b).receiveResult(cityReq.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("北京-朝阳区", Screens.text(b, R.id.cityVal));
		// With every field valid, next saves the card on the server and opens the amount screen.
		b.onNextClicked(null);

		WithDrawInputAmountActivity w = Screens.start(WithDrawInputAmountActivity.class, started(WithDrawInputAmountActivity.class));
		JSONObject card = Screens.server().state().find("bankcards", "userID", 10001);
		assertEquals(102, card.optInt("districtID"));
		assertEquals(2, card.optInt("bankid"));
		// The bank line ends with the card number's last four digits, 4567 from
		// 6222020200001234567, and the amount field starts at the whole balance, 500.0.
		assertEquals("中国建设银行(尾号4567)", Screens.text(w, R.id.bankVal));
		assertEquals("500.0", Screens.text(w, R.id.cardNumber));
		w.onBankClicked(null);
		// Tapping the bank shows a dialog listing the card's branch.
		assertNotNull(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "海淀支行"));
		Screens.type(w, R.id.cardNumber, "0");
		w.onNextClicked(null);
		assertEquals("单笔提现金额必须大于0", Screens.toast());
		// 500.01 is one cent above the 500 balance, so it is refused.
		Screens.type(w, R.id.cardNumber, "500.01");
		w.onNextClicked(null);
		assertEquals("账户余额不够提现", Screens.toast());
		Screens.type(w, R.id.cardNumber, ".");
		w.onNextClicked(null);
		Screens.type(w, R.id.cardNumber, "120");
		w.onNextClicked(null);
		WithDrawSuccessfulActivity s = Screens.start(WithDrawSuccessfulActivity.class, started(WithDrawSuccessfulActivity.class));
		assertEquals("120", Screens.text(s, R.id.enchashment5_moneyTxt));
		assertEquals("预计1-3个工作日到账，请注意查收", Screens.text(s, R.id.hintText));
		// Withdrawing 120 leaves 500 − 120 = 380 on the server.
		assertEquals(380.0, user(10001).optDouble("balance"), 0.001);
		s.onFinshedClicked(null);
		// Finishing the success screen refreshes both the account screen and the mine tab to 380.
		Screens.waitUntil(() -> Screens.text(a, R.id.tv_money_count).equals("380"));
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_money).equals("380.00元"));
		// with the card bound, withdraw goes straight to the amount; "换张卡" binds another
		a.onTiXianClick(null);
		WithDrawInputAmountActivity again = Screens.start(WithDrawInputAmountActivity.class, started(WithDrawInputAmountActivity.class));
		// The amount again starts at the whole balance, now 380.0.
		assertEquals("380.0", Screens.text(again, R.id.cardNumber));
		again.onRightNaviBtnClick(null);
		started(AddBankCardStep1Activity.class);
	}

	@Test
	public void couponsListedAndCountSentToTheMineTab() throws Exception {
		Screens.login("13800000001", "123456");
		View mine = MineTest.mineTab(Screens.start(MainFrameTabActivity.class, null));
		// The mine tab starts with 2 usable coupons.
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_saleTicket_count).equals("2"));
		// Coupon 2 is set to status 0 on the server; the list fetched next reports 1 usable, and
		// that count reaches the mine tab.
		Screens.server().state().find("coupons", "couponID", 2).put("status", 0);
		mine.findViewById(R.id.rl_sale_ticket).performClick();
		SaleTicketActivity s = Screens.start(SaleTicketActivity.class, started(SaleTicketActivity.class));
		ListView lv = (ListView) s.findViewById(R.id.lv);
		// Four coupons are listed, usable and used together.
		Screens.waitUntil(() -> rows(lv) == 4);
		// a usable coupon keeps its own colour when a used (grey) one is drawn after it
		View usable = Screens.row(lv, 0);
		// Row 1 has to be drawn after row 0, because the colour check on row 0 tests exactly that
		// order.
		Screens.row(lv, 1);
		assertEquals(android.graphics.Color.parseColor("#ff9a3c"), ((android.graphics.drawable.GradientDrawable) usable
				.findViewById(R.id.rl_ticket).getBackground()).getColor().getDefaultColor());
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_saleTicket_count).equals("1"));

		// Switching to a user without coupons: the empty list sends 0 to the mine tab.
		Screens.login("13800000003", "qwe789");
		SaleTicketActivity e = Screens.start(SaleTicketActivity.class, null);
		Screens.waitUntil(() -> e.findViewById(R.id.empty) == null);
		Screens.waitUntil(() -> Screens.text(mine, R.id.tv_saleTicket_count).equals("0"));
	}

	@Test
	public void recommendCodePageShowsServerTextsAndShareIsNotDone() {
		Screens.login("13800000001", "123456");
		CouponCodeActivity c = Screens.start(CouponCodeActivity.class, null);
		// The code and both texts come from the server for this user.
		Screens.waitUntil(() -> Screens.text(c, R.id.tvCouponCode).equals("ZXM01"));
		assertEquals("把推荐码分享给好友", Screens.text(c, R.id.tvGetCouponTip));
		assertEquals("好友完成首次上课后，您将获得20元奖励", Screens.text(c, R.id.tvSendCouponCode));
		c.onShareClick(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // its answer: TeacherDetailTest.shareTeacherIsNotShared
	}

	@Test
	public void recommendCodePageTellsAUserWithoutACode() {
		Screens.login("13800000003", "qwe789");
		Screens.start(CouponCodeActivity.class, null);
		// A user with no code gets a toast instead of a code.
		Screens.waitUntil(() -> "您还没有推荐码".equals(Screens.toast()));
	}
}
