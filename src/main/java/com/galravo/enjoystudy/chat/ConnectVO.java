/*
 * Holds one chat contact or group member, filled from a server JSON object by buildFromJson.
 */
package com.galravo.enjoystudy.chat;

import com.galravo.enjoystudy.vo.BaseVO;

import org.json.JSONObject;

/**
 * 聊天联系人vo（联系人简要信息、群成员）
 */
public class ConnectVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the "contactID" key.
	 */
	public String _id;
	public String nickName;
	public String headIcon;
	public String identity;
	/** 0 学生，1 老师，2 群，3 系统账号，5 单聊 */
	public int userType;
	/** 是否有相关课程 */
	public boolean isHasRelationCourse;
	/** 是否上过课（可送锦旗） */
	public boolean isHasTraceRaletion;
	/** 是否可推荐 */
	public boolean isShowRecommentReal;
	public int relatedCourseCount;
	public String phone;

	/**
	 * Returns null for a null object. Keys that are missing become "" for strings, 0 for numbers
	 * and false for booleans, so no field of the result is null. Several JSON keys differ from the
	 * field names, such as userName for nickName and userHeadPic for headIcon.
	 */
	public static ConnectVO buildFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		ConnectVO vo = new ConnectVO();
		vo._id = json.optString("contactID");
		vo.nickName = json.optString("userName");
		vo.headIcon = json.optString("userHeadPic");
		vo.identity = json.optString("identity");
		vo.userType = json.optInt("userType");
		vo.isHasRelationCourse = json.optBoolean("isHasRelationCourse");
		vo.isHasTraceRaletion = json.optBoolean("isHasTraceRaletion");
		vo.isShowRecommentReal = json.optBoolean("isShowRecommentReal");
		vo.relatedCourseCount = json.optInt("relatedCourseCount");
		vo.phone = json.optString("phone");
		return vo;
	}
}
