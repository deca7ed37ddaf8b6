/*
 * Copies the parameters for a WeChat Pay request out of a JSON object into string fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 微信支付参数（data.result.payModel）
 */
public class PayResultVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	/**
	 * timeStamp stays a string exactly as sent; nothing here converts it to a number.
	 */
	public String timeStamp;
	public String packageValue;
	public String sign;

	/**
	 * Returns null when there is no payModel object.
	 */
	public static PayResultVO buildFromJson(JSONObject json) {
		// A null argument yields null rather than an object with empty fields, so the result must
		// be checked before it is used.
		if (json == null) {
			return null;
		}
		PayResultVO vo = new PayResultVO();
		vo.appId = json.optString("appId");
		vo.partnerId = json.optString("partnerId");
		vo.prepayId = json.optString("prepayId");
		vo.nonceStr = json.optString("nonceStr");
		vo.timeStamp = json.optString("timeStamp");
		vo.packageValue = json.optString("packageValue");
		vo.sign = json.optString("sign");
		return vo;
	}
}
