/*
 * Serializable id and name pair, used for either a province or one of its districts.
 */
package com.galravo.enjoystudy.vo;

/**
 * 开户城市：省（cityID, cityName）或其下地区（districtID, districtName）
 */
public class BankCityVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
}
