/*
 * Reads the review record of one lesson: the parent's score, comment and addition, and the
 * teacher's comment. For class courses it also reads a count and a list of parent reviews, built
 * one at a time by StudentCommentVO.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次课的评价：家长评价、老师评价；班课(courseType 2)另带本次课的家长评价列表
 */
public class CourseCommentVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int courseType;// 0体验课 1一对一 2班课
	public String courseDate;
	public String courseTitle;
	public double studentScore;
	public String studentHeadPic;
	public String studentName;
	public String studentCommentContent;
	public String studentCommentAppendContent;
	public String teacherHeadPic;
	public String teacherName;
	public String teacherCommentContent;
	public long classCourseTimeID;
	public int studentCommentCount;
	public List<StudentCommentVO> studentCommentList;

	public static CourseCommentVO buildBeanFromJSon(JSONObject json) {
		CourseCommentVO vo = new CourseCommentVO();
		vo.courseType = json.optInt("courseType");
		vo.courseDate = json.optString("courseDate");
		vo.courseTitle = json.optString("courseTitle");
		// A missing or non-numeric score reads as 0.
		vo.studentScore = json.optDouble("studentScore", 0);
		vo.studentHeadPic = json.optString("studentHeadPic");
		vo.studentName = json.optString("studentName");
		vo.studentCommentContent = json.optString("studentCommentContent");
		vo.studentCommentAppendContent = json.optString("studentCommentAppendContent");
		vo.teacherHeadPic = json.optString("teacherHeadPic");
		vo.teacherName = json.optString("teacherName");
		vo.teacherCommentContent = json.optString("teacherCommentContent");
		// classCourseTimeID is a long and reads as 0 when absent.
		vo.classCourseTimeID = json.optLong("classCourseTimeID");
		vo.studentCommentCount = json.optInt("studentCommentCount");
		// The list is created for every course type, so a trial or one-to-one lesson without the
		// array gets an empty list, not null. studentCommentCount is kept as sent and is not
		// checked against the list size.
		vo.studentCommentList = new ArrayList<StudentCommentVO>();
		JSONArray list = json.optJSONArray("studentCommentList");
		for (int i = 0; list != null && i < list.length(); i++) {
			vo.studentCommentList.add(StudentCommentVO.buildFromJson(list.optJSONObject(i)));
		}
		return vo;
	}
}
