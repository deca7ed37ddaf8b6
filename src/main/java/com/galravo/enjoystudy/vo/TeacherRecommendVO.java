/*
 * Builds a recommendation summary from one JSON object. The count, display text and button flag
 * are copied with org.json defaults. recommendStudentList is filled in order from the array of the
 * same name through the package-level RecommendStudentVO factory.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherRecommendVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    public long recommendCount;
    public String recommendText;
    public int showRecommentButton;
    public ArrayList<RecommendStudentVO> recommendStudentList;
    
    public static TeacherRecommendVO buildFromJson(JSONObject json) {
        TeacherRecommendVO teacherRecommendVO = new TeacherRecommendVO();
        teacherRecommendVO.recommendCount = json.optLong("recommendCount");
        teacherRecommendVO.recommendText = json.optString("recommendText");
        teacherRecommendVO.showRecommentButton = json.optInt("showRecommentButton");
        
        // recommendStudentList
        JSONArray jsRecommendStudentList = json.optJSONArray("recommendStudentList");
        // The list stays null, not empty, when the array is missing or has no elements, so readers
        // must check for null.
        if(jsRecommendStudentList != null && jsRecommendStudentList.length() > 0){
            teacherRecommendVO.recommendStudentList = new ArrayList<RecommendStudentVO>();
            for(int i = 0; i < jsRecommendStudentList.length(); i++){
                RecommendStudentVO itemVO = RecommendStudentVO.buildFromJson(jsRecommendStudentList.optJSONObject(i));
                teacherRecommendVO.recommendStudentList.add(itemVO);
            }
        }
        return teacherRecommendVO;
    }
}
