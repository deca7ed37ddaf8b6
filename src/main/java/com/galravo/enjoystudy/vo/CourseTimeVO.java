/*
 * Maps one JSON time-slot object onto the inherited date and time fields, plus a status, its text
 * and a time range.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 时间vo
 */
public class CourseTimeVO extends TeacherTimeVO {
    public int status;
    public String statusText;
    public String timeRegion;

    public static CourseTimeVO buildBeanFromJson(JSONObject json) {
        CourseTimeVO vo = new CourseTimeVO();
        vo.courseDate = json.optString("courseDate");
        // Keys beginTime and endTime feed the inherited courseStartTime and courseEndTime.
        vo.courseStartTime = json.optString("beginTime");
        vo.courseEndTime = json.optString("endTime");
        vo.status = json.optInt("status");
        vo.statusText = json.optString("statusText");
        vo.timeRegion = json.optString("timeRegion");

        return vo;
    }
}
