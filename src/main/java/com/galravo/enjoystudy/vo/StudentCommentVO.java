/*
 * Reads one parent's review under a class course lesson from JSON; CourseCommentVO builds its
 * studentCommentList from these objects.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 班课某次课下一位家长的评价
 */
public class StudentCommentVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String studentHeadPic;
	public String studentName;
	public String studentCommentContent;
	public String studentCommentAppendContent;

	public static StudentCommentVO buildFromJson(JSONObject json) {
		StudentCommentVO vo = new StudentCommentVO();
		vo.studentHeadPic = json.optString("studentHeadPic");
		vo.studentName = json.optString("studentName");
		vo.studentCommentContent = json.optString("studentCommentContent");
		// The appended text is an empty string when its key is missing.
		vo.studentCommentAppendContent = json.optString("studentCommentAppendContent");
		return vo;
	}
}
