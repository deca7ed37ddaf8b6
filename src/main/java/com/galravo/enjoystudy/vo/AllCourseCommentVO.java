/*
 * Reads a teacher's comment statistics and three lists (score items, tags and one page of
 * comments) from JSON.
 */
package com.galravo.enjoystudy.vo;

import com.galravo.enjoystudy.vo.TeacherDetailVO.CommentInfoVO.ScoreItemVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.CommentInfoVO.TagVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师的全部家长评价：统计、各项评分、标签和一页评价
 */
public class AllCourseCommentVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int commentStudentNum;
	public int commentTotal;
	public double averageScore;
	public List<ScoreItemVO> scoreItemList;
	public List<TagVO> tagList;
	public List<CourseCommentVO> courseCommentList;

	/**
	 * Missing counts become 0. Each list is created before parsing, so a missing or non-array key
	 * leaves it empty but never null.
	 */
	public static AllCourseCommentVO buildBeanFromJson(JSONObject json) {
		AllCourseCommentVO vo = new AllCourseCommentVO();
		vo.commentStudentNum = json.optInt("commentStudentNum");
		vo.commentTotal = json.optInt("commentTotal");
		// The explicit fallback makes a missing or non-numeric averageScore 0 rather than NaN.
		vo.averageScore = json.optDouble("averageScore", 0);
		vo.scoreItemList = new ArrayList<ScoreItemVO>();
		JSONArray scores = json.optJSONArray("scoreItemList");
		// The null check inside the loop condition skips the loop when the key is absent. Items
		// keep the server's order.
		for (int i = 0; scores != null && i < scores.length(); i++) {
			vo.scoreItemList.add(ScoreItemVO.buildFromJson(scores.optJSONObject(i)));
		}
		vo.tagList = new ArrayList<TagVO>();
		JSONArray tags = json.optJSONArray("tagList");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			vo.tagList.add(TagVO.buildFromJson(tags.optJSONObject(i)));
		}
		vo.courseCommentList = new ArrayList<CourseCommentVO>();
		JSONArray comments = json.optJSONArray("courseCommentList");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			// Each comment is parsed by CourseCommentVO.buildBeanFromJSon, with the capitalisation
			// as it stands.
			vo.courseCommentList.add(CourseCommentVO.buildBeanFromJSon(comments.optJSONObject(i)));
		}
		return vo;
	}
}
