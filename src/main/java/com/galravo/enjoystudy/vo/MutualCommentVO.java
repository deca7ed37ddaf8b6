/*
 * Reads one lesson in the mutual review list from JSON: its ID, type code, date, title, teacher,
 * time range and a status text from the server.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 互评列表的一节课
 */
public class MutualCommentVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public long courseID;
	public int type;// 0体验课 1一对一 2班课
	public String courseDate;
	public String courseTitle;
	public String teacherHeadPic;
	public String teacherName;
	public String timeRegion;
	public String statusText;

	public static MutualCommentVO buildFromJson(JSONObject json) {
		MutualCommentVO vo = new MutualCommentVO();
		vo.courseID = json.optLong("courseID");
		vo.type = json.optInt("type");
		vo.courseDate = json.optString("courseDate");
		vo.courseTitle = json.optString("courseTitle");
		vo.teacherHeadPic = json.optString("teacherHeadPic");
		vo.teacherName = json.optString("teacherName");
		vo.timeRegion = json.optString("timeRegion");
		// Only the server's status text is kept; no numeric status code is read.
		vo.statusText = json.optString("statusText");
		return vo;
	}
}
