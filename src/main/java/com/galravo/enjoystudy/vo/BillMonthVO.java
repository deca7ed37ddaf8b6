/*
 * Holds one billing month as a key string and a display name.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 账单月份（基础数据 billingMonthList），历史账单的筛选项；month 形如 "2016-03"，monthName 形如 "2016年3月"
 */
public class BillMonthVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String month;
	public String monthName;

	/**
	 * A missing key leaves that field as "" rather than null.
	 */
	public static BillMonthVO buildFromJson(JSONObject json) {
		BillMonthVO vo = new BillMonthVO();
		vo.month = json.optString("month");
		vo.monthName = json.optString("monthName");
		return vo;
	}
}
