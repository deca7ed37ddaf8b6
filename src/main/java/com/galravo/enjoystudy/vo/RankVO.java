/*
 * Builds one teacher row of a ranking from JSON, with its position supplied by the caller.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 排行榜实体
 */
public class RankVO extends BaseVO {	
	
	private static final long serialVersionUID = 1L;

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_MORE =2;

	public int rank;
	public String rankData;
	public long teacherID;
	public String teacherHeadPic;
	public String teacherName;
	public int typeShow;
	public String topTitle;
	public int topType;

	public static RankVO buildFromJson(JSONObject json, int index) {
		RankVO mRankVO = new RankVO();

		// rank comes from the index argument, not the JSON. typeShow, topTitle and topType are not
		// set, so typeShow stays 0, the value of TYPE_TITLE, unless the caller changes it.
		mRankVO.rank = index;
		mRankVO.teacherID = json.optLong("teacherID");
		mRankVO.teacherHeadPic = json.optString("teacherHeadPic");
		mRankVO.teacherName = json.optString("teacherName");
		mRankVO.rankData = json.optString("rankData");

		return mRankVO;
	}
}
