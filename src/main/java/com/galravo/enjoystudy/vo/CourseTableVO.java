/*
 * Holds today's and tomorrow's lessons plus a text line for each day. buildFromJson passes each
 * day's array to ClassInfo.buildList, which turns every element into a ClassInfo and returns a new
 * list.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 课程表：今日与明日的课程，无课时显示一句诗
 */
public class CourseTableVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	/**
	 * The initializers give empty lists to objects made with new, and buildFromJson replaces them
	 * with lists that are likewise never null.
	 */
	public ArrayList<ClassInfo> todayClassInfos = new ArrayList<ClassInfo>();
	public ArrayList<ClassInfo> tomorrowClassInfos = new ArrayList<ClassInfo>();
	public String todayClassEmptyPoem;
	public String tomorrowClassEmptyPoem;

	public static CourseTableVO buildFromJson(JSONObject json) {
		CourseTableVO vo = new CourseTableVO();
		vo.todayClassInfos = ClassInfo.buildList(json.optJSONArray("todayClassInfos"));
		vo.tomorrowClassInfos = ClassInfo.buildList(json.optJSONArray("tomorrowClassInfos"));
		vo.todayClassEmptyPoem = json.optString("todayClassEmptyPoem");
		vo.tomorrowClassEmptyPoem = json.optString("tomorrowClassEmptyPoem");
		return vo;
	}

	/**
	 * One lesson in a day's table, with the course ID in addition to the display fields.
	 */
	public static class ClassInfo extends BaseVO {

		private static final long serialVersionUID = 1L;

		public long courseID;
		public int type;// 0体验课 1一对一 2班课
		public String courseTitle;
		public String teacherHeadPic;
		public String teacherName;
		public String timeRegion;
		public int status;// 0待授课1已出发2已到达3授课完成4取消
		public int isShowAlert;

		static ArrayList<ClassInfo> buildList(JSONArray array) {
			ArrayList<ClassInfo> list = new ArrayList<ClassInfo>();
			// A null array, from a missing key, gives an empty list because the null check sits in
			// the loop condition.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				ClassInfo vo = new ClassInfo();
				vo.courseID = json.optLong("courseID");
				vo.type = json.optInt("type");
				vo.courseTitle = json.optString("courseTitle");
				vo.teacherHeadPic = json.optString("teacherHeadPic");
				vo.teacherName = json.optString("teacherName");
				vo.timeRegion = json.optString("timeRegion");
				vo.status = json.optInt("status");
				vo.isShowAlert = json.optInt("isShowAlert");
				list.add(vo);
			}
			return list;
		}
	}
}
