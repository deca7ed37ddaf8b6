/*
 * Reads a subject's numeric ID and name from JSON, giving 0 and an empty string when absent.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 科目
 */
public class SubjectVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int subjectID;
	public String subjectName;

	public static SubjectVO buildFromJson(JSONObject json) {
		SubjectVO vo = new SubjectVO();
		vo.subjectID = json.optInt("subjectID");
		vo.subjectName = json.optString("subjectName");
		return vo;
	}
}
