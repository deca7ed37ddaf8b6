/*
 * Keeps the whole JSON object as one serialized string instead of reading single keys from it.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 群名片：content是消息的"data"属性（自定义消息的json）
 */
public class GroupCardVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	public String content;

	public static GroupCardVO buildBeanFromJson(JSONObject json) {
		GroupCardVO vo = new GroupCardVO();
		vo.content = json.toString();
		return vo;
	}
}
