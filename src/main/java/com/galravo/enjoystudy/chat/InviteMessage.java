/*
 * Plain bean for one friend request or group join request.
 */
package com.galravo.enjoystudy.chat;

/**
 * 好友请求或入群申请（表new_friends_msgs的一行）
 */
public class InviteMessage {
	private int id;
	private String username;
	private String avatarUrl;
	/**
	 * Setting a group id turns the row into a group request.
	 */
	private String groupId;
	private String reason;
	/**
	 * Null until setStatus is called. Otherwise it holds one of the three InviteMesageStatus
	 * values.
	 */
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/** null 为好友请求 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/** 序号存入数据库的status列 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED
	}
}
