/*
 * Reads one request to join a group from JSON. The request ID is a long, and the numeric status
 * comes with display text from the server.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 入群申请vo
 */
public class GroupRequestVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	public long applyID;
	/** 0 待处理，1 已通过，2 已忽略 */
	public int status;
	public String statusText;
	public String userHeadPic;
	public String userName;
	public String callName;
	public String applyReson;

	public static GroupRequestVO buildFromjson(JSONObject json) {
		GroupRequestVO vo = new GroupRequestVO();
		vo.applyID = json.optLong("applyID");
		// A missing status reads as 0, which is the pending state.
		vo.status = json.optInt("status");
		vo.statusText = json.optString("statusText");
		vo.userHeadPic = json.optString("userHeadPic");
		vo.userName = json.optString("userName");
		vo.callName = json.optString("callName");
		vo.applyReson = json.optString("applyReson");
		return vo;
	}
}
