/*
 * Copies one chat group member's id, picture, names and user type from a JSON object; missing keys
 * give 0 or an empty string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 聊天组成员vo
 */
public class GroupMemberVO extends BaseVO {

	public long contactID;
	public String userHeadPic;
	public String userName;
	public int userType;
	public String callName;

	
	/**
	 * 根据json构建vo
	 * @param json
	 * @return
	 */
	public static GroupMemberVO buildBeanFromJson(JSONObject json) {

		GroupMemberVO vo = new GroupMemberVO();
		// contactID is read as a long, so ids beyond int range are kept.
		vo.contactID = json.optLong("contactID");
		vo.userHeadPic = json.optString("userHeadPic");
		vo.userName = json.optString("userName");
		vo.userType = json.optInt("userType");
		vo.callName = json.optString("callName");
		

		return vo;
	}

}
