/*
 * Builds a pennant list page from JSON. Counts, flags and price are copied, then each bannerList
 * element becomes a SilkFlagVO, in order.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加锦旗列表功能
 */
public class SilkFlagListVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	
	public long bannerCount; // 添加锦旗数
	public int showSendButton;
	public int isMore;// 1显示添加锦旗按钮，0不显示
	public double price;// 锦旗价格

	public ArrayList<SilkFlagVO> flagList;// 锦旗列表

	public static SilkFlagListVO buildFromJson(JSONObject json) {
		SilkFlagListVO mSilkFlagVO = new SilkFlagListVO();

		mSilkFlagVO.bannerCount = json.optLong("bannerCount");
		mSilkFlagVO.isMore = json.optInt("isMore");
		// optDouble yields NaN when price is missing or not numeric.
		mSilkFlagVO.price = json.optDouble("price");
		mSilkFlagVO.showSendButton = json.optInt("showSendButton");

		// The array is read from bannerList. When it is missing or empty, flagList stays null, not
		// an empty list.
		JSONArray jsSilkFlagList = json.optJSONArray("bannerList");

		if (jsSilkFlagList != null && jsSilkFlagList.length() > 0) {
			mSilkFlagVO.flagList = new ArrayList<SilkFlagVO>();

			for (int i = 0; i < jsSilkFlagList.length(); i++) {

				SilkFlagVO itemVO = SilkFlagVO.buildFromJson(jsSilkFlagList
						.optJSONObject(i));

				mSilkFlagVO.flagList.add(itemVO);
			}
		}
		return mSilkFlagVO;
	}
}
