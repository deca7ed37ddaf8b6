/*
 * Reads one topic of the home feed from JSON together with one nested post. The outer builder
 * reads the topic counters and the follow flag, then hands the threadInfo object to
 * ThreadInfo.buildFromJson, which reads the post and its picture URLs.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 疯觅首页的一个话题，带该话题下的一条帖子
 */
public class HoneyHomeItemVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public long tagID;
	public String tagName;
	public int threadCount;
	public int commentCount;
	public String listName;
	public int isMyFollow;
	public ThreadInfo threadInfo;

	public static HoneyHomeItemVO buildFromJson(JSONObject json) {
		HoneyHomeItemVO vo = new HoneyHomeItemVO();
		vo.tagID = json.optLong("tagID");
		vo.tagName = json.optString("tagName");
		vo.threadCount = json.optInt("threadCount");
		vo.commentCount = json.optInt("commentCount");
		vo.listName = json.optString("listName");
		vo.isMyFollow = json.optInt("isMyFollow");
		JSONObject threadJson = json.optJSONObject("threadInfo");
		// When threadInfo is missing, an empty JSONObject is parsed instead. threadInfo is
		// therefore never null, and its fields take their defaults: 0 for numbers, empty strings,
		// and an empty picture list.
		vo.threadInfo = ThreadInfo.buildFromJson(threadJson != null ? threadJson : new JSONObject());
		return vo;
	}

	/**
	 * One post shown under a topic: author details, text, date and time, pictures, and its
	 * counters.
	 */
	public static class ThreadInfo extends BaseVO {

		private static final long serialVersionUID = 1L;

		public long threadID;
		public long contactID;
		public String userHeadPic;
		public String userName;
		public String callName;
		public String grade;
		public String content;
		public String threadDate;
		public String threadTime;
		public ArrayList<String> picList;
		public int upCount;
		public int commentCount;
		public int isUped;

		public static ThreadInfo buildFromJson(JSONObject json) {
			ThreadInfo vo = new ThreadInfo();
			vo.threadID = json.optLong("threadID");
			vo.contactID = json.optLong("contactID");
			vo.userHeadPic = json.optString("userHeadPic");
			vo.userName = json.optString("userName");
			vo.callName = json.optString("callName");
			vo.grade = json.optString("grade");
			vo.content = json.optString("content");
			vo.threadDate = json.optString("threadDate");
			vo.threadTime = json.optString("threadTime");
			vo.picList = new ArrayList<String>();
			JSONArray picArray = json.optJSONArray("picList");
			// Without a picList array the list stays empty; otherwise each element is added as a
			// string, in array order.
			if (picArray != null) {
				for (int i = 0; i < picArray.length(); i++) {
					vo.picList.add(picArray.optString(i));
				}
			}
			vo.upCount = json.optInt("upCount");
			vo.commentCount = json.optInt("commentCount");
			vo.isUped = json.optInt("isUped");
			return vo;
		}
	}
}
