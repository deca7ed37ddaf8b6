// Stand-in for the app's own backend (test code): the teacher-area endpoints: teacher list, ranking and detail,
// reviews, recommendations, silk flags, a teacher's feed and class courses, and booking: course check,
// coupons for an order, orders and paying them (from the account balance for real; Alipay/WeChat answers are
// handed to the app's stand-ins, which never pay).
//
// Tables (seed.json):
//   teachers       teacherID, teacherName, headPic, sex ("男"/"女"), gender (1 男, 2 女), cityID, districtIDs [],
//                  gradeIDs [], subjectIDs [], level, schoolAge, courseCount, onePrice, expPrice, isOpenOne,
//                  isOpenExp, isOpenClass, briefIntro, intro, phone, acceptFlag (1 accepts silk flags), flagPrice,
//                  pics [{type 0 picture / 1 video, url, videoUrl}]
//   teacherAds     cityID, adPicUrl, adLinkUrl (the list's ad header)
//   classcourses   classCourseID, teacherID, courseTitle, gradeNames, address, intro, classCourseStatusText, price,
//                  hourCount, remainHour, remainPrice, maxCount, courseTimeList [{classCourseTimeID, courseDate,
//                  beginTime, endTime, status, statusText}]
//   courseComments commentID, teacherID, studentID, courseType (0 体验 1 一对一 2 班课), classCourseID,
//                  classCourseTimeID, courseDate, score, scores [{itemID, score}], tags [], content,
//                  appendContent, teacherComment
//   recommends     recommendID, teacherID, studentID, studentName, school, gradeID, gradeName, content,
//                  contactMe (1/0), recommendDate
//   banners        bannerID, teacherID, studentID, studentName, grade (name), school, content, amount, orderNo,
//                  status (0 unpaid, 1 paid), createTime
//   orders         orderNo, userID, teacherID, orderType ("course"/"flag"), courseType, subjectID, classCourseID,
//                  hourCount, price, amount, discountAmount, couponIDs [], couponAmount, couponCode, orderAmount,
//                  paymentStatus (0/1), billingID, createTime, payTime
//   threads        threadID, tagID, contactID (the poster), content, picList [], threadDate, threadTime, upCount,
//                  commentCount; threadUps {threadID, userID} records who liked
// Shared: users (balance), bills (the rows MineApi reads), coupons, follows/groups/groupMembers (MessageApi).
package stubserver;

