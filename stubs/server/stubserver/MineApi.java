// Stand-in for the app's own backend (test code): the wallet endpoints (balance and bills, bill detail and
// refund, recharge, withdraw and bank card, coupons), the coupon-code pages and the feedback form.
//
// Tables (seed.json):
//   bills      one row per bill, also written by other areas (e.g. an order paid from the balance):
//              billingID (long), userID (long),
//              billingType (int: 0 课程, 1 充值, 2 退款, 3 推荐码奖励, 4 提现, 5 赠送锦旗 — the codes
//                           BillDetailActivity shows; basedata's billingServiceTypeList names them),
//              memo (String), amount (double, always positive; money in for 1/2/3, out for 0/4/5),
//              status (int: 0 待付款, 1 处理中 (a paid course not finished yet, a withdrawal under way),
//                      2 已完成, 3 已退款 — basedata's billingStatusList names them),
//              createTime, payTime ("yyyy-MM-dd HH:mm"; payTime "" while unpaid),
//              optional: orderNo, orderAmount (double), hourCount (number),
//                        teacherID, teacherName, teacherHeadPic, courseTimeList [{courseDate, timeRegion, statusText}].
//              The type/status names, the icon, the refund/pay operation (opType) and the account amounts
//              are derived here; rows hold only the fields above.
//   coupons    couponID, userID, couponName, money, startDate, endDate, status (1 可使用, 0 已使用, 2 已过期),
//              statusText, remark, calcType, bgColor, prime, multiple (the fields CouponVO reads)
//   bankcards  one per user: userID, bankid, bankName, cityID, districtID, branchName, accountName, bankCardNo
//   systemCouponCodes  code, hintText (promo codes that belong to no user)
//   feedbacks  feedbackID, userID, content, createTime
// users.balance is the account balance.
package stubserver;

