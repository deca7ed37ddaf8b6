package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 评分项; its fields are on {@link TeacherDetailVO.CommentInfoVO.ScoreItemVO}, which extends it.
 */
public class ScoreItemVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public static ScoreItemVO bulidFromJson(JSONObject json) {
		return TeacherDetailVO.CommentInfoVO.ScoreItemVO.buildFromJson(json);
	}
}
