// Stand-in for the app's own backend (test code): the core endpoints of the stand-in server: base data,
// start picture, update check and download, images, web pages, image upload and the account basics.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

class CoreApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final State st;
	private final byte[] placeholder = solidPng(32, 32, 0x9E, 0xB8, 0xD0);

	private CoreApi(StubServer s) {
		st = s.state();
	}

	static void register(StubServer s) {
		CoreApi api = new CoreApi(s);
		s.route("/v3/common/data/basedata", api::basedata);
		s.route("/v3/common/data/startpic", api::startpic);
		s.route("/v3/common/update/check", api::updateCheck);
		s.route("/download/", api::download);
		s.route("/img/", api::image);
		s.route("/m/", api::page);
		s.route("/v3/common/qiniu/token", r -> api.uploadToken(r, "student"));
		s.route("/v3/common/qiniu/token_find", r -> api.uploadToken(r, "find"));
		s.route("/upload", api::upload);
		s.route("/v3/common/log/upload", api::logUpload);
		s.route("/v3/student/user/login", api::login);
		s.route("/v3/student/user/studentinfo", api::studentinfo);
		s.route("/v3/student/user/getcode", api::getcode);
		s.route("/v3/student/user/checkcode", api::checkcode);
		s.route("/v3/student/user/register", api::register);
		s.route("/v3/student/user/resetpass", api::resetpass);
		s.route("/v3/student/user/changepassword", api::changepassword);
		s.route("/v3/student/user/logout", api::logout);
		s.route("/v3/student/user/savestudentinfo", api::savestudentinfo);
		s.route("/v3/student/user/setsysnotify", api::setsysnotify);
	}

	// ---- base data, start picture, update ----

	private Object basedata(Req r) throws Exception {
		synchronized (st) {
			JSONObject data = new JSONObject();
			data.put("cityList", rows("cities"));
			data.put("subjectList", rows("subjects"));
			data.put("teacherLevelList", rows("teacherLevels"));
			data.put("configList", rows("configs"));
			data.put("scoreItemList", rows("scoreItems"));
			data.put("billingStatusList", rows("billingStatus"));
			data.put("billingServiceTypeList", rows("billingServiceTypes"));
			// the months that have bills, newest first
			TreeSet<String> months = new TreeSet<String>();
			for (JSONObject bill : st.table("bills")) {
				String time = bill.optString("createTime");
				if (time.length() >= 7) {
					months.add(time.substring(0, 7));
				}
			}
			JSONArray monthList = new JSONArray();
			for (String month : months.descendingSet()) {
				monthList.put(new JSONObject().put("month", month)
						.put("monthName", month.substring(0, 4) + "年" + Integer.parseInt(month.substring(5, 7)) + "月"));
			}
			data.put("billingMonthList", monthList);
			data.put("withdraw", new JSONObject().put("bankList", rows("banks")).put("cityList", rows("bankCities")));
			return data;
		}
	}

	private Object startpic(Req r) throws Exception {
		synchronized (st) {
			List<JSONObject> rows = st.table("startpic");
			if (rows.isEmpty()) {
				throw new ApiError(404, "暂无启动页配置");
			}
			return copy(rows.get(0));
		}
	}

	private Object updateCheck(Req r) throws Exception {
		synchronized (st) {
			List<JSONObject> rows = st.table("update");
			JSONObject data = new JSONObject();
			if (rows.isEmpty()) {
				return data.put("update", 0);
			}
			JSONObject latest = rows.get(rows.size() - 1);
			String versionName = latest.optString("versionName");
			data.put("update", compareVersions(versionName, r.get("ver", "0")) > 0 ? 1 : 0);
			data.put("mode", latest.optInt("mode"));
			data.put("updateUrl", st.host() + "/download/" + latest.optString("file"));
			data.put("versionName", versionName);
			data.put("updateLog", latest.optString("updateLog"));
			return data;
		}
	}

	/** Compares dotted version names by their numbers ("3.10" > "3.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private Object download(Req r) {
		String name = r.path().substring("/download/".length());
		synchronized (st) {
			JSONObject row = st.find("update", "file", name);
			if (row == null) {
				return new StubServer.Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return new StubServer.Raw("application/vnd.android.package-archive",
					("stand-in update package " + row.optString("versionName")).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- images, pages, upload ----

	private Object image(Req r) {
		String key = r.path().substring("/img/".length());
		synchronized (st) {
			JSONObject row = st.find("uploads", "key", key);
			if (row != null) {
				return new StubServer.Raw(row.optString("type"), (byte[]) row.opt("bytes"));
			}
		}
		return new StubServer.Raw("image/png", placeholder);
	}

	private Object page(Req r) {
		String path = r.path().substring("/m/".length());
		JSONObject row;
		synchronized (st) {
			row = st.find("pages", "path", path);
		}
		if (row == null) {
			return new StubServer.Raw(404, "text/html; charset=utf-8", html("页面不存在", path).getBytes(StandardCharsets.UTF_8));
		}
		String content = row.optString("content");
		if (r.get("userid") != null) {
			content += "<p>用户：" + escape(r.get("userid")) + "</p>";
		}
		return new StubServer.Raw("text/html; charset=utf-8", html(row.optString("title"), content).getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String title, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><div>" + content + "</div></body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An upload token for the user and bucket ("student": avatars, group pictures; "find": post pictures). */
	private Object uploadToken(Req r, String bucket) throws Exception {
		JSONObject user = r.needUser();
		synchronized (st) {
			JSONObject row = null;
			for (JSONObject t : st.where("uploadTokens", "userID", user.opt("userID"))) {
				if (bucket.equals(t.optString("bucket"))) {
					row = t;
				}
			}
			if (row == null) {
				row = st.insert("uploadTokens", new JSONObject().put("token", "up-" + user.opt("userID") + "-" + bucket + "-" + randomHex(8))
						.put("userID", user.opt("userID")).put("bucket", bucket));
			}
			return new JSONObject().put("token", row.optString("token")).put("bucketName", bucket)
					.put("hosturl", st.host() + "/img/").put("uploadUrl", st.host() + "/upload");
		}
	}

	/** multipart/form-data: "token" (from the token endpoints) and the file part "file"; answers {key, url}. */
	private Object upload(Req r) throws Exception {
		byte[] bytes = r.file("file");
		if (bytes == null) {
			throw new ApiError("没有上传文件");
		}
		synchronized (st) {
			JSONObject token = st.find("uploadTokens", "token", r.get("token", ""));
			if (token == null) {
				throw new ApiError(401, "上传凭证无效");
			}
			String fileName = r.fileName("file");
			String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
			long id = st.nextId("uploads", "uploadID");
			String key = token.optString("bucket") + "_" + token.opt("userID") + "_" + id + ext;
			String type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
			st.insert("uploads", new JSONObject().put("uploadID", id).put("key", key)
					.put("userID", token.opt("userID")).put("bucket", token.optString("bucket")).put("size", bytes.length).put("type", type).put("bytes", bytes));
			return new JSONObject().put("key", key).put("url", st.host() + "/img/" + key);
		}
	}

	/** LogUploadService's zipped log, with the device's parameters. */
	private Object logUpload(Req r) throws Exception {
		byte[] bytes = r.file("data");
		if (bytes == null) {
			throw new ApiError("没有上传文件");
		}
		st.insert("logs", new JSONObject().put("deviceid", r.get("deviceid", "")).put("size", bytes.length));
		return null;
	}

	// ---- account ----

	/** The login answer, the shape UserInfoVO.buildFromJson reads: {token, userInfo{...}}. */
	private static JSONObject loginData(JSONObject u) throws Exception {
		JSONObject info = new JSONObject();
		for (String k : new String[] { "userID", "headPic", "school", "phone", "studentName", "grade", "gradeName", "address", "city" }) {
			info.put(k, String.valueOf(u.opt(k) == null ? "" : u.opt(k)));
		}
		return new JSONObject().put("token", u.optString("token")).put("userInfo", info);
	}

	private Object login(Req r) throws Exception {
		String phone = r.get("phone", "").trim();
		synchronized (st) {
			JSONObject u = st.find("users", "phone", phone);
			if (u == null) {
				throw new ApiError("该手机号未注册");
			}
			if (!u.optString("password").equals(r.get("password", ""))) {
				throw new ApiError("密码错误");
			}
			return loginData(u);
		}
	}

	private Object studentinfo(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			int coupons = 0;
			for (JSONObject c : st.where("coupons", "userID", u.opt("userID"))) {
				if (c.optInt("status") == 1) {
					coupons++;
				}
			}
			String code = u.optString("couponCode");
			JSONObject data = new JSONObject();
			data.put("amount", u.optDouble("balance", 0));
			data.put("couponCount", String.valueOf(coupons));
			data.put("haveNew", u.optInt("haveNew", 1));
			data.put("showCouponCode", code.isEmpty() ? 0 : 1);
			data.put("couponCodeName", code.isEmpty() ? "" : "专属促销码 " + code);
			data.put("couponCodeLink", code.isEmpty() ? "" : st.host() + "/m/app/couponcode?code=" + code);
			data.put("studentInfo", studentInfo(u));
			return data;
		}
	}

	private static JSONObject studentInfo(JSONObject u) throws Exception {
		return new JSONObject().put("studentName", u.optString("studentName")).put("phone", u.optString("phone"))
				.put("headPic", u.optString("headPic")).put("gender", u.optInt("gender")).put("cityID", u.optString("cityID"))
				.put("city", u.optString("city")).put("grade", u.optInt("grade")).put("gradeName", u.optString("gradeName"))
				.put("address", u.optString("address")).put("school", u.optString("school"))
				.put("isPushClosed", u.optInt("isPushClosed"));
	}

	/** type 1: register (the phone must be new), type 2: reset password (the phone must be registered). */
	private Object getcode(Req r) throws Exception {
		String phone = r.get("phone", "").trim();
		int type = r.getInt("type", 1);
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError("手机号码格式不正确");
		}
		synchronized (st) {
			boolean registered = st.find("users", "phone", phone) != null;
			if (type == 1 && registered) {
				throw new ApiError("该手机号已注册");
			}
			if (type != 1 && !registered) {
				throw new ApiError("该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.insert("smscodes", new JSONObject().put("phone", phone).put("type", type).put("code", code).put("regcode", ""));
			System.out.println("stubserver: SMS code for " + phone + " (type " + type + "): " + code);
			return null;
		}
	}

	private Object checkcode(Req r) throws Exception {
		String phone = r.get("phone", "").trim();
		int type = r.getInt("type", 1);
		synchronized (st) {
			JSONObject row = lastCodeRow(phone, type);
			if (row == null || !row.optString("code").equals(r.get("verifyCode", "").trim())) {
				throw new ApiError("验证码错误");
			}
			String regcode = randomHex(16);
			row.put("regcode", regcode);
			return new JSONObject().put("regcode", regcode).put("showCouponCodeArea", type == 1 ? 1 : 0);
		}
	}

	/** The latest SMS code row of the phone for the type, or null (callers hold the State lock). */
	private JSONObject lastCodeRow(String phone, int type) {
		JSONObject last = null;
		for (JSONObject row : st.where("smscodes", "phone", phone)) {
			if (row.optInt("type") == type) {
				last = row;
			}
		}
		return last;
	}

	/** Uses up the regcode that checkcode gave for the phone and type. */
	private void useRegcode(String phone, int type, String regcode) throws Exception {
		JSONObject row = lastCodeRow(phone, type);
		if (row == null || regcode == null || regcode.isEmpty() || !regcode.equals(row.optString("regcode"))) {
			throw new ApiError("验证码已失效，请重新获取");
		}
		row.put("regcode", "");
	}

	private Object register(Req r) throws Exception {
		String phone = r.get("phone", "").trim();
		String password = r.get("password1", "");
		synchronized (st) {
			if (st.find("users", "phone", phone) != null) {
				throw new ApiError("该手机号已注册");
			}
			if (password.isEmpty() || !password.equals(r.get("password2"))) {
				throw new ApiError("两次输入的密码不一致");
			}
			JSONObject city = st.find("cities", "cityID", r.getInt("cityID", 0));
			if (city == null) {
				throw new ApiError("请选择城市");
			}
			useRegcode(phone, 1, r.get("regcode"));
			long id = st.nextId("users", "userID");
			JSONObject u = new JSONObject().put("userID", id).put("phone", phone).put("password", password)
					.put("token", "tk" + id + "-" + randomHex(8)).put("studentName", "").put("headPic", "").put("gender", 0)
					.put("grade", 0).put("gradeName", "").put("school", "").put("address", "")
					.put("city", city.optString("cityName")).put("cityID", city.optInt("cityID")).put("balance", 0.0)
					.put("isPushClosed", 0).put("haveNew", 1).put("couponCode", String.format("U%04d", id % 10000))
					.put("registerCouponCode", r.get("couponCode", ""));
			st.insert("users", u);
			return loginData(u);
		}
	}

	private Object resetpass(Req r) throws Exception {
		String phone = r.get("phone", "").trim();
		String password = r.get("password1", "");
		synchronized (st) {
			JSONObject u = st.find("users", "phone", phone);
			if (u == null) {
				throw new ApiError("该手机号未注册");
			}
			if (password.isEmpty() || !password.equals(r.get("password2"))) {
				throw new ApiError("两次输入的密码不一致");
			}
			useRegcode(phone, 2, r.get("regcode"));
			u.put("password", password);
			return null;
		}
	}

	private Object changepassword(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			if (!u.optString("phone").equals(r.get("phone"))) {
				throw new ApiError("手机号与登录用户不符");
			}
			if (!u.optString("password").equals(r.get("oldPassword"))) {
				throw new ApiError("当前密码错误");
			}
			String password = r.get("newPassword1", "");
			if (password.isEmpty() || !password.equals(r.get("newPassword2"))) {
				throw new ApiError("两次输入的密码不一致");
			}
			u.put("password", password);
			return null;
		}
	}

	private Object logout(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			if (!u.optString("phone").equals(r.get("phone"))) {
				throw new ApiError("手机号与登录用户不符");
			}
			u.put("lastLogout", System.currentTimeMillis());
			return null;
		}
	}

	private Object savestudentinfo(Req r) throws Exception {
		JSONObject u = r.needUser();
		String type = r.get("saveType", "");
		String value = r.get("saveValue", "").trim();
		synchronized (st) {
			switch (type) {
			case "studentName":
				if (value.isEmpty()) {
					throw new ApiError("姓名不能为空");
				}
				u.put("studentName", value);
				break;
			case "school":
			case "address":
				if (value.isEmpty()) {
					throw new ApiError(type.equals("school") ? "请输入所在学校!" : "请输入上课地址!");
				}
				u.put(type, value);
				break;
			case "headpic":
				u.put("headPic", value);
				break;
			case "gender":
				if (!value.equals("1") && !value.equals("2")) {
					throw new ApiError("性别不正确");
				}
				u.put("gender", Integer.parseInt(value));
				break;
			case "city": {
				JSONObject city = st.find("cities", "cityID", value);
				if (city == null) {
					throw new ApiError("您所选的城市暂未开放");
				}
				u.put("cityID", city.optInt("cityID")).put("city", city.optString("cityName"));
				break;
			}
			case "grade": {
				String gradeName = gradeName(u.optInt("cityID"), value);
				if (gradeName == null) {
					throw new ApiError("年级不存在");
				}
				u.put("grade", Integer.parseInt(value)).put("gradeName", gradeName);
				break;
			}
			default:
				throw new ApiError("不支持的修改项");
			}
			return studentInfo(u);
		}
	}

	/** The name of a grade, looked up in the user's city first, then in any city (callers hold the lock). */
	private String gradeName(int cityID, String gradeID) {
		String any = null;
		for (JSONObject city : st.table("cities")) {
			JSONArray grades = city.optJSONArray("gradeList");
			for (int i = 0; grades != null && i < grades.length(); i++) {
				JSONObject g = grades.optJSONObject(i);
				if (gradeID.equals(g.optString("gradeID"))) {
					if (city.optInt("cityID") == cityID) {
						return g.optString("gradeName");
					}
					any = any == null ? g.optString("gradeName") : any;
				}
			}
		}
		return any;
	}

	private Object setsysnotify(Req r) throws Exception {
		JSONObject u = r.needUser();
		synchronized (st) {
			// the client sends the key as "isPushCloesd"
			int closed = r.getInt("isPushCloesd", -1);
			if (closed != 0 && closed != 1) {
				throw new ApiError("参数错误");
			}
			u.put("isPushClosed", closed);
			return new JSONObject().put("isPushClosed", closed);
		}
	}

	// ---- helpers ----

	/** A table's rows as a JSON array of copies (callers hold the lock). */
	private JSONArray rows(String table) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject row : st.table(table)) {
			a.put(copy(row));
		}
		return a;
	}

	private static JSONObject copy(JSONObject row) throws Exception {
		return new JSONObject(row.toString());
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** A small PNG of one colour. */
	static byte[] solidPng(int w, int h, int r, int g, int b) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(r);
					raw.write(g);
					raw.write(b);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				z.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, w);
			int32(ihdr, h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(png, "IHDR", ihdr.toByteArray());
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
