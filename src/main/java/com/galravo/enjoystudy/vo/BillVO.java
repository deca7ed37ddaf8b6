/*
 * Maps one bill list entry from JSON into string fields for display on the account page and in
 * bill history.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 账单列表项（账户页、历史账单）
 */
public class BillVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String billingID;
	public String billingIcon;
	public String billingTypeName;
	public String memo;
	public String payTime;
	public String amount;
	public String statusText;

	/**
	 * One item of data.billingList; the keys are those BillDetailVO reads for its like-named fields.
	 */
	public static BillVO buildFromJson(JSONObject json) {
		BillVO vo = new BillVO();
		vo.billingID = json.optString("billingID");
		vo.billingIcon = json.optString("billingIcon");
		vo.billingTypeName = json.optString("billingTypeName");
		vo.memo = json.optString("memo");
		vo.payTime = json.optString("payTime");
		// The amount is kept as the text the server sent, so nothing here parses or rounds it; a
		// missing key gives an empty string.
		vo.amount = json.optString("amount");
		vo.statusText = json.optString("statusText");
		return vo;
	}
}
