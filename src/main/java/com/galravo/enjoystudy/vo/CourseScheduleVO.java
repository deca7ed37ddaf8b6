/*
 * Reads one lesson of the course schedule list from JSON into display fields. type and status are
 * int codes, listed beside their fields, and both read as 0 when missing.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 课程安排列表的一节课
 */
public class CourseScheduleVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int type;// 0体验课 1一对一 2班课
	public String courseTitle;
	public String teacherHeadPic;
	public String teacherName;
	public String grade;
	public String subject;
	public String timeRegion;
	public int status;// 0待授课1已出发2已到达3授课完成4取消
	public int isShowAlert;

	public static CourseScheduleVO buildFromJson(JSONObject json) {
		CourseScheduleVO vo = new CourseScheduleVO();
		vo.type = json.optInt("type");
		vo.courseTitle = json.optString("courseTitle");
		vo.teacherHeadPic = json.optString("teacherHeadPic");
		vo.teacherName = json.optString("teacherName");
		vo.grade = json.optString("grade");
		vo.subject = json.optString("subject");
		vo.timeRegion = json.optString("timeRegion");
		vo.status = json.optInt("status");
		// isShowAlert is kept as the raw int flag and gives 0 when the key is missing.
		vo.isShowAlert = json.optInt("isShowAlert");
		return vo;
	}
}
