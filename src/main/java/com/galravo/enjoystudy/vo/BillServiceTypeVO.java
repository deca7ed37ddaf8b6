/*
 * Holds one transaction type for the bill history filter, read from JSON. A missing billingType
 * reads as 0 and a missing name reads as an empty string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 交易类型（基础数据 billingServiceTypeList），历史账单的筛选项
 */
public class BillServiceTypeVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int billingType;
	public String billingTypeName;

	public static BillServiceTypeVO buildFromjson(JSONObject json) {
		BillServiceTypeVO vo = new BillServiceTypeVO();
		vo.billingType = json.optInt("billingType");
		vo.billingTypeName = json.optString("billingTypeName");
		return vo;
	}
}
