/*
 * Builds a group entry from a JSON record that uses contact-style keys.
 */
package com.galravo.enjoystudy.vo;

import com.galravo.enjoystudy.chat.ConnectVO;

import java.util.List;

import org.json.JSONObject;

/**
 * 老师微课vo
 */
public class GroupVO extends BaseVO {
	private static final long serialVersionUID = 1944050548534340L;

	public String hxGroupID;
	public String groupId;
	public String groupImg;
	public String groupName;
	public List<ConnectVO> users;
	public Boolean isOwner;
	public Boolean isShow;
	public int userCount;
	public boolean isRequestServer;
	/**
	 * 根据json构建vo
	 * @param json
	 * @return
	 */
	public static GroupVO bulidFromJson(JSONObject json) {

		GroupVO vo = new GroupVO();
		try {
			// Only these four fields are filled. users, isOwner, isShow and userCount keep their
			// defaults: the two Boolean wrappers stay null and isRequestServer stays false.
			vo.hxGroupID = json.optString("hxGroupid");
			// groupId keeps contactID as text, not as a number.
			vo.groupId = json.optString("contactID");
			vo.groupImg = json.optString("userHeadPic");
			vo.groupName = json.optString("userName");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}

}
