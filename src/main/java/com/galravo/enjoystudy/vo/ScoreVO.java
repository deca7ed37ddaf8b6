/*
 * Reads one review item's numeric ID and name from JSON, giving 0 and an empty string when absent.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 评价项（基础信息的 scoreItemList）
 */
public class ScoreVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int itemID;
	public String itemName;

	public static ScoreVO buildFromJson(JSONObject json) {
		ScoreVO vo = new ScoreVO();
		vo.itemID = json.optInt("itemID");
		vo.itemName = json.optString("itemName");
		return vo;
	}
}
