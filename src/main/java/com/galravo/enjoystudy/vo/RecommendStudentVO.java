/*
 * Copies a recommended student's profile, finished-course count and review text from a JSON object
 * into public fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 学生资质
 */
public class RecommendStudentVO extends BaseVO {	
	
	private static final long serialVersionUID = 1L;
	
	// "studentID":2,
	// "studentName":"",
	// "studentHeadPic":"",
	// "gradeName":"学生自身年级",
	// "school":"学生自身学校，DB中为school字段",
	// "finishCourseCount":5,
	// "recommendContent":"总评",
	// "recommendDate":"日期",
	// "showChatIcon":1//聊天入口显示 0 不显示，1 显示
	
	public long studentID;
	public String studentName;
	public String studentHeadPic;
	public String gradeName;
	public String school;
	public int finishCourseCount;
	public String recommendContent;
	public String recommendDate;
	public int showChatIcon;
	
	public static RecommendStudentVO buildFromJson(JSONObject json){
		RecommendStudentVO mRecommendStudentVO = new RecommendStudentVO();
		
		// studentID is read as a long. Missing numeric keys give 0 and missing strings give an
		// empty string.
		mRecommendStudentVO.studentID = json.optLong("studentID");
		mRecommendStudentVO.studentName = json.optString("studentName");
		mRecommendStudentVO.studentHeadPic = json.optString("studentHeadPic");
		mRecommendStudentVO.gradeName = json.optString("gradeName");
		mRecommendStudentVO.school = json.optString("school");
		// optInt also accepts a count sent as numeric text, and gives 0 when the key is absent.
		mRecommendStudentVO.finishCourseCount = json.optInt("finishCourseCount");
		mRecommendStudentVO.recommendContent = json.optString("recommendContent");
		mRecommendStudentVO.recommendDate = json.optString("recommendDate");
		// A missing showChatIcon reads as 0, the hide value.
		mRecommendStudentVO.showChatIcon = json.optInt("showChatIcon");
		
		return mRecommendStudentVO;
	}
}
