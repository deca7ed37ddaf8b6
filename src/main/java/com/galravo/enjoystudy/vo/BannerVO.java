package com.galravo.enjoystudy.vo;

/**
 * 锦旗; its fields are on {@link TeacherDetailVO.BannerInfoVO.BannerVO}, which extends it.
 */
public class BannerVO extends BaseVO {

	private static final long serialVersionUID = 1L;
}
