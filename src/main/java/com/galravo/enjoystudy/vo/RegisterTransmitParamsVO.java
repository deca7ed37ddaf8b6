/*
 * Plain holder of public fields with no logic; nothing here fills or checks them.
 */
package com.galravo.enjoystudy.vo;

/**
 * 注册第一步向第二步传参
 */
public class RegisterTransmitParamsVO extends BaseVO {	
	
	public String phonenumber;
	public String regcode;
	public String couponCode;
	public String password1;
	public String password2;
	public int showCouponCodeArea;
}
