package com.galravo.enjoystudy.vo;

/**
 * Result object a request may carry back to its handler under the Bundle key "vo_value".
 */
public class BaseResult extends BaseVO {
	private static final long serialVersionUID = 1L;
}
