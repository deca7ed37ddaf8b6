/*
 * Reads the order created by sending a banner: its number, the order and account amounts, and
 * optional share content.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 赠送锦旗生成的订单
 */
public class SendFlagOrderVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String orderNo;
	public double orderAmount;
	public double accountAmount;
	public ShareNewVO shareNode;

	/**
	 * Returns null when there is no data object.
	 */
	public static SendFlagOrderVO buildFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		SendFlagOrderVO vo = new SendFlagOrderVO();
		vo.orderNo = json.optString("orderNo");
		// Both amounts fall back to 0 when absent or not numeric, and shareNode is null when there
		// is no shareNode object.
		vo.orderAmount = json.optDouble("orderAmount", 0);
		vo.accountAmount = json.optDouble("accountAmount", 0);
		vo.shareNode = ShareNewVO.buildFromJson(json.optJSONObject("shareNode"));
		return vo;
	}
}
