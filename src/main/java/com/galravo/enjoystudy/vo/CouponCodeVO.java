/*
 * Holds the user's referral code, its three surrounding text lines, and optional share content.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 我的推荐码
 */
public class CouponCodeVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String couponCodetext1;
	public String couponCodetext2;
	public String couponCode;
	public String couponCodetext3;
	public ShareVO shareNode;

	/**
	 * Reads the data object of /v3/student/user/couponcode; shareNode stays null without a "shareNode" object.
	 */
	public static CouponCodeVO buildBeanFromJson(JSONObject json) {
		CouponCodeVO vo = new CouponCodeVO();
		vo.couponCodetext1 = json.optString("couponCodetext1");
		vo.couponCodetext2 = json.optString("couponCodetext2");
		vo.couponCode = json.optString("couponCode");
		vo.couponCodetext3 = json.optString("couponCodetext3");
		JSONObject share = json.optJSONObject("shareNode");
		if (share != null) {
			// ShareVO's builder takes JSON text, so the nested object is turned back into a string
			// before it is parsed.
			vo.shareNode = ShareVO.buildFromJson(share.toString());
		}
		return vo;
	}
}
