/*
 * Reads the mutual review of one lesson from JSON: status flags, the teacher's comment, the
 * student's comment with its appended follow-up, and the score.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 一节课的互评信息：老师评价、学生评价与追加评价
 */
public class CommentInfoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public int studentCommentStatus;// 0未评价 1已评价
	public int teacherCommentStatus;// 1老师已评价
	public int allowAppendComment;// 0不可追加
	public String teacherComment;
	public String teacherCommentDate;
	public String teacherCommentTime;
	public String commentText;
	public String commentDate;
	public String commentTime;
	public String appendComment;
	public String appendCommentDate;
	public String appendCommentTime;
	public double commentScore;
	public String commentScoreShow;

	public static CommentInfoVO buildFromJson(JSONObject json) {
		CommentInfoVO vo = new CommentInfoVO();
		// Each flag reads as 0 when its key is missing, which by the field comments means not yet
		// reviewed, or no appending allowed.
		vo.studentCommentStatus = json.optInt("studentCommentStatus");
		vo.teacherCommentStatus = json.optInt("teacherCommentStatus");
		vo.allowAppendComment = json.optInt("allowAppendComment");
		vo.teacherComment = json.optString("teacherComment");
		vo.teacherCommentDate = json.optString("teacherCommentDate");
		vo.teacherCommentTime = json.optString("teacherCommentTime");
		vo.commentText = json.optString("commentText");
		vo.commentDate = json.optString("commentDate");
		vo.commentTime = json.optString("commentTime");
		vo.appendComment = json.optString("appendComment");
		vo.appendCommentDate = json.optString("appendCommentDate");
		vo.appendCommentTime = json.optString("appendCommentTime");
		// commentScore falls back to 0 when it is absent or not numeric; the display text arrives
		// separately in commentScoreShow and is not derived from it.
		vo.commentScore = json.optDouble("commentScore", 0);
		vo.commentScoreShow = json.optString("commentScoreShow");
		return vo;
	}
}
