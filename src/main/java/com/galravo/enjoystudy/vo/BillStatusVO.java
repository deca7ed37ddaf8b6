/*
 * Holds one bill status option for the bill history filter, read from JSON. Absent keys give
 * status 0 and an empty statusText.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 账单状态（基础数据 billingStatusList），历史账单的筛选项
 */
public class BillStatusVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int status;
	public String statusText;

	public static BillStatusVO buildFromjson(JSONObject json) {
		BillStatusVO vo = new BillStatusVO();
		vo.status = json.optInt("status");
		vo.statusText = json.optString("statusText");
		return vo;
	}
}
