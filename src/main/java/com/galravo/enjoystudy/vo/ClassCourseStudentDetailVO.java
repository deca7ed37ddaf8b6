/*
 * Builds the student-side detail of a class course from one JSON object. It reads the plain
 * fields, passes each class time to CourseTimeVO, and turns the enrolled students into UserInfoVO
 * objects.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班课详情（学生端）：课程信息、上课时间和已报名的学生
 */
public class ClassCourseStudentDetailVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String courseTitle;
	public String gradeNames;
	public String address;
	public String intro;
	public String classCourseStatusText;
	public int maxCount;
	public int orderCount;
	public double price;
	public List<CourseTimeVO> courseTimeList;
	public List<UserInfoVO> uservos;

	public static ClassCourseStudentDetailVO buildBeanFromJson(JSONObject json) {
		ClassCourseStudentDetailVO vo = new ClassCourseStudentDetailVO();
		vo.courseTitle = json.optString("courseTitle");
		vo.gradeNames = json.optString("gradeNames");
		vo.address = json.optString("address");
		vo.intro = json.optString("intro");
		vo.classCourseStatusText = json.optString("classCourseStatusText");
		vo.maxCount = json.optInt("maxCount");
		vo.orderCount = json.optInt("orderCount");
		// A missing or non-numeric price falls back to 0.
		vo.price = json.optDouble("price", 0);
		// Both lists are always created here, so a missing array leaves them empty rather than
		// null.
		vo.courseTimeList = new ArrayList<CourseTimeVO>();
		JSONArray times = json.optJSONArray("courseTimeList");
		for (int i = 0; times != null && i < times.length(); i++) {
			vo.courseTimeList.add(CourseTimeVO.buildBeanFromJson(times.optJSONObject(i)));
		}
		vo.uservos = new ArrayList<UserInfoVO>();
		JSONArray users = json.optJSONArray("studentList");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			UserInfoVO user = new UserInfoVO();
			// The server's studentID key goes into userID, and only these five fields of each
			// UserInfoVO are filled.
			user.userID = u.optString("studentID");
			user.headPic = u.optString("headPic");
			user.studentName = u.optString("studentName");
			user.orderCreateDate = u.optString("orderCreateDate");
			user.orderCreateTime = u.optString("orderCreateTime");
			vo.uservos.add(user);
		}
		return vo;
	}
}
