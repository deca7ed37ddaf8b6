/*
 * Serializable id and name pair for one withdrawal bank.
 */
package com.galravo.enjoystudy.vo;

/**
 * 提现银行（基础数据 withdraw.bankList）
 */
public class BankVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int _id;
	public String name;
}
