// Stand-in for the app's own backend (test code): the message-area endpoints (/v3/message/*): contacts and
// follows, contact search and detail, groups with their members, applications, info and card sharing.
// Tables: follows {userID, contactID}, groups {groupID, hxGroupid, groupName, groupHeadPic, description,
// isApproval, ownerUserID, maxUserCount}, groupMembers {groupID, userID, isShow}, groupApplies {applyID,
// groupID, userID, applyReson, status}, groupNotifies {groupID, userID}, systemAccounts {contactID, userName};
// contacts are the rows of users (students), teachers and systemAccounts.
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers sixteen message-area handlers on the given server, each of which locks the shared
 * State for its whole run, so reads and table edits from concurrent requests do not interleave.
 * The contact helper resolves an id against users, then teachers, then system accounts, and the
 * first match wins; most contact and group responses are built from that uniform record. Follow
 * and membership counts are table row counts, so each follow edge or member row counts once. A
 * rejected request is signalled with an ApiError carrying a user-facing message, while handlers
 * with nothing to report return null.
 */
class MessageApi {

	/** First letters of common surnames, for the contact list's letter groups. */
	private static final String SURNAME_LETTERS = "张Z李L王W刘L陈C杨Y赵Z黄H周Z吴W徐X孙S胡H朱Z高G林L何H郭G马M罗L";

	private final State st;

	private MessageApi(StubServer s) {
		st = s.state();
	}

	static void register(StubServer s) {
		MessageApi api = new MessageApi(s);
		s.route("/v3/message/contactsbriefinfo", api::contactsbriefinfo);
		s.route("/v3/message/contactsstat", api::contactsstat);
		s.route("/v3/message/contactslist", api::contactslist);
		s.route("/v3/message/contactssearch", api::contactssearch);
		s.route("/v3/message/contactsdetail", api::contactsdetail);
		s.route("/v3/message/savecontactsfollow", api::savecontactsfollow);
		s.route("/v3/message/contactsgrouplist", api::contactsgrouplist);
		s.route("/v3/message/grouplist", api::grouplist);
		s.route("/v3/message/creategroup", api::creategroup);
		s.route("/v3/message/groupdetail", api::groupdetail);
		s.route("/v3/message/savegroupapply", api::savegroupapply);
		s.route("/v3/message/savegroupinfo", api::savegroupinfo);
		s.route("/v3/message/groupapplylist", api::groupapplylist);
		s.route("/v3/message/savegroupapplydeal", api::savegroupapplydeal);
		s.route("/v3/message/savegroupcardshare", api::savegroupcardshare);
		s.route("/v3/message/savegroupmsgnotify", api::savegroupmsgnotify);
	}

	// ---- contacts ----

	/** A contact as the app reads it (student, teacher or system account), or null. */
	private JSONObject contact(long id) throws Exception {
		JSONObject u = st.find("users", "userID", id);
		if (u != null) {
			return new JSONObject().put("contactID", id).put("userName", u.optString("studentName"))
					.put("userHeadPic", u.optString("headPic")).put("userType", 0).put("callName", "学生")
					.put("identity", "").put("grade", u.optString("gradeName")).put("school", u.optString("school"))
					.put("cityName", u.optString("city")).put("phone", u.optString("phone"));
		}
		JSONObject t = st.find("teachers", "teacherID", id);
		if (t != null) {
			JSONObject city = st.find("cities", "cityID", t.optInt("cityID"));
			return new JSONObject().put("contactID", id).put("userName", t.optString("teacherName"))
					.put("userHeadPic", t.optString("headPic")).put("userType", 1)
					.put("callName", "老师").put("identity", "老师").put("grade", t.optString("subjects"))
					.put("school", t.optString("school")).put("cityName", city == null ? "" : city.optString("cityName"))
					.put("phone", t.optString("phone"));
		}
		JSONObject s = st.find("systemAccounts", "contactID", id);
		if (s != null) {
			return new JSONObject().put("contactID", id).put("userName", s.optString("userName"))
					.put("userHeadPic", s.optString("userHeadPic")).put("userType", 3).put("callName", "")
					.put("identity", "官方").put("grade", "").put("school", "").put("cityName", "").put("phone", "");
		}
		return null;
	}

