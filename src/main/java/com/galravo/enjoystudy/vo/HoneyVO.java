/*
 * Holds a post's IDs, text and picture list as plain fields; nothing here parses JSON.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

/**
 * 一条帖子（发帖/编辑帖子时传递）
 */
public class HoneyVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public long threadID;
	public long tagID;
	public String content;
	public ArrayList<String> picList;
}
