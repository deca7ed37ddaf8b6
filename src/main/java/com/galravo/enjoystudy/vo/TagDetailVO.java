/*
 * Reads the header data of a topic's post list from JSON. The two flags read as 0 when missing, so
 * only an explicit 1 turns on the header or posting.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 话题详情（话题帖子列表的头部）
 */
public class TagDetailVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String tagName;
	public int threadCount;
	public int commentCount;
	public int isShowHead;// 1显示头部
	public int isAllowPost;// 1可发帖

	public static TagDetailVO buildFromJson(JSONObject json) {
		TagDetailVO vo = new TagDetailVO();
		vo.tagName = json.optString("tagName");
		vo.threadCount = json.optInt("threadCount");
		vo.commentCount = json.optInt("commentCount");
		vo.isShowHead = json.optInt("isShowHead");
		vo.isAllowPost = json.optInt("isAllowPost");
		return vo;
	}
}
