/*
 * Drives the booking flow under Robolectric and checks both the screens and the server's rows:
 * choosing a course on the teacher detail screen, choosing hours, the server's course check, and
 * the confirm screen with coupons and a referral code. Each test logs in, starts an activity with
 * the extras its caller would pass, clicks through it with the Screens helpers, and takes the
 * following screen's intent with next(). A refusal is checked by waiting for its toast and then
 * finding that no screen was started. login, next, assertScreen and row are package-static so that
 * PayTest can import them. Tests that edit a row with put do it before the screen that reads that
 * row is opened.
 */
package com.galravo.enjoystudy.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.activity.mine.SelectSaleTicketActivity;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportConfirmActivity;
import com.galravo.enjoystudy.activity.teacher.PayResultActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Booking a course: picking it, the hours and the check, the confirm screen with coupons and a referral code. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void setUp() {
		// Runs before every test and before any login, so each test's login and screens talk to
		// the server this sets up.
		Screens.freshServer();
	}

	/**
	 * Logs in, then calls nextStarted until it returns null, so that a later next() in a test gets
	 * the screen its own click opened and not one left over from logging in.
	 */
	static void login(String phone, String password) {
		Screens.login(phone, password);
		// The loop body is empty on purpose: the call in the condition does all the work, and null
		// ends the loop.
		while (Screens.nextStarted() != null) {
		}
	}

	/** The next screen the app starts, once it has. */
	static Intent next() {
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] got = new Intent[1];
		// The condition both fetches and tests, so the intent that ended the wait is the one
		// returned; calling nextStarted again afterwards would ask for a different intent.
		Screens.waitUntil(() -> (got[0] = Screens.nextStarted()) != null);
		return got[0];
	}

	static void assertScreen(Class<? extends Activity> c, Intent i) {
		// Compares fully qualified class names taken from the intent's explicit component; an
		// intent with no component would throw a NullPointerException here rather than fail the
		// assertion.
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	static JSONObject row(String table, String field, Object value) {
		// Finds one row of the named table by a field value in the server's current state; tests
		// use it both to check results and to edit rows before a screen reads them.
		return Screens.server().state().find(table, field, value);
	}

	private static TeacherDetailActivity detail(long teacherId) {
		// Opens the detail screen for that teacher with the long extra teacherId.
		TeacherDetailActivity d = Screens.start(TeacherDetailActivity.class, new Intent().putExtra("teacherId", teacherId));
		// The course rows the tests click are children of ll_courseContainer, so nothing is
		// clicked until that layout can be found.
		Screens.waitUntil(() -> d.findViewById(R.id.ll_courseContainer) != null);
		return d;
	}

	private static CourseReportActivity report(int typeCourse, String priceKey, double price, int subjectID) {
		// Opens the hour picker the way the teacher detail screen does: typeCourse is 0 for a
		// trial, 1 for one-to-one and 2 for a class course (as the first test checks), priceKey
		// names the price extra (expPrice or onePrice), and the teacher is always 1.
		return Screens.start(CourseReportActivity.class, new Intent().putExtra("typeCourse", typeCourse).putExtra(priceKey, price)
				.putExtra("teacherID", 1L).putExtra("subjectID", subjectID));
	}

	private static ClassCourseVO classCourse(long id, int maxCount, double remainHour, double remainPrice) {
		// Builds the class-course value that a class course row passes as cvo; for example
		// classCourse(1, 20, 24, 1920) shows 20 places and leads to an allPrice of 1920.
		ClassCourseVO c = new ClassCourseVO();
		c.classCourseID = id;
		c.teacherID = 1;
		c.courseTitle = "班课" + id;
		c.maxCount = maxCount;
		c.price = 80;
		// hourCount and remainHour both take the remaining hours, so the course looks as if none
		// of it has been used yet.
		c.hourCount = remainHour;
		c.remainHour = remainHour;
		c.remainPrice = remainPrice;
		return c;
	}

	/** Trial, one-to-one per subject and class course each open the booking screen; logged out → login. */
	@Test
	public void pickACourseFromTheTeacherDetail() {
		TeacherDetailActivity d = detail(1);
		// While logged out, the trial button opens the login screen instead of the booking screen.
		Screens.click(d, R.id.tv_fellCourseApply);
		assertScreen(LoginActivity.class, next());

		login("13800000001", "123456");
		// A new detail screen is opened after logging in, and the rest of the test works on it.
		d = detail(1);
		Screens.click(d, R.id.tv_fellCourseApply);
		Intent trial = next();
		assertScreen(CourseReportActivity.class, trial);
		assertEquals(0, trial.getIntExtra("typeCourse", -1));
		assertEquals(50.0, trial.getDoubleExtra("expPrice", 0), 0.001);
		assertEquals(1L, trial.getLongExtra("teacherID", 0));

		// Rows are taken by position: child 1 is a one-to-one row (subject 4, 150 per hour) and
		// child 2 is the row for class course 1.
		LinearLayout courses = (LinearLayout) d.findViewById(R.id.ll_courseContainer);
		courses.getChildAt(1).findViewById(R.id.tv_121CourseApply).performClick();
		Intent one = next();
		assertEquals(1, one.getIntExtra("typeCourse", -1));
		assertEquals(150.0, one.getDoubleExtra("onePrice", 0), 0.001);
		assertEquals(4, one.getIntExtra("subjectID", 0));

		courses.getChildAt(2).findViewById(R.id.tv_apply).performClick();
		Intent cls = next();
		assertEquals(2, cls.getIntExtra("typeCourse", -1));
		ClassCourseVO cvo = (ClassCourseVO) cls.getSerializableExtra("cvo");
		assertEquals(1L, cvo.classCourseID);
		assertEquals(1L, cvo.teacherID);
	}

	/** The totals follow the hours; the server's check passes the course on to the confirm screen. */
	@Test
	public void chooseHoursAndCheckTheCourse() {
		login("13800000001", "123456");
		// One-to-one lesson in subject 2 at 150 per hour.
		CourseReportActivity a = report(1, "onePrice", 150, 2);
		// The screen starts at 20 hours: 20 × 150 = 3000.00.
		assertEquals("3000.00元", Screens.text(a, R.id.tvCostEachCourse));
		// Each add or reduce click changes the hours by one: 20 becomes 21, two reductions bring
		// it to 19, and 19 × 150 = 2850.00.
		Screens.click(a, R.id.ivAdd);
		assertEquals("21小时", Screens.text(a, R.id.tvAllHour));
		Screens.click(a, R.id.ivReduce);
		Screens.click(a, R.id.ivReduce);
		assertEquals("19", Screens.text(a, R.id.etCoursehour));
		assertEquals("2850.00元", Screens.text(a, R.id.tvCostEachCourse));
		// Next asks the server to check the course, and the confirm screen starts only if the
		// check passes, carrying the hours, the total, the type and the referral info extra.
		Screens.click(a, R.id.btnNext);
		Intent confirm = next();
		assertScreen(CourseReportConfirmActivity.class, confirm);
		assertEquals(19.0, confirm.getDoubleExtra("allTime", 0), 0.001);
		assertEquals(2850.0, confirm.getDoubleExtra("allPrice", 0), 0.001);
		assertEquals(1, confirm.getIntExtra("type", -1));
		assertTrue(confirm.hasExtra("tuijianCodeInfo"));

		// a trial is one fixed hour and needs no check
		CourseReportActivity t = report(0, "expPrice", 50, 0);
		assertEquals("1小时", Screens.text(t, R.id.tvAllHour));
		Screens.click(t, R.id.btnNext);
		// The intent is read at once with nextStarted and not with next(), because no server check
		// comes before the trial's confirm screen.
		Intent trial = Screens.nextStarted();
		assertEquals(0, trial.getIntExtra("type", -1));
		assertEquals(50.0, trial.getDoubleExtra("allPrice", 0), 0.001);

		// a class course with places left
		CourseReportActivity c = Screens.start(CourseReportActivity.class,
				new Intent().putExtra("typeCourse", 2).putExtra("cvo", classCourse(1, 20, 24, 1920)));
		// maxCount 20 is shown as 20 places left.
		assertEquals("20人", Screens.text(c, R.id.tvLeaveNum));
		Screens.click(c, R.id.btnNext);
		Intent cls = next();
		assertEquals(2, cls.getIntExtra("type", -1));
		// allPrice is 1920, the remainPrice the course was built with (80 × 24 gives the same
		// number here).
		assertEquals(1920.0, cls.getDoubleExtra("allPrice", 0), 0.001);
	}

	/** Refusals: a subject the teacher does not teach, a full class course. */
	@Test
	public void theServersRefusalIsShown() {
		login("13800000001", "123456");
		// Subject 5 is one that teacher 1 does not teach, so the server's check refuses it.
		CourseReportActivity a = report(1, "onePrice", 150, 5);
		Screens.click(a, R.id.btnNext);
		// The refusal arrives with the server's answer, so the test waits for its toast instead of
		// reading it right away.
		Screens.waitUntil(() -> "老师不教这个科目".equals(Screens.toast()));

		// Class course 2 is full on the server even though the value passed here allows 2 places;
		// the server's answer decides.
		CourseReportActivity c = Screens.start(CourseReportActivity.class,
				new Intent().putExtra("typeCourse", 2).putExtra("cvo", classCourse(2, 2, 10, 1000)));
		Screens.click(c, R.id.btnNext);
		Screens.waitUntil(() -> "该班课名额已满".equals(Screens.toast()));
		// After a refusal no screen may start.
		assertNull(Screens.nextStarted());
	}

	private static CourseReportConfirmActivity confirmOneToOne() {
		// Reaches a one-to-one confirm screen for 20 hours at 150 (3000.00). The checked intent is
		// started by hand, because Robolectric does not launch the next activity by itself.
		CourseReportActivity a = report(1, "onePrice", 150, 2);
		Screens.click(a, R.id.btnNext);
		return Screens.start(CourseReportConfirmActivity.class, next());
	}

	/** Coupons add up (a coupon that does not go with them is refused), a referral code, the order. */
	@Test
	public void confirmTheOrderWithCouponsAndAReferralCode() throws Exception {
		// Signs in with the second test account, the one whose coupons, referral code and order
		// rows are checked below.
		login("13800000002", "abc123");
		CourseReportConfirmActivity c = confirmOneToOne();
		assertEquals("3000.00元", Screens.text(c, R.id.tvTotalFee));
		// Before any code is entered, the hint offers 20 off for a friend's referral code.
		assertEquals("输入好友的推荐码立减20元", Screens.text(c, R.id.tvDiscountHintText));

		Screens.click(c, R.id.llDiscountCoupon);
		Intent pick = next();
		SelectSaleTicketActivity s = Screens.start(SelectSaleTicketActivity.class, pick);
		ListView list = (ListView) s.findViewById(R.id.listview);
		// Adapter positions include the list's header views, so the first coupon sits at
		// getHeaderViewsCount().
		int first = list.getHeaderViewsCount();
		// Coupons arrive from the server later; waiting for the third item makes sure all three
		// rows the test touches exist.
		Screens.waitUntil(() -> list.getAdapter().getItem(first + 2) != null);
		// Each row view is built fresh from the adapter (null convertView), so every getView call
		// returns a view for that row alone.
		View thirty = list.getAdapter().getView(first, null, list);
		thirty.findViewById(R.id.iv_select_status).performClick();
		list.getAdapter().getView(first + 1, null, list).findViewById(R.id.iv_select_status).performClick();
		// With the first two coupons chosen, the third cannot be combined with them, so its
		// selector is disabled.
		assertFalse(list.getAdapter().getView(first + 2, null, list).findViewById(R.id.iv_select_status).isEnabled());
		// the refused coupon turns grey, the chosen one keeps its own colour
		assertEquals(Color.parseColor("#ff9a3c"),
				((GradientDrawable) thirty.findViewById(R.id.rl_ticket).getBackground()).getColor().getDefaultColor());
		s.finish();
		// Passes the picker's result intent back to the confirm screen as the result of the pick
		// request, just as Android does when the picker closes.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("使用优惠券（已选择2张)", Screens.text(c, R.id.tvDiscountCoupon));
		// The two chosen coupons take 50 off in total: 3000.00 − 50 = 2950.00.
		assertEquals("2950.00元", Screens.text(c, R.id.tvTotalFee));

		Screens.type(c, R.id.etTuijianCode, "ZXM01");
		// The code lookup answers asynchronously; the referrer's name appearing shows that the
		// answer has been applied.
		Screens.waitUntil(() -> "张小明".equals(Screens.text(c, R.id.tvReferrerName)));
		// The referral takes another 20 off: 2950.00 − 20 = 2930.00.
		assertEquals("2930.00元", Screens.text(c, R.id.tvTotalFee));
		assertEquals(View.GONE, c.findViewById(R.id.tvDiscountHintText).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.view_tjline3).getVisibility());

		// Pay creates the order on the server and opens the pay screen with its order number.
		Screens.click(c, R.id.btnPay);
		Intent pay = next();
		assertScreen(CoursePayActivity.class, pay);
		// The new order is found through the order number given to the pay screen. Its
		// discountAmount holds only the referral's 20, while the coupons are stored as ids 5 and
		// 6.
		JSONObject order = row("orders", "orderNo", pay.getStringExtra("orderNo"));
		assertEquals(2930.0, order.getDouble("orderAmount"), 0.001);
		assertEquals(20.0, order.getDouble("discountAmount"), 0.001);
		assertEquals("[5,6]", order.getJSONArray("couponIDs").toString());
		assertEquals(2930.0, pay.getDoubleExtra("orderAmount", 0), 0.001);
	}

	/** The code a student registered with is filled in, cannot be changed and takes its discount off. */
	@Test
	public void theCodeGivenAtRegistrationIsApplied() throws Exception {
		// Gives user 10002's row a registration code before logging in, so the confirm screen
		// finds the code when it opens; this relies on 10002 being the account that logs in next.
		row("users", "userID", 10002).put("registerCouponCode", "ZXM01");
		login("13800000002", "abc123");
		CourseReportConfirmActivity c = confirmOneToOne();
		assertEquals("ZXM01", Screens.text(c, R.id.etTuijianCode));
		// The prefilled code cannot be edited.
		assertFalse(c.findViewById(R.id.etTuijianCode).isEnabled());
		assertEquals("张小明", Screens.text(c, R.id.tvReferrerName));
		// Only the referral discount applies here, with no coupons: 3000.00 − 20 = 2980.00.
		assertEquals("2980.00元", Screens.text(c, R.id.tvTotalFee));
	}

	/** A free-course coupon on a trial shuts out the others and the order is paid at once. */
	@Test
	public void aFreeTrialCouponPaysTheOrder() {
		login("13800000001", "123456");
		CourseReportActivity t = report(0, "expPrice", 50, 0);
		Screens.click(t, R.id.btnNext);
		CourseReportConfirmActivity c = Screens.start(CourseReportConfirmActivity.class, Screens.nextStarted());
		// A trial hides the whole referral layout.
		assertEquals(View.GONE, c.findViewById(R.id.tjLayout).getVisibility());
		Screens.click(c, R.id.llDiscountCoupon);
		Intent pick = next();
		SelectSaleTicketActivity s = Screens.start(SelectSaleTicketActivity.class, pick);
		ListView list = (ListView) s.findViewById(R.id.listview);
		int first = list.getHeaderViewsCount();
		// Waits until both of this user's coupons have loaded.
		Screens.waitUntil(() -> list.getAdapter().getItem(first + 1) != null);
		// Choosing the second coupon, the free-course one, disables the other.
		list.getAdapter().getView(first + 1, null, list).findViewById(R.id.iv_select_status).performClick();
		assertFalse(list.getAdapter().getView(first, null, list).findViewById(R.id.iv_select_status).isEnabled());
		s.finish();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());

		// Because the coupon covers the whole trial, Pay goes straight to the result screen and
		// skips the pay screen.
		Screens.click(c, R.id.btnPay);
		Intent result = next();
		assertScreen(PayResultActivity.class, result);
		// typeResult 1 is the success value and 2 the failure value, as PayTest also checks.
		assertEquals(1, result.getIntExtra("typeResult", 0));
		assertEquals("优惠券", result.getStringExtra("content"));
		// After the order is paid with it, the server shows coupon 2 with status 0.
		assertEquals(0, row("coupons", "couponID", 2).optInt("status"));
		// The balance is still 500, so nothing was charged to it.
		assertEquals(500.0, row("users", "userID", 10001).optDouble("balance"), 0.001);
	}

	/** A student without coupons sees the empty view. */
	@Test
	public void noCouponsShowTheEmptyView() {
		login("13800000003", "qwe789");
		// Opens the coupon picker directly with the extras the confirm screen would pass: teacher,
		// course type, subject, 20 hours and an amount of 3000.
		SelectSaleTicketActivity s = Screens.start(SelectSaleTicketActivity.class, new Intent().putExtra("teacherID", 1L)
				.putExtra("courseType", 1).putExtra("subjectID", 2).putExtra("hourCount", 20.0).putExtra("amount", 3000.0));
		Screens.waitUntil(() -> s.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
	}

	/** A code changed before its lookup answers takes no referrer and no discount. */
	@Test
	public void aCodeChangedBeforeItsAnswerTakesNoDiscount() {
		login("13800000002", "abc123");
		CourseReportConfirmActivity c = confirmOneToOne();
		// Holding the lock on the server state means that, so long as the server also synchronizes
		// on that object, the lookup for ZXM01 cannot be answered until the field already reads
		// ZXM0.
		synchronized (Screens.server().state()) { // the server waits: the lookup of ZXM01 is still out
			Screens.type(c, R.id.etTuijianCode, "ZXM01");
			Screens.type(c, R.id.etTuijianCode, "ZXM0");
		}
		// Releases the held answer and lets it arrive.
		Screens.settle();
		// The late answer belongs to a code that is no longer in the field, so it is ignored: no
		// referrer, and the total stays 3000.00.
		assertEquals(View.GONE, c.findViewById(R.id.referrerInfoLayout).getVisibility());
		assertEquals("3000.00元", Screens.text(c, R.id.tvTotalFee));
	}

	/** Refusals: an unknown code, a code that is not a person's, a code shorter than five. */
	@Test
	public void badReferralCodesAreRefused() {
		login("13800000001", "123456");
		CourseReportConfirmActivity c = confirmOneToOne();
		// A five-character code that does not exist on the server.
		Screens.type(c, R.id.etTuijianCode, "QQQQQ");
		Screens.waitUntil(() -> "您输入的优惠码不存在".equals(Screens.toast()));
		// A code that exists but belongs to no person; its toast says it is a new-user coupon.
		Screens.type(c, R.id.etTuijianCode, "NEW88");
		Screens.waitUntil(() -> "新用户专享优惠码，注册后可在优惠券中领取".equals(Screens.toast()));
		assertEquals(View.GONE, c.findViewById(R.id.referrerInfoLayout).getVisibility());
		assertEquals("3000.00元", Screens.text(c, R.id.tvTotalFee));
		// A two-character code fails the five-character rule, which is checked when Pay is
		// clicked.
		Screens.type(c, R.id.etTuijianCode, "AB");
		Screens.click(c, R.id.btnPay);
		// The length toast appears at once, with no server round trip.
		assertEquals("推荐码为5位～", Screens.toast());
		// Half a second passes so that any delayed start would have time to happen; none may.
		Screens.passTime(500);
		assertNull(Screens.nextStarted());
	}
}
