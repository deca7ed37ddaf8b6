/*
 * Copies a one-to-one course's details, teacher and comment state from a JSON object into public
 * fields as-is. Status codes are not checked against the ranges noted beside the fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 一对一课程详情
 */
public class One2OneCourseDetailVO extends BaseVO {
	private static final long serialVersionUID = 2523509164052003260L;
	public long courseID;// 课程id
	public String grade;// 年级
	public String subject;// 科目
	public String address;// 地址
	public String courseDate;// 上课日期
	public String timeRegion;// 时间段
	public long teacherID;// 老师id
	public String teacherName;// 老师名字
	public String teacherHeadPic;// 老师头像
	public String cancelConfirmText;// 取消课程提示语
	public String statusText;// 课程状态
	public String commentStatusText;// 评价提示语
	public int status;// 课程状态 ：1 可取消，2可评价，3已评价
	public int teacherCommentStatus;// 0未评价，1已评价，2已过期
	public int studentCommentStatus;// 0未评价，1已评价，2已过期

	public static One2OneCourseDetailVO buildFromjson(JSONObject json) {
		One2OneCourseDetailVO vo = new One2OneCourseDetailVO();
		// Missing keys give 0 for ids and status codes and an empty string for text, so a courseID
		// of 0 means the key was absent or zero.
		vo.courseID = json.optLong("courseID");
		vo.grade = json.optString("grade");
		vo.subject = json.optString("subject");
		vo.address = json.optString("address");
		// courseDate and timeRegion stay as the server's strings; nothing here parses them.
		vo.courseDate = json.optString("courseDate");
		vo.timeRegion = json.optString("timeRegion");
		vo.teacherID = json.optLong("teacherID");
		vo.teacherName = json.optString("teacherName");
		vo.teacherHeadPic = json.optString("teacherHeadPic");
		vo.cancelConfirmText = json.optString("cancelConfirmText");
		vo.statusText = json.optString("statusText");
		vo.commentStatusText = json.optString("commentStatusText");
		vo.status = json.optInt("status");
		vo.teacherCommentStatus = json.optInt("teacherCommentStatus");
		vo.studentCommentStatus = json.optInt("studentCommentStatus");
		return vo;
	}
}
