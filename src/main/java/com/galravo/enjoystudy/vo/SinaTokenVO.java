/*
 * Holds a single access token string; nothing here parses or refreshes it.
 */
package com.galravo.enjoystudy.vo;

/**
 * 新浪/腾讯 授权token
 */
public class SinaTokenVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String access_token;
}
