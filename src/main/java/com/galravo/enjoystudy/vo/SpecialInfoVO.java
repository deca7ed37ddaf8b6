/*
 * Reads the weekly featured item for the home feed from JSON: a title, a description and the URL
 * it links to, each an empty string when missing.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 疯觅首页的本周特别关注
 */
public class SpecialInfoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String specialTitle;
	public String description;
	public String linkUrl;

	public static SpecialInfoVO buildFromJson(JSONObject json) {
		SpecialInfoVO vo = new SpecialInfoVO();
		vo.specialTitle = json.optString("specialTitle");
		vo.description = json.optString("description");
		vo.linkUrl = json.optString("linkUrl");
		return vo;
	}
}