	private List<JSONObject> allContacts() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : st.table("users")) {
			list.add(contact(u.optLong("userID")));
		}
		for (JSONObject t : st.table("teachers")) {
			list.add(contact(t.optLong("teacherID")));
		}
		return list;
	}

	/** The list row of a contact: contactID, userHeadPic, userName, callName, school, grade. */
	private static JSONObject listRow(JSONObject c) throws Exception {
		return new JSONObject().put("contactID", c.optLong("contactID")).put("userHeadPic", c.optString("userHeadPic"))
				.put("userName", c.optString("userName")).put("callName", c.optString("callName"))
				.put("school", c.optString("school")).put("grade", c.optString("grade"));
	}

	private static String firstChar(String name) {
		if (name.isEmpty()) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return "" + c;
		}
		int i = SURNAME_LETTERS.indexOf(c);
		return i >= 0 && i % 2 == 0 ? SURNAME_LETTERS.substring(i + 1, i + 2) : "#";
	}

	private boolean follows(long userID, long contactID) {
		for (JSONObject f : st.where("follows", "userID", userID)) {
			if (f.optLong("contactID") == contactID) {
				return true;
			}
		}
		return false;
	}

	private Object contactsbriefinfo(Req r) throws Exception {
		synchronized (st) {
			JSONObject info;
			if ("1".equals(r.get("ishx"))) {
				JSONObject g = st.find("groups", "hxGroupid", r.get("contactID"));
				if (g == null) {
					throw new ApiError("群聊不存在");
				}
				info = new JSONObject().put("hxGroupid", g.optString("hxGroupid")).put("contactID", g.optLong("groupID"))
						.put("userHeadPic", g.optString("groupHeadPic")).put("userName", g.optString("groupName"))
						.put("userType", 2);
			} else {
				long id = r.getLong("contactID", -1);
				info = contact(id);
				if (info == null) {
					throw new ApiError("联系人不存在");
				}
				// 与老师的相关课程
				JSONObject me = r.user();
				int courseCount = 0;
				if (me != null && info.optInt("userType") == 1) {
					for (JSONObject c : st.where("courses", "teacherID", id)) {
						if (c.optLong("userID") == me.optLong("userID")) {
							courseCount++;
						}
					}
				}
				info.put("isHasRelationCourse", courseCount > 0).put("relatedCourseCount", courseCount)
						.put("isHasTraceRaletion", courseCount > 0).put("isShowRecommentReal", courseCount > 0);
			}
			return new JSONObject().put("userInfo", info);
		}
	}

	private Object contactsstat(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			return new JSONObject().put("followCount", st.where("follows", "userID", me).size())
					.put("fansCount", st.where("follows", "contactID", me).size())
					.put("groupCount", st.where("groupMembers", "userID", me).size());
		}
	}

	/** type 0: the contacts I follow; 1: my fans; grouped by first letter. */
	private Object contactslist(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			boolean fans = "1".equals(r.get("type"));
			Map<String, JSONArray> byChar = new java.util.TreeMap<String, JSONArray>();
			for (JSONObject f : st.where("follows", fans ? "contactID" : "userID", me)) {
				JSONObject c = contact(f.optLong(fans ? "userID" : "contactID"));
				if (c == null) {
					continue;
				}
				String ch = firstChar(c.optString("userName"));
				if (!byChar.containsKey(ch)) {
					byChar.put(ch, new JSONArray());
				}
				byChar.get(ch).put(listRow(c));
			}
			JSONArray charList = new JSONArray();
			for (Map.Entry<String, JSONArray> e : byChar.entrySet()) {
				charList.put(new JSONObject().put("firstChar", e.getKey()).put("contactsList", e.getValue()));
			}
			return new JSONObject().put("charList", charList);
		}
	}

	private Object contactssearch(Req r) throws Exception {
		synchronized (st) {
			JSONObject me = r.user();
			String key = r.get("key", "").trim();
			JSONArray list = new JSONArray();
			for (JSONObject c : allContacts()) {
				if (!key.isEmpty() && c.optString("userName").contains(key)
						&& (me == null || c.optLong("contactID") != me.optLong("userID"))) {
					list.put(listRow(c));
				}
			}
			return new JSONObject().put("contactsList", list);
		}
	}

	private Object contactsdetail(Req r) throws Exception {
		synchronized (st) {
			JSONObject me = r.user();
			long id = r.getLong("contactID", -1);
			JSONObject c = contact(id);
			if (c == null) {
				throw new ApiError("联系人不存在");
			}
			JSONArray groupList = new JSONArray();
			for (JSONObject m : st.where("groupMembers", "userID", id)) {
				groupList.put(groupTalkRow(st.find("groups", "groupID", m.optLong("groupID"))));
			}
			JSONArray threadList = new JSONArray();
			for (JSONObject t : st.where("threads", "contactID", id)) {
				JSONObject row = new JSONObject(t.toString());
				int isUped = 0;
				for (JSONObject up : st.where("threadUps", "threadID", t.optLong("threadID"))) {
					if (me != null && up.optLong("userID") == me.optLong("userID")) {
						isUped = 1;
					}
				}
				threadList.put(row.put("isUped", isUped));
			}
			JSONObject data = new JSONObject(c.toString());
			data.put("fansCount", st.where("follows", "contactID", id).size())
					.put("followCount", st.where("follows", "userID", id).size())
					.put("isMyContacts", me != null && follows(me.optLong("userID"), id) ? 1 : 0)
					.put("groupCount", groupList.length()).put("groupList", groupList)
					.put("threadCount", threadList.length()).put("threadList", threadList);
			return data;
		}
	}

	/** saveType 0 follows the contact, 1 stops following. */
	private Object savecontactsfollow(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			long id = r.getLong("contactID", -1);
			if (contact(id) == null) {
				throw new ApiError("联系人不存在");
			}
			if (id == me) {
				throw new ApiError("不能关注自己");
			}
			if (r.getInt("saveType", 0) == 0) {
				if (!follows(me, id)) {
					st.insert("follows", new JSONObject().put("userID", me).put("contactID", id));
				}
			} else {
				Iterator<JSONObject> it = st.table("follows").iterator();
				while (it.hasNext()) {
					JSONObject f = it.next();
					if (f.optLong("userID") == me && f.optLong("contactID") == id) {
						it.remove();
					}
				}
			}
			return null;
		}
	}

	// ---- groups ----

	private JSONObject group(Req r) throws ApiError {
		JSONObject g = "1".equals(r.get("ishx")) ? st.find("groups", "hxGroupid", r.get("groupID"))
				: st.find("groups", "groupID", r.getLong("groupID", -1));
		if (g == null) {
			throw new ApiError("群聊不存在");
		}
		return g;
	}

	private JSONObject member(long groupID, long userID) {
		for (JSONObject m : st.where("groupMembers", "groupID", groupID)) {
			if (m.optLong("userID") == userID) {
				return m;
			}
		}
		return null;
	}

	private void addMember(long groupID, long userID) throws Exception {
		if (member(groupID, userID) == null) {
			st.insert("groupMembers", new JSONObject().put("groupID", groupID).put("userID", userID).put("isShow", 1));
		}
	}

	private JSONObject memberRow(long userID) throws Exception {
		JSONObject c = contact(userID);
		return new JSONObject().put("contactID", userID).put("userHeadPic", c == null ? "" : c.optString("userHeadPic"))
				.put("userName", c == null ? "" : c.optString("userName")).put("userType", c == null ? 0 : c.optInt("userType"))
				.put("callName", c == null ? "" : c.optString("callName"));
	}

	private JSONObject groupTalkRow(JSONObject g) throws Exception {
		long id = g.optLong("groupID");
		return new JSONObject().put("groupID", id).put("hxGroupid", g.optString("hxGroupid"))
				.put("groupName", g.optString("groupName")).put("groupHeadPic", g.optString("groupHeadPic"))
				.put("description", g.optString("description")).put("userCount", st.where("groupMembers", "groupID", id).size())
				.put("messageCount", st.where("groupNotifies", "groupID", id).size())
				.put("todayMsgCount", st.where("groupNotifies", "groupID", id).size());
	}

	private Object contactsgrouplist(Req r) throws Exception {
		synchronized (st) {
			long id = r.getLong("contactID", -1);
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject m : st.where("groupMembers", "userID", id)) {
				groups.add(st.find("groups", "groupID", m.optLong("groupID")));
			}
			JSONArray list = new JSONArray();
			for (JSONObject g : r.page(groups)) {
				list.put(groupTalkRow(g));
			}
			return new JSONObject().put("groupList", list).put("isMore", r.more(groups));
		}
	}

	private Object grouplist(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			JSONArray list = new JSONArray();
			for (JSONObject m : st.where("groupMembers", "userID", me)) {
				JSONObject g = st.find("groups", "groupID", m.optLong("groupID"));
				list.put(new JSONObject().put("groupID", g.optLong("groupID")).put("groupName", g.optString("groupName"))
						.put("groupHeadPic", g.optString("groupHeadPic"))
						.put("userCount", st.where("groupMembers", "groupID", g.optLong("groupID")).size())
						.put("hxGroupid", g.optString("hxGroupid")).put("isOwner", g.optLong("ownerUserID") == me ? 1 : 0)
						.put("isShow", m.optInt("isShow", 1)));
			}
			return new JSONObject().put("groupList", list);
		}
	}

	private Object creategroup(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			JSONObject body = r.json();
			String name = body.optString("groupName").trim();
			if (name.isEmpty()) {
				throw new ApiError("请输入群名称");
			}
			long id = st.nextId("groups", "groupID");
			String hx = "hxg" + id;
			st.insert("groups", new JSONObject().put("groupID", id).put("hxGroupid", hx).put("groupName", name)
					.put("groupHeadPic", body.optString("groupHeadPic")).put("description", body.optString("description"))
					.put("isApproval", body.optInt("isApproval")).put("ownerUserID", me).put("maxUserCount", 200));
			addMember(id, me);
			JSONArray users = body.optJSONArray("groupUserList");
			for (int i = 0; users != null && i < users.length(); i++) {
				long uid = users.getJSONObject(i).optLong("contactID");
				if (contact(uid) != null) {
					addMember(id, uid);
				}
			}
			return new JSONObject().put("groupID", id).put("hxGroupid", hx);
		}
	}

	private Object groupdetail(Req r) throws Exception {
		synchronized (st) {
			JSONObject g = group(r);
			long id = g.optLong("groupID");
			JSONObject me = r.user();
			long meId = me == null ? -1 : me.optLong("userID");
			long owner = g.optLong("ownerUserID");
			JSONObject ownerContact = contact(owner);
			JSONArray users = new JSONArray();
			for (JSONObject m : st.where("groupMembers", "groupID", id)) {
				users.put(memberRow(m.optLong("userID")));
			}
			return new JSONObject().put("groupID", id).put("hxGroupid", g.optString("hxGroupid"))
					.put("isOwner", owner == meId ? 1 : 0).put("isGroupUser", member(id, meId) != null ? 1 : 0)
					.put("groupName", g.optString("groupName")).put("userCount", users.length())
					.put("maxUserCount", g.optInt("maxUserCount")).put("groupHeadPic", g.optString("groupHeadPic"))
					.put("ownerUserID", owner).put("ownerHeadPic", ownerContact == null ? "" : ownerContact.optString("userHeadPic"))
					.put("ownerUserName", ownerContact == null ? "" : ownerContact.optString("userName"))
					.put("description", g.optString("description")).put("isApproval", g.optInt("isApproval"))
					.put("groupUserList", users);
		}
	}

	/** saveType apply (saveValue = reason), cancel (leave), addusers / removeusers (contactids). */
	private Object savegroupapply(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			JSONObject g = group(r);
			long id = g.optLong("groupID");
			boolean owner = g.optLong("ownerUserID") == me;
			String type = r.get("saveType", "");
			JSONArray ids = r.json().optJSONArray("contactids");
			if ("apply".equals(type)) {
				if (member(id, me) != null) {
					throw new ApiError("你已经在群里了");
				}
				if (g.optInt("isApproval") == 1) {
					String reason = r.get("saveValue", "");
					if (reason.trim().isEmpty()) {
						throw new ApiError("请输入申请理由");
					}
					st.insert("groupApplies", new JSONObject().put("applyID", st.nextId("groupApplies", "applyID"))
							.put("groupID", id).put("userID", me).put("applyReson", reason).put("status", 0));
					return new StubServer.Reply("申请已发送，请等待群主审核", null, null);
				}
				addMember(id, me);
				return new StubServer.Reply("加入成功", null, null);
			} else if ("cancel".equals(type)) {
				if (owner) {
					throw new ApiError("群主不能退出群聊");
				}
				if (member(id, me) == null) {
					throw new ApiError("你不在该群中");
				}
				st.table("groupMembers").remove(member(id, me));
				return new StubServer.Reply("已退出群聊", null, null);
			} else if ("addusers".equals(type)) {
				if (!owner && (member(id, me) == null || g.optInt("isApproval") == 1)) {
					throw new ApiError("没有添加成员的权限");
				}
				JSONArray added = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					long uid = ids.optLong(i);
					if (contact(uid) != null && member(id, uid) == null) {
						addMember(id, uid);
						added.put(memberRow(uid));
					}
				}
				return new JSONObject().put("contactsList", added);
			} else if ("removeusers".equals(type)) {
				if (!owner) {
					throw new ApiError("只有群主可以删除成员");
				}
				for (int i = 0; ids != null && i < ids.length(); i++) {
					if (ids.optLong(i) != me) {
						st.table("groupMembers").remove(member(id, ids.optLong(i)));
					}
				}
				return null;
			}
			throw new ApiError("未知的操作");
		}
	}

	/** saveType groupName (1-20 chars) or description (1-50 chars); owner only. */
	private Object savegroupinfo(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			JSONObject g = group(r);
			if (g.optLong("ownerUserID") != me) {
				throw new ApiError("只有群主可以修改");
			}
			String type = r.get("saveType", "");
			String value = r.get("saveValue", "").trim();
			boolean isName = "groupName".equals(type);
			if (!isName && !"description".equals(type)) {
				throw new ApiError("未知的操作");
			}
			int max = isName ? 20 : 50;
			if (value.isEmpty() || value.length() > max) {
				throw new ApiError(isName ? "群名称为1-20个字" : "群简介为1-50个字");
			}
			g.put(type, value);
			return new StubServer.Reply("保存成功", null, null);
		}
	}

	/** The pending and handled applications to the groups I own, newest first. */
	private Object groupapplylist(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			List<JSONObject> applies = new ArrayList<JSONObject>();
			for (JSONObject a : st.table("groupApplies")) {
				JSONObject g = st.find("groups", "groupID", a.optLong("groupID"));
				if (g != null && g.optLong("ownerUserID") == me) {
					applies.add(0, a);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : r.page(applies)) {
				JSONObject c = contact(a.optLong("userID"));
				JSONObject g = st.find("groups", "groupID", a.optLong("groupID"));
				list.put(new JSONObject().put("applyID", a.optLong("applyID")).put("status", a.optInt("status"))
						.put("statusText", "申请加入" + g.optString("groupName"))
						.put("userHeadPic", c == null ? "" : c.optString("userHeadPic"))
						.put("userName", c == null ? "" : c.optString("userName"))
						.put("callName", c == null ? "" : c.optString("callName"))
						.put("applyReson", a.optString("applyReson")));
			}
			return new JSONObject().put("groupApplyList", list).put("isMore", r.more(applies));
		}
	}

	/** dealType 1 passes the application, 2 ignores it, 3 clears all applications to my groups. */
	private Object savegroupapplydeal(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			int dealType = r.getInt("dealType", 0);
			if (dealType == 3) {
				Iterator<JSONObject> it = st.table("groupApplies").iterator();
				while (it.hasNext()) {
					JSONObject g = st.find("groups", "groupID", it.next().optLong("groupID"));
					if (g != null && g.optLong("ownerUserID") == me) {
						it.remove();
					}
				}
				return null;
			}
			JSONObject a = st.find("groupApplies", "applyID", r.getLong("applyID", -1));
			JSONObject g = a == null ? null : st.find("groups", "groupID", a.optLong("groupID"));
			if (g == null || g.optLong("ownerUserID") != me) {
				throw new ApiError("申请不存在");
			}
			if (a.optInt("status") != 0) {
				throw new ApiError("该申请已处理");
			}
			if (dealType == 1) {
				addMember(g.optLong("groupID"), a.optLong("userID"));
				a.put("status", 1);
			} else if (dealType == 2) {
				a.put("status", 2);
			} else {
				throw new ApiError("未知的操作");
			}
			return null;
		}
	}

	/**
	 * Shares a group's card with contacts: answers the card (a self-defined message of type 3, sub type 1,
	 * action t51 with the group's hx id) as systemMessage.data, which the app sends in the chat.
	 */
	private Object savegroupcardshare(Req r) throws Exception {
		synchronized (st) {
			r.needUser();
			JSONObject g = group(r);
			JSONArray userids = r.json().optJSONArray("userids");
			if (userids == null || userids.length() == 0) {
				throw new ApiError("请选择联系人");
			}
			JSONObject card = new JSONObject().put("messageNo", "t51").put("type", 3).put("title", "群名片")
					.put("content", g.optString("groupName")).put("pictureUrl", g.optString("groupHeadPic"))
					.put("actionData", new JSONObject().put("type", "t51").put("subType", 1)
							.put("dataId", g.optString("hxGroupid")));
			return new StubServer.Reply("分享成功", null,
					new JSONObject().put("systemMessage", new JSONObject().put("data", card)));
		}
	}

	/** Records a notice to the group's members (counted as the group's messages). */
	private Object savegroupmsgnotify(Req r) throws Exception {
		synchronized (st) {
			long me = r.needUser().optLong("userID");
			JSONObject g = group(r);
			st.insert("groupNotifies", new JSONObject().put("groupID", g.optLong("groupID")).put("userID", me));
			return null;
		}
	}
}