import static stubserver.State.now;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MineApi {

	private final State st;

	private MineApi(StubServer s) {
		st = s.state();
	}

	static void register(StubServer s) {
		MineApi api = new MineApi(s);
		s.route("/v3/student/billing/list", api::billList);
		s.route("/v3/student/billing/detail", api::billDetail);
		s.route("/v3/student/billing/savebillingrefund", api::refund);
		s.route("/v3/student/billing/withdraw", api::withdrawInfo);
		s.route("/v3/student/billing/savebankcardbinding", api::bindBankCard);
		s.route("/v3/student/billing/savewithdrawapply", api::withdraw);
		s.route("/v3/student/order/saverecharge", api::saveRecharge);
		s.route("/v3/student/order/paymentnotify", api::paymentNotify);
		s.route("/v3/student/coupon/list", api::couponList);
		s.route("/v3/student/user/couponcode", api::couponCode);
		s.route("/v3/couponcode/getownerinfo", api::couponOwner);
		s.route("/v3/student/user/savefeedback", api::feedback);
	}

	// ---- bills ----

	/** Paged (p) bills of the user, newest first; history filters: month ("yyyy-MM"), billingType, status (-1 or absent: all). */
	private Object billList(Req r) throws Exception {
		JSONObject u = r.needUser();
		String month = r.get("month", "");
		int type = r.getInt("billingType", -1);
		int status = r.getInt("status", -1);
		synchronized (st) {
			List<JSONObject> bills = new ArrayList<JSONObject>();
			double waitAmount = 0;
			double waitHours = 0;
			for (JSONObject b : st.where("bills", "userID", u.opt("userID"))) {
				if (b.optInt("billingType") == 0 && b.optInt("status") == 1) {
					waitAmount += b.optDouble("amount", 0);
					waitHours += b.optDouble("hourCount", 0);
				}
				if ((month.isEmpty() || b.optString("createTime").startsWith(month)) && (type < 0 || b.optInt("billingType") == type)
						&& (status < 0 || b.optInt("status") == status)) {
					bills.add(b);
				}
			}
			bills.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			JSONArray list = new JSONArray();
			for (JSONObject b : r.page(bills)) {
				list.put(new JSONObject().put("billingID", b.opt("billingID")).put("billingIcon", icon(b))
						.put("billingTypeName", typeName(b)).put("memo", b.optString("memo")).put("payTime", time(b))
						.put("amount", (moneyIn(b) ? "+" : "-") + String.format("%.2f", b.optDouble("amount", 0)))
						.put("statusText", statusText(b)));
			}
			JSONObject data = new JSONObject().put("accountAmount", u.optDouble("balance", 0))
					.put("waitCourseHour", trim(waitHours)).put("waitUseAmount", String.format("%.2f", waitAmount))
					.put("totalCount", bills.size()).put("billingList", list);
			// the account screen reads isMore beside status, not inside data
			return new StubServer.Reply("ok", data, new JSONObject().put("isMore", r.more(bills)));
		}
	}

	private Object billDetail(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject b = userBill(u, r.get("billingID"));
			JSONObject info = new JSONObject(b.toString());
			info.remove("userID");
			info.put("billingNo", b.opt("billingID")).put("billingIcon", icon(b)).put("billingTypeName", typeName(b))
					.put("statusText", statusText(b)).put("payTime", b.optString("payTime")).put("opType", opType(b))
					.put("accountAmount", u.optDouble("balance", 0))
					.put("cancelHintText", "申请退款后，" + String.format("%.2f", b.optDouble("amount", 0)) + "元将退回您的账户余额，确定申请退款吗？");
			if (!info.has("hourCount")) {
				info.put("hourCount", 0);
			}
			return new JSONObject().put("billingInfo", info);
		}
	}

	/** A paid course not finished yet goes back to the balance; the bill becomes 已退款 and a 退款 bill is added. */
	private Object refund(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject b = userBill(u, r.get("billingID"));
			if (opType(b) != 1) {
				throw new ApiError("该账单不能退款");
			}
			double amount = b.optDouble("amount", 0);
			b.put("status", 3);
			u.put("balance", u.optDouble("balance", 0) + amount);
			addBill(u, 2, b.optString("memo") + " 退款", amount, 2);
			return null;
		}
	}

	// ---- withdraw, bank card ----

	private Object withdrawInfo(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			return withdrawData(u);
		}
	}

	private Object bindBankCard(Req r) throws Exception {
		JSONObject u = r.needUser();
		String cardNo = r.get("bankCardNo", "").trim();
		String name = r.get("accountName", "").trim();
		String branch = r.get("branchName", "").trim();
		synchronized (st) {
			JSONObject bank = st.find("banks", "bankid", r.getInt("bankid", 0));
			if (bank == null) {
				throw new ApiError("所在银行不能为空");
			}
			if (!cardNo.matches("\\d{16,19}")) {
				throw new ApiError("请输入正确的银行卡号");
			}
			if (name.isEmpty()) {
				throw new ApiError("请输入正确的姓名");
			}
			if (branch.isEmpty()) {
				throw new ApiError("支行名称不能为空");
			}
			JSONObject city = st.find("bankCities", "cityID", r.getInt("cityID", 0));
			if (city == null) {
				throw new ApiError("开户城市不能为空");
			}
			JSONObject card = st.find("bankcards", "userID", u.opt("userID"));
			if (card == null) {
				card = st.insert("bankcards", new JSONObject().put("userID", u.opt("userID")));
			}
			card.put("bankid", bank.optInt("bankid")).put("bankName", bank.optString("bankName")).put("cityID", city.optInt("cityID"))
					.put("districtID", r.getInt("districtID", 0)).put("branchName", branch).put("accountName", name).put("bankCardNo", cardNo);
			return withdrawData(u);
		}
	}

	private Object withdraw(Req r) throws Exception {
		JSONObject u = r.needUser();
		double amount = r.getDouble("withdrawAmount", 0);
		synchronized (st) {
			JSONObject card = st.find("bankcards", "userID", u.opt("userID"));
			if (card == null) {
				throw new ApiError("请先绑定银行卡");
			}
			if (amount <= 0) {
				throw new ApiError("单笔提现金额必须大于0");
			}
			double balance = u.optDouble("balance", 0);
			if (amount > balance + 1e-9) {
				throw new ApiError("账户余额不够提现");
			}
			u.put("balance", Math.round((balance - amount) * 100) / 100.0);
			addBill(u, 4, "提现到" + card.optString("bankName"), amount, 1);
			return new JSONObject().put("hint", "预计1-3个工作日到账，请注意查收");
		}
	}

	/** isBinding, the withdrawable amount and the bound card (callers hold the lock). */
	private JSONObject withdrawData(JSONObject u) throws Exception {
		JSONObject card = st.find("bankcards", "userID", u.opt("userID"));
		JSONObject data = new JSONObject().put("isBinding", card == null ? 0 : 1).put("maxAmount", u.optDouble("balance", 0));
		if (card != null) {
			String no = card.optString("bankCardNo");
			data.put("bankcard", card.optString("bankName") + "(尾号" + no.substring(Math.max(0, no.length() - 4)) + ")")
					.put("bankCardNo", no).put("bankName", card.optString("bankName")).put("bankAccount", card.optString("accountName"))
					.put("bankKind", "储蓄卡").put("bankBranch", card.optString("branchName"));
		}
		return data;
	}

	// ---- recharge ----

	/** A recharge order (a 充值 bill, 待付款), new or the given unpaid orderNo; answers the pay data of the chosen channel. */
	private Object saveRecharge(Req r) throws Exception {
		JSONObject u = r.needUser();
		double amount = r.getDouble("amount", 0);
		int payType = r.getInt("payType", 0);
		if (amount <= 0 || amount > 50000) {
			throw new ApiError("充值金额不正确");
		}
		if (payType != 2 && payType != 3) {
			throw new ApiError("请选择支付方式");
		}
		synchronized (st) {
			JSONObject b = null;
			String orderNo = r.get("orderNo", "");
			if (!orderNo.isEmpty()) {
				b = st.find("bills", "orderNo", orderNo);
				if (b == null || !String.valueOf(b.opt("userID")).equals(String.valueOf(u.opt("userID")))
						|| b.optInt("billingType") != 1 || b.optInt("status") != 0) {
					throw new ApiError("订单不存在或已支付");
				}
			} else {
				b = addBill(u, 1, "账户充值", amount, 0);
				b.put("orderNo", "R" + b.opt("billingID")).put("orderAmount", amount);
			}
			b.put("payType", payType);
			JSONObject result = payData(payType, b.optString("orderNo"), b.opt("billingID"), String.format("%.2f", amount), "账户充值");
			return new JSONObject().put("orderNo", b.optString("orderNo")).put("payType", payType).put("result", result);
		}
	}

	/**
	 * What the app hands to the pay SDK of payType (also for TeacherApi's course orders): 2 Alipay's payString,
	 * else WeChat's payModel. The SDKs are stand-ins that never pay.
	 */
	static JSONObject payData(int payType, String orderNo, Object billingID, String amount, String subject) throws Exception {
		JSONObject result = new JSONObject();
		if (payType == 2) {
			return result.put("payString", "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + amount + "\"&subject=\"" + subject + "\"");
		}
		return result.put("payModel", new JSONObject().put("appId", "stand-in").put("partnerId", "stand-in")
				.put("prepayId", orderNo).put("nonceStr", String.valueOf(billingID))
				.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).put("packageValue", "Sign=WXPay").put("sign", ""));
	}

	/** The payment channels are stand-ins that never take money, so no order is ever confirmed as paid. */
	private Object paymentNotify(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject b = st.find("bills", "orderNo", r.get("orderNo", ""));
			if (b == null || !String.valueOf(b.opt("userID")).equals(String.valueOf(u.opt("userID")))) {
				throw new ApiError("订单不存在");
			}
			if (b.optInt("status") == 0) {
				throw new ApiError("订单未支付");
			}
			return new JSONObject().put("showReward", 0).put("linkUrl", "");
		}
	}

	// ---- coupons, coupon codes ----

	private Object couponList(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONArray list = new JSONArray();
			for (JSONObject c : st.where("coupons", "userID", u.opt("userID"))) {
				JSONObject item = new JSONObject(c.toString());
				item.remove("userID");
				list.put(item);
			}
			return new JSONObject().put("couponList", list);
		}
	}

	/** The user's own promo code and its share texts. */
	private Object couponCode(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			String code = u.optString("couponCode");
			if (code.isEmpty()) {
				throw new ApiError("您还没有推荐码");
			}
			String link = st.host() + "/m/app/couponcode?code=" + code;
			return new JSONObject().put("couponCodetext1", "把推荐码分享给好友").put("couponCode", code)
					.put("couponCodetext2", "好友注册时填写您的推荐码，即可获得优惠券")
					.put("couponCodetext3", "好友完成首次上课后，您将获得20元奖励")
					.put("shareNode", new JSONObject().put("title", "送你一张优惠券").put("desc", "注册时填写推荐码 " + code + " 即可领取")
							.put("imgUrl", st.imageUrl("share_couponcode")).put("link", link));
		}
	}

	/** Who a promo code belongs to: a user (userExisted 1) or the system (0). */
	private Object couponOwner(Req r) throws Exception {
		String code = r.get("couponcode", "").trim();
		synchronized (st) {
			for (JSONObject u : st.table("users")) {
				if (!code.isEmpty() && code.equalsIgnoreCase(u.optString("couponCode"))) {
					String name = u.optString("studentName").isEmpty() ? "好友" : u.optString("studentName");
					return new JSONObject().put("userExisted", 1).put("userInfo", new JSONObject().put("userName", name)
							.put("userHeadPic", u.optString("headPic")).put("showText", name + "邀请您使用疯狂老师"));
				}
			}
			for (JSONObject c : st.table("systemCouponCodes")) {
				if (code.equalsIgnoreCase(c.optString("code"))) {
					return new JSONObject().put("userExisted", 0).put("hintText", c.optString("hintText"));
				}
			}
			throw new ApiError("您输入的优惠码不存在");
		}
	}

	// ---- feedback ----

	/** The form sends its JSON (device fields, "user" = the userID, "content") without a token. */
	private Object feedback(Req r) throws Exception {
		String content = r.get("content", "").trim();
		if (content.isEmpty()) {
			throw new ApiError("亲，请输入您的建议");
		}
		synchronized (st) {
			st.insert("feedbacks", new JSONObject().put("feedbackID", st.nextId("feedbacks", "feedbackID"))
					.put("userID", r.get("user", "")).put("content", content).put("createTime", now()));
			return new StubServer.Reply("感谢您的反馈", null, null);
		}
	}

	// ---- helpers (callers hold the State lock) ----

	private JSONObject userBill(JSONObject u, String billingID) throws ApiError {
		JSONObject b = st.find("bills", "billingID", billingID == null ? "" : billingID.trim());
		if (b == null || !String.valueOf(b.opt("userID")).equals(String.valueOf(u.opt("userID")))) {
			throw new ApiError("账单不存在");
		}
		return b;
	}

	/** Adds a bill of the user (status 0 unpaid: no pay time). */
	private JSONObject addBill(JSONObject u, int type, String memo, double amount, int status) throws Exception {
		String now = now();
		return st.insert("bills", new JSONObject().put("billingID", st.nextId("bills", "billingID")).put("userID", u.opt("userID"))
				.put("billingType", type).put("memo", memo).put("amount", amount).put("status", status).put("createTime", now)
				.put("payTime", status == 0 ? "" : now));
	}

	/** 1: refundable (a paid course not finished yet), 2: payable (unpaid), 0: none. */
	private static int opType(JSONObject b) {
		if (b.optInt("status") == 0) {
			return 2;
		}
		return b.optInt("billingType") == 0 && b.optInt("status") == 1 ? 1 : 0;
	}

	private static boolean moneyIn(JSONObject b) {
		int t = b.optInt("billingType");
		return t == 1 || t == 2 || t == 3;
	}

	/** The names basedata gives (billingServiceTypes, billingStatus). */
	private String typeName(JSONObject b) {
		JSONObject t = st.find("billingServiceTypes", "billingType", b.optInt("billingType"));
		return t == null ? "" : t.optString("billingTypeName");
	}

	private String statusText(JSONObject b) {
		JSONObject s = st.find("billingStatus", "status", b.optInt("status"));
		return s == null ? "" : s.optString("statusText");
	}

	private String icon(JSONObject b) {
		return b.optString("teacherHeadPic").isEmpty() ? st.imageUrl("bill_" + b.optInt("billingType")) : b.optString("teacherHeadPic");
	}

	/** The list shows the pay time, or the creation time while unpaid. */
	private static String time(JSONObject b) {
		return b.optString("payTime").isEmpty() ? b.optString("createTime") : b.optString("payTime");
	}

	private static String trim(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
