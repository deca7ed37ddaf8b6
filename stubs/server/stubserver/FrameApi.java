// Stand-in for the app's own backend (test code): the posts ("疯觅") and course endpoints.
//
// Tables (seed.json):
//   tags            tagID, tagName, gradeIDs [] (empty: every grade), listName (flag on the feed row), isAllowPost,
//                   isShowHead, isDefault (1: where a post without a topic goes), teacherID (the topic's host, or 0)
//   tagFollows      userID, tagID ("我的关注" is the pseudo topic 0 made of the followed topics)
//   specials        gradeIDs [], weekText, specialTitle, description, linkUrl (the week's special of the feed)
//   threads         threadID, tagID, contactID (the poster: a users.userID or a teachers.teacherID), content,
//                   picList [], threadDate, threadTime, upCount, commentCount; threadUps {threadID, userID}
//                   (shared with TeacherApi, which also answers /v3/find/savethreadup)
//   threadComments  commentID, threadID, contactID, commentText, commentDate, commentTime, quoteCommentID (or 0)
//   courses         courseID, userID, teacherID, type (0 体验 1 一对一 2 班课), grade, subject, courseTitle, address,
//                   classCourseID, classCourseTimeID, dayOffset (the course date relative to today, made into
//                   courseDate at start) or courseDate, timeRegion, status (0 待授课 1 已出发 2 已到达 3 授课完成
//                   4 取消), studentCommentStatus / teacherCommentStatus (0 未评价 1 已评价 2 已过期), teacherComment,
//                   teacherCommentDate, teacherCommentTime, commentText, commentDate, commentTime, scoreList
//                   [{itemID, score}], commentScore, appendComment, appendCommentDate, appendCommentTime
//   poems           text (shown on a day without courses)
// Shared: users, teachers (names and pictures), courseComments (TeacherApi's reviews: a student's course comment
// is added there too).
package stubserver;

