/*
 * Parses share content from a JSON string. Only title, desc, link and imgUrl are read, so type,
 * teacherId, postsId and platfrom stay null.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享内容实体
 */
public class ShareVO extends BaseVO{

	private static final long serialVersionUID = -1396213079231327678L;
	
	public String title;
	public String desc;
	public String link;
	public String imgUrl;
	public String type;
	public String teacherId;
	public String postsId;// 动态Id
	public String platfrom;// 		指定分享至平台，必须特殊处理分享微信，wechat分享微信，wechatFriend分享朋友圈。
														// 非必须，不填则点击后出现shareBoard。
	/**
	 * json串转换成实体
	 * 
	 * @param json
	 * @return
	 */
	public static ShareVO buildFromJson(String json) {
		// Starts null and is created only after the text parses. Any exception, including the
		// JSONException for malformed text, is printed and leaves the result null rather than an
		// empty object.
		ShareVO infoPayVO = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			infoPayVO = new ShareVO();
			infoPayVO.title = jsonObject.optString("title");
			infoPayVO.desc = jsonObject.optString("desc");
			infoPayVO.link = jsonObject.optString("link");
			infoPayVO.imgUrl = jsonObject.optString("imgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoPayVO;
	}
}
