package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 标签; its fields are on {@link TeacherDetailVO.CommentInfoVO.TagVO}, which extends it.
 */
public class TagVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public static TagVO bulidFromJson(JSONObject json) {
		return TeacherDetailVO.CommentInfoVO.TagVO.buildFromJson(json);
	}
}
