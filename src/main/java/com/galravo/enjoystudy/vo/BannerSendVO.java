/*
 * Holds whether a banner can be sent, the hint text and the price, read from JSON by
 * BuildBeanFromJson.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 赠送锦旗的信息：是否可以赠送、提示、价格
 */
public class BannerSendVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int sendAllow;
	public String hintText;
	public double price;

	public static BannerSendVO BuildBeanFromJson(JSONObject json) {
		BannerSendVO vo = new BannerSendVO();
		vo.sendAllow = json.optInt("sendAllow");
		vo.hintText = json.optString("hintText");
		// A missing or non-numeric price becomes 0, and a missing sendAllow becomes 0.
		vo.price = json.optDouble("price", 0);
		return vo;
	}
}
