/*
 * Holds one lesson time as three strings; nothing here parses or validates them.
 */
package com.galravo.enjoystudy.vo;

/**
 * 上课时间：日期、开始和结束时间
 */
public class TeacherTimeVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public String courseDate;
	public String courseStartTime;
	public String courseEndTime;
}