import static stubserver.State.now;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FrameApi {

	private static final String[] STATUS_TEXT = {"待授课", "已出发", "已到达", "授课完成", "取消"};

	private final State st;

	private FrameApi(StubServer s) {
		st = s.state();
	}

	static void register(StubServer s) {
		FrameApi api = new FrameApi(s);
		s.route("/v3/find/home", api::home);
		s.route("/v3/find/tagdetail", api::tagdetail);
		s.route("/v3/find/savethreadpost", api::savethreadpost);
		s.route("/v3/find/savethreadedit", api::savethreadedit);
		s.route("/v3/find/threaddetail", api::threaddetail);
		s.route("/v3/find/savethreadcomment", api::savethreadcomment);
		s.route("/v3/student/course/courseinfoone", r -> api.courseinfo(r, false));
		s.route("/v3/student/course/courseinfoclass", r -> api.courseinfo(r, true));
		s.route("/v3/student/course/cancelcourseone", api::cancelcourseone);
		s.route("/v3/student/course/coursecommentinfo", api::coursecommentinfo);
		s.route("/v3/student/course/savecoursecomment", api::savecoursecomment);
		s.route("/v3/student/course/savecoursecommentappend", api::savecoursecommentappend);
		s.route("/v3/student/course/teachercourses", api::teachercourses);
		s.route("/v3/student/course/coursetable", api::coursetable);
		s.route("/v3/student/course/courseschedules", api::courseschedules);
		s.route("/v3/student/course/mutualcommentlist", api::mutualcommentlist);
		s.route("/v1.3.1/usercenter/getnicknameandheadicon", api::commentshow);
	}

	/**
	 * Seeded courses give their date as days from today, so "today" and "tomorrow" always have courses
	 * (done on each read: State.reset() brings the seed back).
	 */
	private void datesFromOffsets() {
		synchronized (st) {
			for (JSONObject c : st.table("courses")) {
				if (c.has("dayOffset")) {
					try {
						c.put("courseDate", LocalDate.now().plusDays(c.optInt("dayOffset")).toString());
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					c.remove("dayOffset");
				}
			}
		}
	}

	// ---- posts ----

	/** The feed of a grade: one row per topic with its newest post; "我的关注" first for a user who follows topics. */
	private Object home(Req r) throws Exception {
		synchronized (st) {
			JSONObject me = r.user();
			int gradeID = r.getInt("gradeID", 0);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> followed = followedThreads(me);
			if (!followed.isEmpty()) {
				rows.add(new JSONObject().put("tagID", 0).put("tagName", "我的关注").put("isMyFollow", 1).put("listName", "")
						.put("threadCount", followed.size()).put("commentCount", commentCount(followed))
						.put("threadInfo", threadRow(followed.get(0), me)));
			}
			for (JSONObject tag : st.table("tags")) {
				List<JSONObject> threads = threadsOfTag(tag.optLong("tagID"));
				if (forGrade(tag, gradeID) && !threads.isEmpty()) {
					rows.add(new JSONObject().put("tagID", tag.optLong("tagID")).put("tagName", tag.optString("tagName"))
							.put("isMyFollow", 0).put("listName", tag.optString("listName"))
							.put("threadCount", threads.size()).put("commentCount", commentCount(threads))
							.put("threadInfo", threadRow(threads.get(0), me)));
				}
			}
			JSONObject data = new JSONObject().put("tagList", new JSONArray(r.page(rows)))
					.put("isMore", r.more(rows));
			JSONObject special = null;
			for (JSONObject s : st.table("specials")) {
				if (forGrade(s, gradeID)) {
					special = s;
				}
			}
			data.put("haveSpecial", special == null ? 0 : 1);
			if (special != null) {
				data.put("weekText", special.optString("weekText")).put("specialInfo", new JSONObject()
						.put("specialTitle", special.optString("specialTitle")).put("description", special.optString("description"))
						.put("linkUrl", special.optString("linkUrl")));
			}
			return data;
		}
	}

	/** The posts of a topic, newest first; topic 0 is "我的关注". */
	private Object tagdetail(Req r) throws Exception {
		synchronized (st) {
			JSONObject me = r.user();
			long tagID = r.getLong("tagID", -1);
			List<JSONObject> threads;
			JSONObject data = new JSONObject();
			if (tagID == 0) {
				threads = followedThreads(me);
				data.put("tagName", "我的关注").put("isShowHead", 0).put("isAllowPost", 0).put("teacherName", "").put("teacherHeadPic", "");
			} else {
				JSONObject tag = st.find("tags", "tagID", tagID);
				if (tag == null) {
					throw new ApiError("话题不存在");
				}
				threads = threadsOfTag(tagID);
				JSONObject host = st.find("teachers", "teacherID", tag.optLong("teacherID"));
				data.put("tagName", tag.optString("tagName")).put("isShowHead", tag.optInt("isShowHead"))
						.put("isAllowPost", tag.optInt("isAllowPost"))
						.put("teacherName", host == null ? "" : host.optString("teacherName"))
						.put("teacherHeadPic", host == null ? "" : host.optString("headPic"));
			}
			JSONArray list = new JSONArray();
			for (JSONObject th : r.page(threads)) {
				list.put(threadRow(th, me));
			}
			return data.put("threadCount", threads.size()).put("commentCount", commentCount(threads))
					.put("threadList", list).put("isMore", r.more(threads));
		}
	}

	/** A new post; without a topic (tagID -1 from the feed's button) it goes to the default topic. */
	private Object savethreadpost(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			String content = r.get("content", "").trim();
			if (content.isEmpty()) {
				throw new ApiError("内容不能为空");
			}
			long tagID = r.getLong("tagID", -1);
			JSONObject tag = null;
			if (tagID > 0) {
				tag = st.find("tags", "tagID", tagID);
			} else {
				tag = st.find("tags", "isDefault", 1);
			}
			if (tag == null) {
				throw new ApiError("话题不存在");
			}
			if (tag.optInt("isAllowPost") != 1) {
				throw new ApiError("该话题不能发帖");
			}
			String now = now();
			JSONObject th = st.insert("threads", new JSONObject().put("threadID", st.nextId("threads", "threadID"))
					.put("tagID", tag.optLong("tagID")).put("contactID", me.optLong("userID")).put("content", content)
					.put("picList", picList(r)).put("threadDate", now.substring(0, 10))
					.put("threadTime", now.substring(11)).put("upCount", 0).put("commentCount", 0));
			return new JSONObject().put("threadID", th.optLong("threadID"));
		}
	}

	/** Editing a post replaces its text and pictures (none sent: no pictures left). */
	private Object savethreadedit(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject th = st.find("threads", "threadID", r.getLong("threadID", -1));
			if (th == null) {
				throw new ApiError("帖子不存在");
			}
			if (th.optLong("contactID") != me.optLong("userID")) {
				throw new ApiError("只能编辑自己的帖子");
			}
			String content = r.get("content", "").trim();
			if (content.isEmpty()) {
				throw new ApiError("内容不能为空");
			}
			th.put("content", content).put("picList", picList(r));
			return null;
		}
	}

	/** One post with its comments, oldest first; isMine tells whether the user may edit it. */
	private Object threaddetail(Req r) throws Exception {
		synchronized (st) {
			JSONObject me = r.user();
			JSONObject th = st.find("threads", "threadID", r.getLong("threadID", -1));
			if (th == null) {
				throw new ApiError("帖子不存在");
			}
			JSONArray comments = new JSONArray();
			for (JSONObject c : st.where("threadComments", "threadID", th.optLong("threadID"))) {
				JSONObject author = author(c.optLong("contactID"));
				JSONObject row = new JSONObject().put("commentID", c.optLong("commentID")).put("contactID", c.optLong("contactID"))
						.put("userName", author.optString("userName")).put("userHeadPic", author.optString("userHeadPic"))
						.put("commentText", c.optString("commentText")).put("commentDate", c.optString("commentDate"))
						.put("commentTime", c.optString("commentTime")).put("haveQuoteComment", 0);
				JSONObject quote = c.optLong("quoteCommentID") == 0 ? null : st.find("threadComments", "commentID", c.optLong("quoteCommentID"));
				if (quote != null) {
					row.put("haveQuoteComment", 1)
							.put("quoteCommentTitle", "引用 " + author(quote.optLong("contactID")).optString("userName") + " 的评论：")
							.put("quoteCommentText", quote.optString("commentText"));
				}
				comments.put(row);
			}
			return new JSONObject().put("threadInfo", threadRow(th, me)).put("commentList", comments)
					.put("isMine", me != null && th.optLong("contactID") == me.optLong("userID") ? 1 : 0);
		}
	}

	/** A comment on a post, or a reply quoting one of its comments. */
	private Object savethreadcomment(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject th = st.find("threads", "threadID", r.getLong("threadID", -1));
			if (th == null) {
				throw new ApiError("帖子不存在");
			}
			String text = r.get("commentText", "").trim();
			if (text.isEmpty()) {
				throw new ApiError("评论内容不能为空");
			}
			long quoteID = r.getLong("quoteCommentID", 0);
			if (quoteID != 0) {
				JSONObject quote = st.find("threadComments", "commentID", quoteID);
				if (quote == null || quote.optLong("threadID") != th.optLong("threadID")) {
					throw new ApiError("回复的评论不存在");
				}
			}
			String now = now();
			JSONObject c = st.insert("threadComments", new JSONObject().put("commentID", st.nextId("threadComments", "commentID"))
					.put("threadID", th.optLong("threadID")).put("contactID", me.optLong("userID")).put("commentText", text)
					.put("commentDate", now.substring(0, 10))
					.put("commentTime", now.substring(11)).put("quoteCommentID", quoteID));
			th.put("commentCount", th.optInt("commentCount") + 1);
			return new JSONObject().put("commentID", c.optLong("commentID"));
		}
	}

	private List<JSONObject> threadsOfTag(long tagID) {
		List<JSONObject> list = st.where("threads", "tagID", tagID);
		sortNewest(list);
		return list;
	}

	private List<JSONObject> followedThreads(JSONObject me) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (me != null) {
			for (JSONObject f : st.where("tagFollows", "userID", me.optLong("userID"))) {
				list.addAll(st.where("threads", "tagID", f.optLong("tagID")));
			}
		}
		sortNewest(list);
		return list;
	}

	private static void sortNewest(List<JSONObject> list) {
		list.sort(Comparator.comparing((JSONObject th) -> th.optString("threadDate") + " " + th.optString("threadTime")
				+ String.format("%010d", th.optLong("threadID"))).reversed());
	}

	private static int commentCount(List<JSONObject> threads) {
		int n = 0;
		for (JSONObject th : threads) {
			n += th.optInt("commentCount");
		}
		return n;
	}

	private static boolean forGrade(JSONObject row, int gradeID) {
		JSONArray grades = row.optJSONArray("gradeIDs");
		if (grades == null || grades.length() == 0) {
			return true;
		}
		for (int i = 0; i < grades.length(); i++) {
			if (grades.optInt(i) == gradeID) {
				return true;
			}
		}
		return false;
	}

	/** The picList of a post request: a JSON array (or its text), none when absent. */
	private static JSONArray picList(Req r) throws Exception {
		String pics = r.get("picList");
		return pics == null ? new JSONArray() : new JSONArray(pics);
	}

	/** A post as the lists read it: the poster's name, picture, role and grade, and whether the user liked it. */
	private JSONObject threadRow(JSONObject th, JSONObject me) throws Exception {
		JSONObject author = author(th.optLong("contactID"));
		JSONObject row = new JSONObject(th.toString());
		row.put("userName", author.optString("userName")).put("userHeadPic", author.optString("userHeadPic"))
				.put("callName", author.optString("callName")).put("grade", author.optString("grade"))
				.put("school", author.optString("school")).put("isUped", me != null && liked(th, me) ? 1 : 0);
		if (!row.has("picList")) {
			row.put("picList", new JSONArray());
		}
		return row;
	}

	private boolean liked(JSONObject th, JSONObject me) {
		for (JSONObject up : st.where("threadUps", "threadID", th.optLong("threadID"))) {
			if (up.optLong("userID") == me.optLong("userID")) {
				return true;
			}
		}
		return false;
	}

	/** A poster or commenter: a student (users) or a teacher (teachers). */
	private JSONObject author(long id) throws Exception {
		JSONObject t = st.find("teachers", "teacherID", id);
		if (t != null) {
			return new JSONObject().put("userName", t.optString("teacherName")).put("userHeadPic", t.optString("headPic"))
					.put("callName", "老师").put("grade", "").put("school", "");
		}
		JSONObject u = st.find("users", "userID", id);
		return new JSONObject().put("userName", u == null ? "" : u.optString("studentName"))
				.put("userHeadPic", u == null ? "" : u.optString("headPic")).put("callName", "学生")
				.put("grade", u == null ? "" : u.optString("gradeName")).put("school", u == null ? "" : u.optString("school"));
	}

	// ---- courses ----

	/** The user's course named by the request's courseID. */
	private JSONObject course(Req r, JSONObject me) throws ApiError {
		datesFromOffsets();
		JSONObject c = st.find("courses", "courseID", r.getLong("courseID", -1));
		if (c == null || c.optLong("userID") != me.optLong("userID")) {
			throw new ApiError("课程不存在");
		}
		return c;
	}

	private Object courseinfo(Req r, boolean classCourse) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject c = course(r, me);
			if ((c.optInt("type") == 2) != classCourse) {
				throw new ApiError("课程不存在");
			}
			JSONObject data = new JSONObject().put("courseID", c.optLong("courseID")).put("address", c.optString("address"))
					.put("courseDate", c.optString("courseDate")).put("timeRegion", c.optString("timeRegion"))
					.put("status", c.optInt("status")).put("statusText", STATUS_TEXT[c.optInt("status")])
					.put("studentCommentStatus", c.optInt("studentCommentStatus"))
					.put("teacherCommentStatus", c.optInt("teacherCommentStatus"))
					.put("commentStatusText", commentStatusText(c));
			if (classCourse) {
				data.put("classCourseTimeID", c.optLong("classCourseTimeID")).put("courseTitle", c.optString("courseTitle"))
						.put("orderCount", classOrderCount(c));
			} else {
				JSONObject t = st.find("teachers", "teacherID", c.optLong("teacherID"));
				data.put("grade", c.optString("grade")).put("subject", c.optString("subject"))
						.put("teacherID", c.optLong("teacherID")).put("teacherName", t == null ? "" : t.optString("teacherName"))
						.put("teacherHeadPic", t == null ? "" : t.optString("headPic"))
						.put("cancelConfirmText", "确定取消" + c.optString("courseDate") + " " + c.optString("timeRegion") + "的课程吗？");
			}
			return data;
		}
	}

	/** What the status row of the detail offers: comment (only a finished course), see the comment, or expired. */
	private static String commentStatusText(JSONObject c) {
		switch (c.optInt("studentCommentStatus")) {
		case 1:
			return "查看评价";
		case 2:
			return "评价已过期";
		default:
			return c.optInt("status") == 3 ? "去评价" : "";
		}
	}

	private int classOrderCount(JSONObject c) {
		int n = 0;
		for (JSONObject o : st.where("orders", "classCourseID", c.optLong("classCourseID"))) {
			if (o.optInt("paymentStatus") == 1) {
				n++;
			}
		}
		return n;
	}

	/** Only a one-to-one or trial course that has not started yet (status 0 to 2) can be cancelled. */
	private Object cancelcourseone(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject c = course(r, me);
			if (c.optInt("type") == 2 || c.optInt("status") > 2) {
				throw new ApiError("该课程不能取消");
			}
			c.put("status", 4);
			return null;
		}
	}

	private Object coursecommentinfo(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject c = course(r, me);
			boolean commented = c.optInt("studentCommentStatus") == 1;
			JSONObject info = new JSONObject().put("studentCommentStatus", c.optInt("studentCommentStatus"))
					.put("teacherCommentStatus", c.optInt("teacherCommentStatus"))
					.put("teacherComment", c.optString("teacherComment")).put("teacherCommentDate", c.optString("teacherCommentDate"))
					.put("teacherCommentTime", c.optString("teacherCommentTime")).put("commentText", c.optString("commentText"))
					.put("commentDate", c.optString("commentDate")).put("commentTime", c.optString("commentTime"))
					.put("appendComment", c.optString("appendComment")).put("appendCommentDate", c.optString("appendCommentDate"))
					.put("appendCommentTime", c.optString("appendCommentTime"))
					.put("allowAppendComment", commented && c.optString("appendComment").isEmpty() ? 1 : 0)
					.put("commentScore", c.optDouble("commentScore", 0))
					.put("commentScoreShow", String.format("%.1f", c.optDouble("commentScore", 0)));
			return new JSONObject().put("commentInfo", info);
		}
	}

	/** The student's comment on a finished course: a score 1-5 for each item and an optional text. */
	private Object savecoursecomment(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject c = course(r, me);
			if (c.optInt("status") != 3) {
				throw new ApiError("课程还没有完成，不能评价");
			}
			if (c.optInt("studentCommentStatus") != 0) {
				throw new ApiError("这节课已经评价过了");
			}
			JSONArray scores = new JSONArray(r.get("scoreList", "[]"));
			double sum = 0;
			for (int i = 0; i < scores.length(); i++) {
				int score = scores.getJSONObject(i).optInt("score");
				if (score < 1 || score > 5) {
					throw new ApiError("请为每一项打分");
				}
				sum += score;
			}
			if (scores.length() == 0) {
				throw new ApiError("请为每一项打分");
			}
			double average = Math.round(sum / scores.length() * 10) / 10.0;
			String now = now();
			String date = now.substring(0, 10);
			c.put("studentCommentStatus", 1).put("commentText", r.get("commentText", "")).put("scoreList", scores)
					.put("commentScore", average).put("commentType", r.getInt("type", 0)).put("commentDate", date)
					.put("commentTime", now.substring(11));
			// The teacher's reviews (TeacherApi) show it too.
			st.insert("courseComments", new JSONObject().put("commentID", st.nextId("courseComments", "commentID"))
					.put("teacherID", c.optLong("teacherID")).put("studentID", me.optLong("userID"))
					.put("courseType", c.optInt("type")).put("classCourseID", c.optLong("classCourseID"))
					.put("classCourseTimeID", c.optLong("classCourseTimeID")).put("courseDate", c.optString("courseDate"))
					.put("score", average).put("scores", scores).put("tags", new JSONArray())
					.put("content", r.get("commentText", "")).put("appendContent", "").put("teacherComment", c.optString("teacherComment"))
					.put("courseID", c.optLong("courseID")));
			return null;
		}
	}

	private Object savecoursecommentappend(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONObject c = course(r, me);
			String text = r.get("commentText", "").trim();
			if (text.isEmpty()) {
				throw new ApiError("请输入评价内容！");
			}
			if (c.optInt("studentCommentStatus") != 1) {
				throw new ApiError("请先评价这节课");
			}
			if (!c.optString("appendComment").isEmpty()) {
				throw new ApiError("已经追加过评价了");
			}
			String now = now();
			c.put("appendComment", text).put("appendCommentDate", now.substring(0, 10))
					.put("appendCommentTime", now.substring(11));
			JSONObject review = st.find("courseComments", "courseID", c.optLong("courseID"));
			if (review != null) {
				review.put("appendContent", text);
			}
			return null;
		}
	}

	/** The user's courses with one teacher; status 1 waiting (0-2), 2 to comment, 3 finished or cancelled. */
	private Object teachercourses(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			long teacherID = r.getLong("teacherID", -1);
			int status = r.getInt("status", 0);
			int finish = 0, wait = 0, noComment = 0;
			List<JSONObject> all = new ArrayList<JSONObject>();
			List<JSONObject> shown = new ArrayList<JSONObject>();
			for (JSONObject c : myCourses(me)) {
				if (c.optLong("teacherID") != teacherID) {
					continue;
				}
				all.add(c);
				int group = c.optInt("status") <= 2 ? 1 : needsComment(c) ? 2 : 3;
				finish += group == 3 ? 1 : 0;
				wait += group == 1 ? 1 : 0;
				noComment += group == 2 ? 1 : 0;
				if (status == 0 || status == group) {
					shown.add(c);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject c : r.page(shown)) {
				list.put(new JSONObject().put("courseID", c.optLong("courseID")).put("type", c.optInt("type"))
						.put("courseTitle", c.optString("courseTitle")).put("statusText", STATUS_TEXT[c.optInt("status")])
						.put("timeRegion", c.optString("courseDate") + " " + c.optString("timeRegion"))
						.put("isShowAlert", needsComment(c) ? 1 : 0));
			}
			return new JSONObject().put("countAll", all.size()).put("countFinish", finish).put("countWait", wait)
					.put("countNoComment", noComment).put("classInfoList", list).put("isMore", r.more(shown));
		}
	}

	/** Today's and tomorrow's courses; a day without any shows a line of poetry. */
	private Object coursetable(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			LocalDate today = LocalDate.now();
			JSONArray todayList = new JSONArray();
			JSONArray tomorrowList = new JSONArray();
			for (JSONObject c : myCourses(me)) {
				if (c.optString("courseDate").equals(today.toString())) {
					todayList.put(classInfo(c));
				} else if (c.optString("courseDate").equals(today.plusDays(1).toString())) {
					tomorrowList.put(classInfo(c));
				}
			}
			return new JSONObject().put("todayClassInfos", todayList).put("tomorrowClassInfos", tomorrowList)
					.put("todayClassEmptyPoem", poem(today)).put("tomorrowClassEmptyPoem", poem(today.plusDays(1)));
		}
	}

	/** Every course of the user that is not cancelled, in time order. */
	private Object courseschedules(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			JSONArray list = new JSONArray();
			for (JSONObject c : myCourses(me)) {
				if (c.optInt("status") != 4) {
					JSONObject row = classInfo(c);
					row.put("grade", c.optString("grade")).put("subject", c.optString("subject"))
							.put("timeRegion", c.optString("courseDate") + " " + c.optString("timeRegion"));
					list.put(row);
				}
			}
			return new JSONObject().put("scheduleList", list);
		}
	}

	/** Finished courses the student has not commented yet, newest first. */
	private Object mutualcommentlist(Req r) throws Exception {
		JSONObject me = r.needUser();
		synchronized (st) {
			List<JSONObject> waiting = new ArrayList<JSONObject>();
			for (JSONObject c : myCourses(me)) {
				if (needsComment(c)) {
					waiting.add(0, c);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject c : r.page(waiting)) {
				JSONObject row = classInfo(c);
				row.put("courseDate", c.optString("courseDate")).put("statusText", "待评价");
				list.put(row);
			}
			return new JSONObject().put("courseList", list).put("isMore", r.more(waiting));
		}
	}

	/**
	 * The review showcase: the reviews of the teacher teacherId (of every teacher without it), newest
	 * first, 10 a page; each review is its rows (typeShow 1 the parent's comment, 3 the appended one, 0 the
	 * teacher's answer, 4 the divider), with the writer's nickname and head icon.
	 */
	private Object commentshow(Req r) throws Exception {
		synchronized (st) {
			String teacherId = r.get("teacherId");
			List<JSONObject> reviews = new ArrayList<JSONObject>();
			for (JSONObject c : st.table("courseComments")) {
				if (teacherId == null || String.valueOf(c.opt("teacherID")).equals(teacherId)) {
					reviews.add(c);
				}
			}
			reviews.sort(Comparator.comparing((JSONObject c) -> c.optString("courseDate")).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject c : r.page(reviews)) {
				JSONObject u = st.find("users", "userID", c.optLong("studentID"));
				JSONObject t = st.find("teachers", "teacherID", c.optLong("teacherID"));
				list.put(showRow(1, u == null ? "" : u.optString("studentName"), u == null ? "" : u.optString("headPic"),
						c.optString("content")).put("score", c.optDouble("score")).put("courseDate", c.optString("courseDate")));
				if (!c.optString("appendContent").isEmpty()) {
					list.put(showRow(3, u == null ? "" : u.optString("studentName"), u == null ? "" : u.optString("headPic"),
							c.optString("appendContent")));
				}
				if (!c.optString("teacherComment").isEmpty()) {
					list.put(showRow(0, t == null ? "" : t.optString("teacherName"), t == null ? "" : t.optString("headPic"),
							c.optString("teacherComment")));
				}
				list.put(new JSONObject().put("typeShow", 4));
			}
			return new JSONObject().put("list", list).put("isMore", r.more(reviews));
		}
	}

	private static JSONObject showRow(int typeShow, String nickName, String headIcon, String text) throws Exception {
		return new JSONObject().put("typeShow", typeShow).put("nickName", nickName).put("headIcon", headIcon).put("text", text);
	}

	private List<JSONObject> myCourses(JSONObject me) {
		datesFromOffsets();
		List<JSONObject> list = st.where("courses", "userID", me.optLong("userID"));
		list.sort(Comparator.comparing((JSONObject c) -> c.optString("courseDate") + " " + c.optString("timeRegion")));
		return list;
	}

	private static boolean needsComment(JSONObject c) {
		return c.optInt("status") == 3 && c.optInt("studentCommentStatus") == 0;
	}

	/** A course row of the table, schedule and mutual-comment lists. */
	private JSONObject classInfo(JSONObject c) throws Exception {
		JSONObject t = st.find("teachers", "teacherID", c.optLong("teacherID"));
		return new JSONObject().put("courseID", c.optLong("courseID")).put("type", c.optInt("type"))
				.put("courseTitle", c.optString("courseTitle")).put("teacherName", t == null ? "" : t.optString("teacherName"))
				.put("teacherHeadPic", t == null ? "" : t.optString("headPic")).put("timeRegion", c.optString("timeRegion"))
				.put("status", c.optInt("status")).put("isShowAlert", needsComment(c) ? 1 : 0);
	}

	private String poem(LocalDate day) {
		List<JSONObject> poems = st.table("poems");
		return poems.isEmpty() ? "" : poems.get(day.getDayOfYear() % poems.size()).optString("text");
	}
}
