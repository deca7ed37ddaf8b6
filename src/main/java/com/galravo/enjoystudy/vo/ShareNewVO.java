/*
 * Fills the title, description, image URL and link inherited from ShareVO directly from a JSON
 * object, not from JSON text.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 分享内容（订单、推荐返回的 shareNode）
 */
public class ShareNewVO extends ShareVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when there is no shareNode object.
	 */
	public static ShareNewVO buildFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		ShareNewVO vo = new ShareNewVO();
		vo.title = json.optString("title");
		vo.desc = json.optString("desc");
		vo.imgUrl = json.optString("imgUrl");
		vo.link = json.optString("link");
		return vo;
	}
}
