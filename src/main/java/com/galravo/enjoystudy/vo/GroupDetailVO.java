/*
 * Builds a chat group's details from JSON. Scalar group and owner fields are copied directly, and
 * each element of the groupUserList array becomes a member object through
 * GroupMemberVO.buildBeanFromJson, in array order.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天组详情vo
 *
 */
public class GroupDetailVO extends BaseVO {
	public long groupID;
	public String hxGroupid;
	public int isOwner;
	public int isGroupUser;
	public String groupName;
	public int userCount;
	public int maxUserCount;
	public String groupHeadPic;

	public long ownerUserID;
	public String ownerHeadPic;
	public String ownerUserName;
	public String description;
	public int isApproval;
	
	public List<GroupMemberVO> groupUserList;

	/**
	 * 根据json构建vo
	 */
	public static GroupDetailVO buildBeanFromJson(JSONObject json) {

		GroupDetailVO vo = new GroupDetailVO();
		// Missing keys leave numbers at 0 and strings empty.
		vo.groupID = json.optLong("groupID");
		vo.hxGroupid = json.optString("hxGroupid");
		vo.isOwner = json.optInt("isOwner");
		vo.isGroupUser = json.optInt("isGroupUser");
		vo.groupName = json.optString("groupName");
		vo.userCount = json.optInt("userCount");
		vo.maxUserCount = json.optInt("maxUserCount");
		vo.groupHeadPic = json.optString("groupHeadPic");
		vo.ownerUserID = json.optLong("ownerUserID");
		vo.ownerHeadPic = json.optString("ownerHeadPic");
		vo.ownerUserName = json.optString("ownerUserName");
		vo.description = json.optString("description");
		vo.isApproval = json.optInt("isApproval");
		
		// optJSONArray gives null when the key is missing or not an array. In that case, and for
		// an empty array, groupUserList stays null rather than empty, so readers must check for
		// null.
		JSONArray array = json.optJSONArray("groupUserList");
		if (array != null && array.length() > 0) {
			vo.groupUserList = new ArrayList<GroupMemberVO>();
			for (int i = 0; i < array.length(); i++) {
				vo.groupUserList.add(GroupMemberVO.buildBeanFromJson(array.optJSONObject(i)));
			}
		}

		return vo;
	}

}
