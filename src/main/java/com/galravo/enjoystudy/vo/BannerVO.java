package com.galravo.enjoystudy.vo;

/**
 * 锦旗: the element type of {@link TeacherVO#charismasList}, which nothing fills.
 */
public class BannerVO extends BaseVO {

	private static final long serialVersionUID = 1L;
}
