/*
 * Reads one of a teacher's lessons for a related course list from JSON. courseID is a long, and
 * type uses the codes listed on its field.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 老师的一节课（相关课程列表项）
 */
public class MessageCourseVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public long courseID;
	public int type;// 0体验课 1一对一 2班课
	public String courseTitle;
	public String statusText;
	public String timeRegion;
	public int isShowAlert;

	public static MessageCourseVO buildFromJson(JSONObject json) {
		MessageCourseVO vo = new MessageCourseVO();
		vo.courseID = json.optLong("courseID");
		vo.type = json.optInt("type");
		vo.courseTitle = json.optString("courseTitle");
		vo.statusText = json.optString("statusText");
		vo.timeRegion = json.optString("timeRegion");
		// isShowAlert is kept as the raw int flag and is 0 when missing.
		vo.isShowAlert = json.optInt("isShowAlert");
		return vo;
	}
}
