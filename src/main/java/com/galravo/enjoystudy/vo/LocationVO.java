/*
 * Declares no fields of its own beyond the serial version constant.
 */
package com.galravo.enjoystudy.vo;

/**
 * 定位信息
 */
public class LocationVO extends BaseVO {

	private static final long serialVersionUID = 1L;
}