import static stubserver.State.now;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class TeacherApi {

	/** Rows a ranking shows on the overview before its "more" row. */
	private static final int RANK_PREVIEW = 3;
	/** What a referral code (another student's promo code) takes off a one-to-one or class course. */
	private static final double REFERRAL_DISCOUNT = 20;

	private final State st;

	private TeacherApi(StubServer s) {
		st = s.state();
	}

	static void register(StubServer s) {
		TeacherApi api = new TeacherApi(s);
		s.route("/v3/student/teacher/list", api::list);
		s.route("/v3/student/teacher/toplist", api::toplist);
		s.route("/v3/student/teacher/detail", api::detail);
		s.route("/v3/student/teacher/detailpart2", api::detailpart2);
		s.route("/v3/student/teacher/detailfeed", api::detailfeed);
		s.route("/v3/student/teacher/commentinfo", api::commentinfo);
		s.route("/v3/student/teacher/classcoursecommentlist", api::classcoursecommentlist);
		s.route("/v3/student/teacher/recommendlist", api::recommendlist);
		s.route("/v3/student/teacher/saverecommend", api::saverecommend);
		s.route("/v3/student/teacher/bannerlist", api::bannerlist);
		s.route("/v3/student/teacher/bannersend", api::bannersend);
		s.route("/v3/student/teacher/savebannersend", api::savebannersend);
		s.route("/v3/student/teacher/buycoursecheck", api::buycoursecheck);
		s.route("/v3/student/course/classcourseinfo", api::classcourseinfo);
		s.route("/v3/student/coupon/ordercouponlist", api::ordercouponlist);
		s.route("/v3/student/order/create", api::createOrder);
		s.route("/v3/student/order/payment", api::payment);
		s.route("/v3/find/contactsfeedlist", api::contactsfeedlist);
		s.route("/v3/find/savethreadup", api::savethreadup);
	}

	// ---- teachers: list, ranking, detail ----

	private Object list(Req r) throws Exception {
		synchronized (st) {
			int cityID = r.getInt("cityid", -1);
			int subjectID = r.getInt("subjectID", -1);
			int gradeID = r.getInt("gradeID", -1);
			int districtID = r.getInt("districtID", -1);
			int level = r.getInt("level", -1);
			int sex = r.getInt("sex", -1);
			int priceOrder = r.getInt("priceOrder", -1);
			String keyword = r.get("keyword", "").trim();
			if (keyword.contains("%")) {
				keyword = URLDecoder.decode(keyword, "UTF-8");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject t : st.table("teachers")) {
				if ((cityID < 0 || t.optInt("cityID") == cityID) && (subjectID < 0 || has(t, "subjectIDs", subjectID))
						&& (gradeID < 0 || has(t, "gradeIDs", gradeID)) && (districtID < 0 || has(t, "districtIDs", districtID))
						&& (level < 0 || t.optInt("level") == level) && (sex < 0 || t.optInt("gender") == sex)
						&& (keyword.isEmpty() || t.optString("teacherName").contains(keyword) || subjects(t).contains(keyword))) {
					found.add(t);
				}
			}
			if (priceOrder == 1) {
				found.sort(Comparator.comparingDouble(t -> t.optDouble("onePrice", 0)));
			} else if (priceOrder == 2) {
				found.sort(Comparator.comparingDouble((JSONObject t) -> t.optDouble("onePrice", 0)).reversed());
			}
			JSONArray teacherList = new JSONArray();
			for (JSONObject t : r.page(found)) {
				List<JSONObject> comments = st.where("courseComments", "teacherID", t.opt("teacherID"));
				int courses = st.where("classcourses", "teacherID", t.opt("teacherID")).size();
				teacherList.put(new JSONObject().put("teacherID", t.optLong("teacherID")).put("teacherName", t.optString("teacherName"))
						.put("teacherHeadPic", t.optString("headPic")).put("subjects", subjects(t)).put("courseCount", courses)
						.put("courseCountText", "本学期开课" + courses + "门").put("level", t.optInt("level"))
						.put("schoolAge", t.optInt("schoolAge")).put("commentStudentNum", students(comments))
						.put("commentScoreText", comments.isEmpty() ? "暂无评分" : "综合评分" + round(average(comments)))
						.put("isOpenClass", t.optInt("isOpenClass")).put("classMinPrice", minClassPrice(t))
						.put("priceDesc", money(t.optDouble("onePrice", 0)) + "元/小时"));
			}
			JSONArray adList = new JSONArray();
			for (JSONObject ad : st.table("teacherAds")) {
				if (cityID < 0 || ad.optInt("cityID") == cityID) {
					adList.put(new JSONObject().put("adPicUrl", ad.optString("adPicUrl")).put("adLinkUrl", ad.optString("adLinkUrl")));
				}
			}
			return new JSONObject().put("teacherList", teacherList).put("adList", adList).put("isMore", r.more(found))
					.put("noDataMessage", keyword.isEmpty() ? "没有找到符合条件的老师" : "没有找到与“" + keyword + "”相关的老师");
		}
	}

	private Object toplist(Req r) throws Exception {
		synchronized (st) {
			int cityID = r.getInt("cityid", -1);
			int topType = r.getInt("toptype", -1);
			String[] titles = { "", "人气榜", "好评榜", "锦旗榜" };
			JSONArray topList = new JSONArray();
			for (int type = 1; type <= 3; type++) {
				if (topType != -1 && topType != type) {
					continue;
				}
				List<JSONObject> teachers = new ArrayList<JSONObject>();
				for (JSONObject t : st.table("teachers")) {
					if (cityID < 0 || t.optInt("cityID") == cityID) {
						teachers.add(t);
					}
				}
				final int ty = type;
				teachers.sort(Comparator.comparingDouble((JSONObject t) -> rankValue(t, ty)).reversed());
				JSONArray list = new JSONArray();
				for (int i = 0; i < teachers.size() && (topType != -1 || i < RANK_PREVIEW); i++) {
					JSONObject t = teachers.get(i);
					double v = rankValue(t, type);
					String data = type == 1 ? (int) v + "人关注" : type == 2 ? (v > 0 ? round(v) + "分" : "暂无评分") : (int) v + "面锦旗";
					list.put(new JSONObject().put("teacherID", t.optLong("teacherID")).put("teacherName", t.optString("teacherName"))
							.put("teacherHeadPic", t.optString("headPic")).put("rankData", data));
				}
				topList.put(new JSONObject().put("topType", type).put("topTitle", titles[type]).put("teacherList", list)
						.put("isMore", topType == -1 && teachers.size() > RANK_PREVIEW ? 1 : 0));
			}
			return new JSONObject().put("topList", topList).put("isMore", 0);
		}
	}

	private double rankValue(JSONObject t, int type) {
		Object id = t.opt("teacherID");
		if (type == 1) {
			return st.where("follows", "contactID", id).size();
		}
		if (type == 2) {
			return average(st.where("courseComments", "teacherID", id));
		}
		return paidBanners(id).size();
	}

	private Object detail(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			JSONObject me = r.user();
			Object id = t.opt("teacherID");
			String name = t.optString("teacherName");
			JSONArray picList = t.optJSONArray("pics") == null ? new JSONArray() : t.optJSONArray("pics");
			JSONArray subjectList = new JSONArray();
			for (JSONObject s : subjectRows(t)) {
				subjectList.put(new JSONObject().put("subjectID", s.optInt("subjectID")).put("subjectName", s.optString("subjectName")));
			}
			List<JSONObject> recommends = st.where("recommends", "teacherID", id);
			JSONArray recommendStudents = new JSONArray();
			for (int i = recommends.size() - 1; i >= 0 && recommendStudents.length() < 2; i--) {
				recommendStudents.put(recommendRow(recommends.get(i), me));
			}
			JSONArray groupList = new JSONArray();
			for (JSONObject m : st.where("groupMembers", "userID", id)) {
				JSONObject g = st.find("groups", "groupID", m.opt("groupID"));
				groupList.put(new JSONObject().put("groupID", g.optInt("groupID")).put("hxGroupid", g.optString("hxGroupid"))
						.put("groupHeadPic", g.optString("groupHeadPic")).put("groupName", g.optString("groupName"))
						.put("messageCount", st.where("groupNotifies", "groupID", g.opt("groupID")).size()).put("userCount", st.where("groupMembers", "groupID", g.opt("groupID")).size()));
			}
			List<JSONObject> banners = paidBanners(id);
			JSONArray bannerList = new JSONArray();
			for (JSONObject b : banners) {
				bannerList.put(new JSONObject().put("studentID", b.optLong("studentID")).put("studentHeadPic", headPic(b.optLong("studentID"))));
			}
			int level = t.optInt("level");
			JSONObject info = new JSONObject().put("picList", picList).put("headPic", t.optString("headPic"))
					.put("introLinkUrl", st.host() + "/m/app/teacherintro?teacherID=" + id).put("teacherName", name)
					.put("subjectList", subjectList).put("isMyContacts", me != null && following(me, id) ? 1 : 0)
					.put("followCount", st.where("follows", "contactID", id).size()).put("sex", t.optString("sex"))
					.put("phone", t.optString("phone")).put("huanXinID", "t" + id).put("schoolAge", t.optInt("schoolAge"))
					.put("courseCount", t.optInt("courseCount")).put("level", level).put("briefIntro", t.optString("briefIntro"))
					.put("intro", t.optString("intro")).put("grades", names("gradeIDs", t)).put("districts", names("districtIDs", t))
					.put("isOpenOne", t.optInt("isOpenOne")).put("isOpenExp", t.optInt("isOpenExp")).put("isOpenClass", t.optInt("isOpenClass"))
					.put("expPrice", t.optDouble("expPrice", 0)).put("onePrice", t.optDouble("onePrice", 0))
					.put("successCase", t.optString("successCase")).put("description", t.optString("briefIntro"))
					.put("recommendInfo", new JSONObject().put("recommendCount", recommends.size()).put("recommendStudentList", recommendStudents))
					.put("groupInfo", new JSONObject().put("groupCount", groupList.length()).put("groupList", groupList))
					.put("bannerInfo", new JSONObject().put("bannerCount", banners.size()).put("bannerText", "收到" + banners.size() + "面锦旗")
							.put("bannerList", bannerList))
					.put("levelWindowInfo", new JSONObject().put("levelSlogan", "疯狂等级由教学时长、家长评价和锦旗综合评定")
							.put("lowLevelDesc", "1-3星：新锐老师").put("middleLevelDesc", "4-6星：骨干老师").put("highLevelDesc", "7-9星：名师")
							.put("topLevelDesc", "10星：金牌名师").put("point1", "").put("point2", "").put("point3", "").put("point4", ""))
					.put("schoolAgeWindowInfo", new JSONObject().put("schoolAgeSlogan", "教龄为老师从事教学工作的年数")
							.put("schoolAgeDesc", t.optInt("schoolAge") + "年教龄"))
					.put("courseCountWindowInfo", new JSONObject().put("courseCountSlogan", "累计课时为老师在平台上完成的课时数")
							.put("courseCountDesc", "累计授课" + t.optInt("courseCount") + "课时"));
			JSONObject share = new JSONObject().put("title", name + "，疯狂老师").put("desc", t.optString("briefIntro"))
					.put("imgUrl", t.optString("headPic")).put("link", st.host() + "/m/app/teacher?teacherID=" + id);
			return new JSONObject().put("teacherInfo", info).put("shareNode", share);
		}
	}

	private Object detailpart2(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			JSONArray classCourseList = new JSONArray();
			for (JSONObject c : st.where("classcourses", "teacherID", t.opt("teacherID"))) {
				classCourseList.put(classCourseRow(c));
			}
			List<JSONObject> comments = st.where("courseComments", "teacherID", t.opt("teacherID"));
			JSONObject commentInfo = new JSONObject().put("averageScore", round(average(comments)))
					.put("commentStudentNum", students(comments)).put("commentTotal", comments.size())
					.put("scoreItemList", scoreItems(comments, "itemId")).put("tagList", tags(comments));
			return new JSONObject().put("classCourseList", classCourseList).put("commentInfo", commentInfo);
		}
	}

	/** The latest post of the teacher; none is answered with the message the app recognises. */
	private Object detailfeed(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			List<JSONObject> threads = threadsOf(t.optLong("teacherID"));
			if (threads.isEmpty()) {
				return new StubServer.Reply("暂无动态", null, null);
			}
			return threadRow(threads.get(0), r.user());
		}
	}

	// ---- reviews ----

	private Object commentinfo(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			List<JSONObject> comments = st.where("courseComments", "teacherID", t.opt("teacherID"));
			// one entry per lesson: a class-course session gathers all its students' reviews
			Map<String, List<JSONObject>> entries = new LinkedHashMap<String, List<JSONObject>>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject c = comments.get(i);
				String key = c.optInt("courseType") == 2 ? "s" + c.optLong("classCourseTimeID") : "c" + c.optLong("commentID");
				entries.computeIfAbsent(key, k -> new ArrayList<JSONObject>()).add(c);
			}
			List<List<JSONObject>> all = new ArrayList<List<JSONObject>>(entries.values());
			JSONArray list = new JSONArray();
			for (List<JSONObject> e : r.page(all)) {
				list.put(lessonComment(t, e, 3));
			}
			return new JSONObject().put("commentStudentNum", students(comments)).put("commentTotal", comments.size())
					.put("averageScore", round(average(comments))).put("scoreItemList", scoreItems(comments, "itemID"))
					.put("tagList", tags(comments)).put("courseCommentList", list).put("isMore", r.more(all));
		}
	}

	/** All reviews of one class-course session; the app reads isMore beside status. */
	private Object classcoursecommentlist(Req r) throws Exception {
		synchronized (st) {
			List<JSONObject> comments = st.where("courseComments", "classCourseTimeID", r.getLong("classCourseTimeID", -1));
			if (comments.isEmpty()) {
				throw new ApiError("该课程暂无评价");
			}
			JSONObject t = teacher(String.valueOf(comments.get(0).opt("teacherID")));
			JSONObject data = lessonComment(t, comments, 0);
			JSONArray list = new JSONArray();
			for (JSONObject c : r.page(comments)) {
				list.put(studentComment(c));
			}
			int isMore = r.more(comments);
			data.put("studentCommentList", list).put("isMore", isMore);
			return new StubServer.Reply("ok", data, new JSONObject().put("isMore", isMore));
		}
	}

	private JSONObject lessonComment(JSONObject t, List<JSONObject> lesson, int listed) throws Exception {
		JSONObject first = lesson.get(0);
		JSONObject e = new JSONObject().put("courseType", first.optInt("courseType")).put("courseDate", first.optString("courseDate"))
				.put("studentScore", round(average(lesson))).put("teacherHeadPic", t.optString("headPic"))
				.put("teacherName", t.optString("teacherName")).put("teacherCommentContent", first.optString("teacherComment"));
		if (first.optInt("courseType") == 2) {
			JSONObject course = st.find("classcourses", "classCourseID", first.opt("classCourseID"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < lesson.size() && i < listed; i++) {
				list.put(studentComment(lesson.get(i)));
			}
			e.put("courseTitle", course == null ? "" : course.optString("courseTitle")).put("classCourseTimeID", first.optLong("classCourseTimeID"))
					.put("studentCommentCount", lesson.size()).put("studentCommentList", list);
		} else {
			JSONObject s = studentComment(first);
			for (Iterator<String> it = s.keys(); it.hasNext();) {
				String k = it.next();
				e.put(k, s.get(k));
			}
		}
		return e;
	}

	private JSONObject studentComment(JSONObject c) throws Exception {
		JSONObject u = st.find("users", "userID", c.opt("studentID"));
		return new JSONObject().put("studentHeadPic", u == null ? "" : u.optString("headPic"))
				.put("studentName", u == null ? "" : u.optString("studentName")).put("studentCommentContent", c.optString("content"))
				.put("studentCommentAppendContent", c.optString("appendContent"));
	}

	// ---- recommendations ----

	private Object recommendlist(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			JSONObject me = r.user();
			List<JSONObject> recommends = new ArrayList<JSONObject>(st.where("recommends", "teacherID", t.opt("teacherID")));
			java.util.Collections.reverse(recommends);
			boolean mine = false;
			for (JSONObject rec : recommends) {
				mine |= me != null && rec.optLong("studentID") == me.optLong("userID");
			}
			JSONArray list = new JSONArray();
			for (JSONObject rec : r.page(recommends)) {
				list.put(recommendRow(rec, me));
			}
			return new JSONObject().put("recommendCount", recommends.size())
					.put("recommendText", recommends.isEmpty() ? "还没有家长推荐" + t.optString("teacherName") + "，快来做第一个推荐的人吧"
							: "已有" + recommends.size() + "位家长实名推荐了" + t.optString("teacherName"))
					.put("showRecommentButton", mine ? 0 : 1).put("recommendStudentList", list).put("isMore", r.more(recommends));
		}
	}

	private JSONObject recommendRow(JSONObject rec, JSONObject me) throws Exception {
		long studentID = rec.optLong("studentID");
		return new JSONObject().put("studentID", studentID).put("studentName", rec.optString("studentName"))
				.put("studentHeadPic", headPic(studentID)).put("gradeName", rec.optString("gradeName")).put("school", rec.optString("school"))
				.put("finishCourseCount", (int) learnedHours(studentID, rec.opt("teacherID"))).put("recommendContent", rec.optString("content"))
				.put("recommendDate", rec.optString("recommendDate"))
				.put("showChatIcon", rec.optInt("contactMe") == 1 && (me == null || me.optLong("userID") != studentID) ? 1 : 0);
	}

	private Object saverecommend(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			String studentName = r.get("studentName", "").trim();
			String content = r.get("content", "").trim();
			if (studentName.isEmpty() || content.isEmpty()) {
				throw new ApiError("请填写称呼和推荐语");
			}
			for (JSONObject rec : st.where("recommends", "teacherID", t.opt("teacherID"))) {
				if (rec.optLong("studentID") == u.optLong("userID")) {
					throw new ApiError("您已经推荐过这位老师了");
				}
			}
			int gradeID = r.getInt("gradeID", 0);
			String gradeName = gradeName(gradeID);
			if (gradeName.isEmpty()) {
				gradeID = u.optInt("grade");
				gradeName = u.optString("gradeName");
			}
			st.insert("recommends", new JSONObject().put("recommendID", st.nextId("recommends", "recommendID")).put("teacherID", t.opt("teacherID"))
					.put("studentID", u.optLong("userID")).put("studentName", studentName).put("school", r.get("school", "").trim())
					.put("gradeID", gradeID).put("gradeName", gradeName).put("content", content).put("contactMe", r.getInt("contactMe", 0))
					.put("recommendDate", now().substring(0, 10)));
			JSONObject share = new JSONObject().put("title", "我推荐" + t.optString("teacherName")).put("desc", content)
					.put("imgUrl", t.optString("headPic")).put("link", st.host() + "/m/app/teacher?teacherID=" + t.opt("teacherID"));
			return new StubServer.Reply("感谢您的推荐！您的推荐会帮助更多家长找到好老师", new JSONObject().put("shareNode", share), null);
		}
	}

	// ---- silk flags ----

	private Object bannerlist(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			List<JSONObject> banners = new ArrayList<JSONObject>(paidBanners(t.opt("teacherID")));
			java.util.Collections.reverse(banners);
			JSONArray list = new JSONArray();
			for (JSONObject b : r.page(banners)) {
				list.put(new JSONObject().put("studentID", b.optLong("studentID")).put("studentName", b.optString("studentName"))
						.put("studentHeadPic", headPic(b.optLong("studentID"))).put("grade", b.optString("grade"))
						.put("school", b.optString("school")).put("content", b.optString("content")));
			}
			return new JSONObject().put("bannerCount", banners.size()).put("isMore", r.more(banners))
					.put("price", t.optDouble("flagPrice", 0)).put("showSendButton", t.optInt("acceptFlag")).put("bannerList", list);
		}
	}

	private Object bannersend(Req r) throws Exception {
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			boolean allow = t.optInt("acceptFlag") == 1;
			return new JSONObject().put("sendAllow", allow ? 1 : 0).put("price", t.optDouble("flagPrice", 0))
					.put("hintText", allow ? "" : t.optString("teacherName") + "暂不接受锦旗");
		}
	}

	/** Makes the flag (unpaid) with its order and bill; the flag shows once the order is paid. */
	private Object savebannersend(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			if (t.optInt("acceptFlag") != 1) {
				throw new ApiError(t.optString("teacherName") + "暂不接受锦旗");
			}
			String content = r.get("content", "").trim();
			if (r.get("studentName", "").trim().isEmpty() || content.isEmpty()) {
				throw new ApiError("请填写称呼和锦旗寄语");
			}
			double price = t.optDouble("flagPrice", 0);
			String grade = r.get("grade", "").trim();
			if (grade.matches("\\d+")) {
				grade = gradeName(Integer.parseInt(grade));
			}
			JSONObject bill = addBill(u, 5, "赠送锦旗给" + t.optString("teacherName"), price, t);
			String orderNo = "F" + bill.opt("billingID");
			bill.put("orderNo", orderNo);
			st.insert("banners", new JSONObject().put("bannerID", st.nextId("banners", "bannerID")).put("teacherID", t.opt("teacherID"))
					.put("studentID", u.optLong("userID")).put("studentName", r.get("studentName", "").trim()).put("grade", grade)
					.put("school", r.get("school", "").trim()).put("content", content).put("amount", price).put("orderNo", orderNo)
					.put("status", 0).put("createTime", now()));
			st.insert("orders", new JSONObject().put("orderNo", orderNo).put("userID", u.optLong("userID")).put("teacherID", t.opt("teacherID"))
					.put("orderType", "flag").put("amount", price).put("orderAmount", price).put("paymentStatus", 0)
					.put("billingID", bill.opt("billingID")).put("createTime", now()));
			JSONObject share = new JSONObject().put("title", "我给" + t.optString("teacherName") + "送了一面锦旗").put("desc", content)
					.put("imgUrl", t.optString("headPic")).put("link", st.host() + "/m/app/teacher?teacherID=" + t.opt("teacherID"));
			JSONObject data = new JSONObject().put("orderNo", orderNo).put("orderAmount", price)
					.put("accountAmount", u.optDouble("balance", 0)).put("shareNode", share);
			return new StubServer.Reply("支付成功后，锦旗将送到" + t.optString("teacherName") + "手中", data, null);
		}
	}

	// ---- booking ----

	/** Checks a course before the confirm screen: the course is on offer, a class course has places left. */
	private Object buycoursecheck(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			int courseType = r.getInt("courseType", -1);
			JSONObject data = new JSONObject().put("classCourseAllow", 1).put("classCourseMsg", "");
			if (courseType == 2) {
				JSONObject c = classCourse(r.get("classCourseID"));
				if (paidClassOrder(c, u.optLong("userID")) != null) {
					data.put("classCourseAllow", 0).put("classCourseMsg", "您已报名该班课");
				} else if (classOrders(c) >= c.optInt("maxCount")) {
					data.put("classCourseAllow", 0).put("classCourseMsg", "该班课名额已满");
				}
			} else if (courseType == 1) {
				if (t.optInt("isOpenOne") != 1) {
					throw new ApiError(t.optString("teacherName") + "暂未开放一对一课程");
				}
				if (!has(t, "subjectIDs", r.getInt("subjectID", -1))) {
					throw new ApiError("老师不教这个科目");
				}
				double hours = r.getDouble("hourCount", 0);
				if (hours < 2 || hours > 100) {
					throw new ApiError("课时数须在2到100之间");
				}
			} else {
				throw new ApiError("课程类型不正确");
			}
			data.put("showCodeArea", 1).put("discountAmount", REFERRAL_DISCOUNT).put("discountHintText", "输入好友的推荐码立减" + money(REFERRAL_DISCOUNT) + "元");
			JSONObject referrer = referrer(u.optString("registerCouponCode"), u);
			data.put("defCode", referrer == null ? "" : u.optString("registerCouponCode"));
			if (referrer != null) {
				data.put("userInfo", new JSONObject().put("userName", referrer.optString("studentName")).put("userHeadPic", referrer.optString("headPic"))
						.put("showText", referrer.optString("studentName") + "推荐您来学习"));
			}
			return data;
		}
	}

	private Object classcourseinfo(Req r) throws Exception {
		synchronized (st) {
			JSONObject c = classCourse(r.get("classCourseID"));
			JSONArray times = c.optJSONArray("courseTimeList") == null ? new JSONArray() : c.optJSONArray("courseTimeList");
			JSONArray students = new JSONArray();
			for (JSONObject o : st.where("orders", "classCourseID", c.opt("classCourseID"))) {
				if (o.optInt("paymentStatus") == 1) {
					JSONObject u = st.find("users", "userID", o.opt("userID"));
					String time = o.optString("payTime", o.optString("createTime"));
					students.put(new JSONObject().put("studentID", o.optLong("userID")).put("headPic", u == null ? "" : u.optString("headPic"))
							.put("studentName", u == null ? "" : u.optString("studentName"))
							.put("orderCreateDate", time.length() >= 10 ? time.substring(0, 10) : time)
							.put("orderCreateTime", time.length() > 11 ? time.substring(11) : ""));
				}
			}
			JSONObject info = classCourseRow(c).put("gradeNames", c.optString("gradeNames")).put("intro", c.optString("intro"))
					.put("classCourseStatusText", classOrders(c) >= c.optInt("maxCount") ? "已满员" : c.optString("classCourseStatusText"))
					.put("courseTimeList", times).put("studentList", students);
			return new JSONObject().put("classCourseInfo", info);
		}
	}

	/** The user's coupons that can go on this order: usable now; a free-course coupon only on a trial. */
	private Object ordercouponlist(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			int courseType = r.getInt("courseType", 0);
			JSONArray list = new JSONArray();
			for (JSONObject c : usableCoupons(u)) {
				if (c.optInt("calcType") != 0 || courseType == 0) {
					JSONObject item = new JSONObject(c.toString());
					item.remove("userID");
					list.put(item);
				}
			}
			return new JSONObject().put("couponList", list).put("isMore", 0);
		}
	}

	/**
	 * Prices the order from the teacher's and course's own prices, takes off the referral discount and the
	 * coupons, and writes the order with its bill; an order the coupons cover fully is paid at once.
	 */
	private Object createOrder(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject t = teacher(r.get("teacherID"));
			int courseType = r.getInt("courseType", -1);
			double hours;
			double price;
			double amount;
			String memo;
			JSONObject c = null;
			if (courseType == 2) {
				c = classCourse(r.get("classCourseID"));
				if (paidClassOrder(c, u.optLong("userID")) != null || classOrders(c) >= c.optInt("maxCount")) {
					throw new ApiError("该班课已不能报名");
				}
				hours = c.optDouble("remainHour", 0);
				price = c.optDouble("price", 0);
				amount = c.optDouble("remainPrice", 0);
				memo = c.optString("courseTitle");
			} else if (courseType == 1 && t.optInt("isOpenOne") == 1 && has(t, "subjectIDs", r.getInt("subjectID", -1))) {
				hours = r.getDouble("hourCount", 0);
				if (hours < 1 || hours > 100) {
					throw new ApiError("课时数不正确");
				}
				price = t.optDouble("onePrice", 0);
				amount = price * hours;
				memo = subjectName(r.getInt("subjectID", -1)) + " 一对一";
			} else if (courseType == 0 && t.optInt("isOpenExp") == 1) {
				hours = 1;
				price = t.optDouble("expPrice", 0);
				amount = price;
				memo = "体验课";
			} else {
				throw new ApiError("该课程暂不能报名");
			}
			String code = r.get("couponCode", "").trim();
			double discount = 0;
			if (!code.isEmpty()) {
				if (referrer(code, u) != null) {
					discount = courseType == 0 ? 0 : REFERRAL_DISCOUNT;
				} else if (st.find("systemCouponCodes", "code", code.toUpperCase()) == null) {
					throw new ApiError("推荐码不存在");
				}
			}
			JSONArray couponIDs = new JSONArray();
			double couponAmount = 0;
			for (String id : r.get("couponIDs", "").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				JSONObject coupon = null;
				for (JSONObject k : usableCoupons(u)) {
					if (String.valueOf(k.opt("couponID")).equals(id.trim())) {
						coupon = k;
					}
				}
				if (coupon == null || (coupon.optInt("calcType") == 0 && courseType != 0)) {
					throw new ApiError("优惠券不可用");
				}
				couponIDs.put(coupon.optLong("couponID"));
				couponAmount += coupon.optInt("calcType") == 0 ? amount : coupon.optDouble("money", 0);
			}
			double orderAmount = Math.max(0, Math.round((amount - discount - couponAmount) * 100) / 100.0);
			JSONObject bill = addBill(u, 0, memo, orderAmount, t);
			String orderNo = "C" + bill.opt("billingID");
			bill.put("orderNo", orderNo).put("hourCount", hours);
			JSONObject order = st.insert("orders", new JSONObject().put("orderNo", orderNo).put("userID", u.optLong("userID"))
					.put("teacherID", t.opt("teacherID")).put("orderType", "course").put("courseType", courseType)
					.put("subjectID", r.getInt("subjectID", 0)).put("classCourseID", c == null ? 0 : c.optLong("classCourseID"))
					.put("hourCount", hours).put("price", price).put("amount", amount).put("discountAmount", discount)
					.put("couponIDs", couponIDs).put("couponAmount", couponAmount).put("couponCode", code).put("orderAmount", orderAmount)
					.put("paymentStatus", 0).put("billingID", bill.opt("billingID")).put("createTime", now()));
			if (orderAmount == 0) {
				paid(order, u);
			}
			return new JSONObject().put("orderNo", orderNo).put("orderAmount", orderAmount).put("accountAmount", u.optDouble("balance", 0))
					.put("paymentStatus", order.optInt("paymentStatus")).put("billingID", bill.optLong("billingID"));
		}
	}

	/**
	 * paymentList [{payType 1 balance / 2 Alipay / 3 WeChat, amount}]. The balance alone pays here for real;
	 * with Alipay or WeChat the app gets what their SDKs need, and the order stays unpaid until a paid notify.
	 */
	private Object payment(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject order = st.find("orders", "orderNo", r.get("orderNo", ""));
			if (order == null || order.optLong("userID") != u.optLong("userID")) {
				throw new ApiError("订单不存在");
			}
			if (order.optInt("paymentStatus") == 1) {
				throw new ApiError("订单已支付");
			}
			JSONArray payments = new JSONArray(r.get("paymentList", "[]"));
			double balancePart = 0;
			int other = 0;
			for (int i = 0; i < payments.length(); i++) {
				JSONObject p = payments.getJSONObject(i);
				if (p.optInt("payType") == 1) {
					balancePart += p.optDouble("amount", 0);
				} else {
					other = p.optInt("payType");
				}
			}
			double amount = order.optDouble("orderAmount", 0);
			JSONObject data = new JSONObject().put("orderNo", order.optString("orderNo"));
			if (other == 0) {
				if (balancePart + 0.001 >= amount && u.optDouble("balance", 0) + 0.001 >= amount) {
					u.put("balance", Math.round((u.optDouble("balance", 0) - amount) * 100) / 100.0);
					paid(order, u);
					return data.put("paymentStatus", 1);
				}
				return data.put("paymentStatus", 0);
			}
			JSONObject result = MineApi.payData(other, order.optString("orderNo"), order.opt("billingID"),
					money(Math.max(0, amount - balancePart)), "疯狂老师课程");
			return data.put("paymentStatus", 0).put("payType", other).put("result", result);
		}
	}

	/** Marks the order paid: its bill, its coupons and, for a flag, the flag itself. */
	private void paid(JSONObject order, JSONObject u) throws Exception {
		order.put("paymentStatus", 1).put("payTime", now());
		JSONObject bill = st.find("bills", "billingID", order.opt("billingID"));
		if (bill != null) {
			bill.put("status", "flag".equals(order.optString("orderType")) ? 2 : 1).put("payTime", now());
		}
		JSONArray coupons = order.optJSONArray("couponIDs");
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			JSONObject c = st.find("coupons", "couponID", coupons.opt(i));
			if (c != null) {
				c.put("status", 0).put("statusText", "已使用");
			}
		}
		JSONObject banner = st.find("banners", "orderNo", order.optString("orderNo"));
		if (banner != null) {
			banner.put("status", 1);
		}
	}

	// ---- a teacher's feed ----

	private Object contactsfeedlist(Req r) throws Exception {
		synchronized (st) {
			long id = r.getLong("contactID", -1);
			JSONObject t = st.find("teachers", "teacherID", id);
			JSONObject u = st.find("users", "userID", id);
			if (t == null && u == null) {
				throw new ApiError("联系人不存在");
			}
			List<JSONObject> threads = threadsOf(id);
			JSONArray list = new JSONArray();
			for (JSONObject th : r.page(threads)) {
				list.put(threadRow(th, r.user()));
			}
			return new JSONObject().put("userName", t != null ? t.optString("teacherName") : u.optString("studentName"))
					.put("userHeadPic", t != null ? t.optString("headPic") : u.optString("headPic")).put("threadList", list)
					.put("isMore", r.more(threads));
		}
	}

	/** isUp 1 likes the post, 0 takes the like back. */
	private Object savethreadup(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			JSONObject th = st.find("threads", "threadID", r.getLong("threadID", -1));
			if (th == null) {
				throw new ApiError("帖子不存在");
			}
			boolean liked = liked(th, u);
			if (r.getInt("isUp", 1) == 1) {
				if (liked) {
					throw new ApiError("您已经赞过了");
				}
				st.insert("threadUps", new JSONObject().put("threadID", th.optLong("threadID")).put("userID", u.optLong("userID")));
				th.put("upCount", th.optInt("upCount") + 1);
			} else if (liked) {
				Iterator<JSONObject> it = st.table("threadUps").iterator();
				while (it.hasNext()) {
					JSONObject up = it.next();
					if (up.optLong("threadID") == th.optLong("threadID") && up.optLong("userID") == u.optLong("userID")) {
						it.remove();
					}
				}
				th.put("upCount", Math.max(0, th.optInt("upCount") - 1));
			}
			return null;
		}
	}

	private List<JSONObject> threadsOf(long contactID) {
		List<JSONObject> list = st.where("threads", "contactID", contactID);
		list.sort(Comparator.comparing((JSONObject th) -> th.optString("threadDate") + " " + th.optString("threadTime")).reversed());
		return list;
	}

	private JSONObject threadRow(JSONObject th, JSONObject me) throws Exception {
		long id = th.optLong("contactID");
		JSONObject t = st.find("teachers", "teacherID", id);
		JSONObject u = t == null ? st.find("users", "userID", id) : null;
		JSONObject row = new JSONObject(th.toString());
		row.put("contactID", id).put("userName", t != null ? t.optString("teacherName") : u == null ? "" : u.optString("studentName"))
				.put("userHeadPic", t != null ? t.optString("headPic") : u == null ? "" : u.optString("headPic"))
				.put("callName", t != null ? "老师" : "学生").put("grade", t != null ? subjects(t) : u == null ? "" : u.optString("gradeName"))
				.put("isUped", me != null && liked(th, me) ? 1 : 0);
		if (!row.has("picList")) {
			row.put("picList", new JSONArray());
		}
		return row;
	}

	private boolean liked(JSONObject th, JSONObject u) {
		for (JSONObject up : st.where("threadUps", "threadID", th.opt("threadID"))) {
			if (up.optLong("userID") == u.optLong("userID")) {
				return true;
			}
		}
		return false;
	}

	// ---- helpers (callers hold the State lock) ----

	private JSONObject teacher(String id) throws ApiError {
		JSONObject t = id == null ? null : st.find("teachers", "teacherID", id.trim());
		if (t == null) {
			throw new ApiError("老师不存在");
		}
		return t;
	}

	private JSONObject classCourse(String id) throws ApiError {
		JSONObject c = id == null ? null : st.find("classcourses", "classCourseID", id.trim());
		if (c == null) {
			throw new ApiError("班课不存在");
		}
		return c;
	}

	private JSONObject classCourseRow(JSONObject c) throws Exception {
		return new JSONObject().put("classCourseID", c.optLong("classCourseID")).put("courseTitle", c.optString("courseTitle"))
				.put("address", c.optString("address")).put("price", c.optDouble("price", 0)).put("hourCount", c.optDouble("hourCount", 0))
				.put("remainHour", c.optDouble("remainHour", 0)).put("remainPrice", c.optDouble("remainPrice", 0))
				.put("orderCount", classOrders(c)).put("maxCount", c.optInt("maxCount"));
	}

	private int classOrders(JSONObject c) {
		int n = 0;
		for (JSONObject o : st.where("orders", "classCourseID", c.opt("classCourseID"))) {
			n += o.optInt("paymentStatus");
		}
		return n;
	}

	private JSONObject paidClassOrder(JSONObject c, long userID) {
		for (JSONObject o : st.where("orders", "classCourseID", c.opt("classCourseID"))) {
			if (o.optLong("userID") == userID && o.optInt("paymentStatus") == 1) {
				return o;
			}
		}
		return null;
	}

	private double minClassPrice(JSONObject t) {
		double min = 0;
		for (JSONObject c : st.where("classcourses", "teacherID", t.opt("teacherID"))) {
			min = min == 0 ? c.optDouble("price", 0) : Math.min(min, c.optDouble("price", 0));
		}
		return min;
	}

	/** Another student whose promo code this is, or null. */
	private JSONObject referrer(String code, JSONObject me) {
		if (code == null || code.trim().length() != 5) {
			return null;
		}
		for (JSONObject u : st.table("users")) {
			if (code.trim().equalsIgnoreCase(u.optString("couponCode")) && u.optLong("userID") != me.optLong("userID")) {
				return u;
			}
		}
		return null;
	}

	private List<JSONObject> usableCoupons(JSONObject u) {
		String today = now().substring(0, 10);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : st.where("coupons", "userID", u.opt("userID"))) {
			if (c.optInt("status") == 1 && c.optString("endDate").compareTo(today) >= 0) {
				list.add(c);
			}
		}
		return list;
	}

	private JSONObject addBill(JSONObject u, int type, String memo, double amount, JSONObject t) throws Exception {
		return st.insert("bills", new JSONObject().put("billingID", st.nextId("bills", "billingID")).put("userID", u.optLong("userID"))
				.put("billingType", type).put("memo", memo).put("amount", amount).put("status", 0).put("createTime", now()).put("payTime", "")
				.put("orderAmount", amount).put("teacherID", t.opt("teacherID")).put("teacherName", t.optString("teacherName"))
				.put("teacherHeadPic", t.optString("headPic")).put("courseTimeList", new JSONArray()));
	}

	private List<JSONObject> paidBanners(Object teacherID) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : st.where("banners", "teacherID", teacherID)) {
			if (b.optInt("status") == 1) {
				list.add(b);
			}
		}
		return list;
	}

	private boolean following(JSONObject me, Object teacherID) {
		for (JSONObject f : st.where("follows", "userID", me.opt("userID"))) {
			if (String.valueOf(f.opt("contactID")).equals(String.valueOf(teacherID))) {
				return true;
			}
		}
		return false;
	}

	/** Hours of the student's paid courses with the teacher. */
	private double learnedHours(long studentID, Object teacherID) {
		double hours = 0;
		for (JSONObject o : st.where("orders", "userID", studentID)) {
			if (String.valueOf(o.opt("teacherID")).equals(String.valueOf(teacherID)) && o.optInt("paymentStatus") == 1
					&& "course".equals(o.optString("orderType"))) {
				hours += o.optDouble("hourCount", 0);
			}
		}
		return hours;
	}

	private String headPic(long userID) {
		JSONObject u = st.find("users", "userID", userID);
		return u == null ? "" : u.optString("headPic");
	}

	private static boolean has(JSONObject t, String field, int value) {
		JSONArray a = t.optJSONArray(field);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> subjectRows(JSONObject t) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray ids = t.optJSONArray("subjectIDs");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject s = st.find("subjects", "subjectID", ids.opt(i));
			if (s != null) {
				list.add(s);
			}
		}
		return list;
	}

	private String subjects(JSONObject t) {
		List<String> names = new ArrayList<String>();
		for (JSONObject s : subjectRows(t)) {
			names.add(s.optString("subjectName"));
		}
		return String.join(",", names);
	}

	private String subjectName(int id) {
		JSONObject s = st.find("subjects", "subjectID", id);
		return s == null ? "" : s.optString("subjectName");
	}

	private String gradeName(int gradeID) {
		for (JSONObject c : st.table("cities")) {
			JSONArray grades = c.optJSONArray("gradeList");
			for (int i = 0; grades != null && i < grades.length(); i++) {
				if (grades.optJSONObject(i).optInt("gradeID") == gradeID) {
					return grades.optJSONObject(i).optString("gradeName");
				}
			}
		}
		return "";
	}

	/** The names of the teacher's grades or districts, joined. */
	private String names(String field, JSONObject t) {
		Set<String> names = new LinkedHashSet<String>();
		for (JSONObject c : st.table("cities")) {
			JSONArray rows = c.optJSONArray(field.equals("gradeIDs") ? "gradeList" : "districtList");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				if (has(t, field, row.optInt(field.equals("gradeIDs") ? "gradeID" : "districtID"))) {
					names.add(row.optString(field.equals("gradeIDs") ? "gradeName" : "districtName"));
				}
			}
		}
		return String.join(",", names);
	}

	private static double average(List<JSONObject> comments) {
		double sum = 0;
		for (JSONObject c : comments) {
			sum += c.optDouble("score", 0);
		}
		return comments.isEmpty() ? 0 : sum / comments.size();
	}

	private static int students(List<JSONObject> comments) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (JSONObject c : comments) {
			ids.add(c.optLong("studentID"));
		}
		return ids.size();
	}

	/** Each score item's average over the reviews; idKey is the item id's name as the reader spells it. */
	private JSONArray scoreItems(List<JSONObject> comments, String idKey) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject item : st.table("scoreItems")) {
			double sum = 0;
			int n = 0;
			for (JSONObject c : comments) {
				JSONArray scores = c.optJSONArray("scores");
				for (int i = 0; scores != null && i < scores.length(); i++) {
					if (scores.optJSONObject(i).optInt("itemID") == item.optInt("itemID")) {
						sum += scores.optJSONObject(i).optDouble("score", 0);
						n++;
					}
				}
			}
			double score = n == 0 ? 0 : round(sum / n);
			list.put(new JSONObject().put(idKey, item.optInt("itemID")).put("itemName", item.optString("itemName")).put("score", score)
					.put("scoreDesc", score >= 4.5 ? "高" : score >= 3.5 ? "中" : "低"));
		}
		return list;
	}

	private static JSONArray tags(List<JSONObject> comments) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject c : comments) {
			JSONArray tags = c.optJSONArray("tags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				counts.merge(tags.optString(i), 1, Integer::sum);
			}
		}
		JSONArray list = new JSONArray();
		int id = 1;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			list.put(new JSONObject().put("tagID", id++).put("tagName", e.getKey() + "(" + e.getValue() + ")").put("tagCount", e.getValue()));
		}
		return list;
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static String money(double v) {
		return v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.2f", v);
	}
}
