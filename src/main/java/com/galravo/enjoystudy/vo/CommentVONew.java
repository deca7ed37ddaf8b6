/*
 * Reads one comment or reply on a post from JSON, including an optional quoted comment.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 动态的一条评论/回复，可带被引用的评论
 */
public class CommentVONew extends BaseVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Both IDs are read as long and give 0 when missing.
	 */
	public long commentID;
	public long contactID;
	public String userHeadPic;
	public String userName;
	public String commentText;
	public String commentDate;
	public String commentTime;
	public int haveQuoteComment;
	public String quoteCommentTitle;
	public String quoteCommentText;

	public static CommentVONew buildFromJson(JSONObject json) {
		CommentVONew vo = new CommentVONew();
		vo.commentID = json.optLong("commentID");
		vo.contactID = json.optLong("contactID");
		vo.userHeadPic = json.optString("userHeadPic");
		vo.userName = json.optString("userName");
		vo.commentText = json.optString("commentText");
		vo.commentDate = json.optString("commentDate");
		vo.commentTime = json.optString("commentTime");
		// haveQuoteComment is an int flag, and the quote title and text below are read whatever
		// its value; when absent they come back as empty strings.
		vo.haveQuoteComment = json.optInt("haveQuoteComment");
		vo.quoteCommentTitle = json.optString("quoteCommentTitle");
		vo.quoteCommentText = json.optString("quoteCommentText");
		return vo;
	}
}
