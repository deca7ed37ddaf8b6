/*
 * Builds a group summary, with its message and member counts, from one JSON object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 老师微课vo
 */
public class GroupTalkVO extends BaseVO {

	public int groupID;
	public String HxGroupid;
	public String groupName;
	public int userCount;
	public int messageCount;
	public String groupHeadPic;
	public String description;
	public int todayMsgCount;
	
	/**
	 * 根据json构建vo
	 * @param json
	 * @return
	 */
	public static GroupTalkVO bulidFromJson(JSONObject json) {

		GroupTalkVO vo = new GroupTalkVO();
		// The opt getters return defaults instead of throwing, so this catch only comes into play
		// for a null json. Then the stack trace is printed and a vo holding all defaults is
		// returned.
		try {
			vo.groupID = json.optInt("groupID");
			vo.HxGroupid = json.optString("hxGroupid");
			vo.groupName = json.optString("groupName");
			vo.groupHeadPic = json.optString("groupHeadPic");
			vo.messageCount = json.optInt("messageCount");
			vo.userCount = json.optInt("userCount");
			vo.description = json.optString("description");
			vo.todayMsgCount = json.optInt("todayMsgCount");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}

}
