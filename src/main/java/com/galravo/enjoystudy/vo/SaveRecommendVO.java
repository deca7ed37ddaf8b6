/*
 * Wraps the share content returned after a recommendation. shareNode stays null when the argument
 * is null or has no shareNode object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 推荐老师成功后返回的数据
 */
public class SaveRecommendVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public ShareNewVO shareNode;

	public static SaveRecommendVO buildBeanFromJson(JSONObject json) {
		SaveRecommendVO vo = new SaveRecommendVO();
		if (json != null) {
			vo.shareNode = ShareNewVO.buildFromJson(json.optJSONObject("shareNode"));
		}
		return vo;
	}
}
