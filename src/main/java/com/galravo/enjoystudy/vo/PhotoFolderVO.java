/*
 * Groups photos under one folder name; on a new object the photo list starts empty, never null.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

/**
 * 相册中的一个文件夹
 */
public class PhotoFolderVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String folder_name;
	public ArrayList<PhotoVO> photoList = new ArrayList<PhotoVO>();
}
