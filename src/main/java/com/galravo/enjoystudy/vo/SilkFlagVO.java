/*
 * Copies one student's pennant entry (name, picture, grade, school and message text) from a JSON
 * object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 添加锦旗功能
 */
public class SilkFlagVO extends BaseVO {	
	private static final long serialVersionUID = 1L;
	public long studentID;
	public String studentName;
	public String studentHeadPic;
	public String gradeName;
	public String school;
	public String content;
	
	public static SilkFlagVO buildFromJson(JSONObject json){
		SilkFlagVO mSilkFlagVO = new SilkFlagVO ();
		
		// Missing keys give 0 for studentID and an empty string for text.
		mSilkFlagVO.studentID = json.optLong("studentID");
		mSilkFlagVO.studentName = json.optString("studentName");
		mSilkFlagVO.studentHeadPic = json.optString("studentHeadPic");
		// gradeName is filled from the key grade, not gradeName.
		mSilkFlagVO.gradeName = json.optString("grade");
		mSilkFlagVO.school = json.optString("school");
		mSilkFlagVO.content = json.optString("content");
		
		return mSilkFlagVO;
	}
}
