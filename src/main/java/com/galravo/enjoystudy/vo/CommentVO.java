/*
 * Carries only the row style code for a review list; the no-argument constructor leaves typeShow
 * at 0.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 评价展示列表的一项；typeShow 决定行的样式，2 为“查看更多”行
 */
public class CommentVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int typeShow;

	public CommentVO() {
	}

	public CommentVO(JSONObject json) {
		typeShow = json.optInt("typeShow");
	}
}
