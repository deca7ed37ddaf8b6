/*
 * Converts one class-session JSON object into flat fields: course id, session id, title, address,
 * date and time range, plus session status and comment states. There are no nested lists, and
 * absent keys become 0 or "" through the opt accessors.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ClassCourseDetailVO extends BaseVO{

    private static final long serialVersionUID = 3282130094145606006L;

    /**
     * courseID is read with optLong, but classCourseTimeID is read with optInt, so only courseID
     * keeps the full 64-bit range.
     */
    public long courseID;            //课程ID
    public int classCourseTimeID; //上课时间ID
    public String courseTitle;       //课程标题
    public int orderCount;           //订单数量
    public String address;           //地址
    public String courseDate;        //课程时间
    public String timeRegion;        //上课时间
    public int status;               //状态
    public String statusText;        //状态信息
    public int studentCommentStatus; //学生评论状态
    public int teacherCommentStatus; //老师评论状态
    public String commentStatusText; //评论状态文本

    /**
     * The three status codes stay as raw ints, and the readable form comes only from statusText
     * and commentStatusText as the server sends them.
     */
    public static ClassCourseDetailVO buildFromJson(JSONObject json){
        ClassCourseDetailVO vo = new ClassCourseDetailVO();
        vo.courseID = json.optLong("courseID");
        vo.classCourseTimeID = json.optInt("classCourseTimeID");
        vo.courseTitle = json.optString("courseTitle");
        vo.orderCount = json.optInt("orderCount");
        vo.address = json.optString("address");
        vo.courseDate = json.optString("courseDate");
        vo.timeRegion = json.optString("timeRegion");
        vo.status = json.optInt("status");
        vo.statusText = json.optString("statusText");
        vo.studentCommentStatus = json.optInt("studentCommentStatus");
        vo.teacherCommentStatus = json.optInt("teacherCommentStatus");
        vo.commentStatusText = json.optString("commentStatusText");
        return vo;

    }

}
