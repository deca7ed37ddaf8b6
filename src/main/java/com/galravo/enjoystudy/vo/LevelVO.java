/*
 * Reads a teacher level number and its display name from JSON, giving 0 and an empty string when
 * absent.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 老师等级（疯狂等级）
 */
public class LevelVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int level;
	public String levelName;

	public static LevelVO buildFromJson(JSONObject json) {
		LevelVO vo = new LevelVO();
		vo.level = json.optInt("level");
		vo.levelName = json.optString("levelName");
		return vo;
	}
}
