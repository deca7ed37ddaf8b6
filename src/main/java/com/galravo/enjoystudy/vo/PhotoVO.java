/*
 * Holds one photo's file path and whether it is currently selected.
 */
package com.galravo.enjoystudy.vo;

/**
 * 相册中的一张照片
 */
public class PhotoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String original_url;// 文件路径
	public boolean bSelected;
}
