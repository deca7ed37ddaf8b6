/*
 * Maps one teacher summary object from JSON into public fields, copying scalars with org.json
 * defaults. scoreItemVOs and tagList are built in order through the package-level ScoreItemVO and
 * TagVO factories, spelled bulidFromJson, not through the classes nested in
 * TeacherDetailVO.CommentInfoVO. buildFromJson does not fill commentTotal or charismasList.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    
    public long teacherID;// (number): 老师ID,
    public String teacherName;// (string): 老师姓名,
    public String teacherHeadPic;// (string): 老师头像,
    public String subjects;// (string): 老师的科目,
    public int courseCount;// (number): 本学期开课数,
    public double classMinPrice;// (number): 面向策划最低价,
    public String courseCountText;// (string): 本学期开课字面量,
    public int level;// (number): 教学等级,
    public int schoolAge;// (number): 教师教龄,
    public int commentStudentNum;// (number): 评论学生数,
    public String commentScoreText;// (string): 评论分数字面值,
    public int isOpenClass;// (number): 是否有策划班 1有0无,
    public String priceDesc;// (string): 策划班费用字面值,
    public ArrayList<TagVO> tagList;
    public ArrayList<ScoreItemVO> scoreItemVOs;
    //个人中心需要字段
    public int commentTotal;//评论总数
    /**
     * BannerVO here is the package-level class, not TeacherDetailVO.BannerInfoVO.BannerVO.
     */
    public ArrayList<BannerVO> charismasList;//最近魅力荐课
    
    public static TeacherVO buildFromJson(JSONObject json) {
        TeacherVO teacherVO = new TeacherVO();
        teacherVO.teacherID = json.optLong("teacherID");
        teacherVO.teacherName = json.optString("teacherName");
        teacherVO.teacherHeadPic = json.optString("teacherHeadPic");
        teacherVO.subjects = json.optString("subjects");
        teacherVO.courseCount = json.optInt("courseCount");
        // A missing classMinPrice gives NaN, so a test such as classMinPrice > 0 is false.
        teacherVO.classMinPrice = json.optDouble("classMinPrice");
        teacherVO.level = json.optInt("level");
        teacherVO.schoolAge = json.optInt("schoolAge");
        teacherVO.commentStudentNum = json.optInt("commentStudentNum");
        teacherVO.isOpenClass = json.optInt("isOpenClass");
        teacherVO.priceDesc = json.optString("priceDesc");
        teacherVO.courseCountText = json.optString("courseCountText");
        teacherVO.commentScoreText = json.optString("commentScoreText");

        // ScoreList
        JSONArray jsScore = json.optJSONArray("scoreItemList");
        // scoreItemVOs stays null, not empty, when scoreItemList is absent or empty.
        if(jsScore != null && jsScore.length() > 0){
            teacherVO.scoreItemVOs = new ArrayList<ScoreItemVO>();
            for(int i = 0; i < jsScore.length(); i++){
                ScoreItemVO itemVO = ScoreItemVO.bulidFromJson(jsScore.optJSONObject(i));
                teacherVO.scoreItemVOs.add(itemVO);
            }
        }

        // TagList
        JSONArray jsTagList = json.optJSONArray("tagList");
        // tagList follows the same rule and stays null when the array is missing or empty.
        if(jsTagList != null && jsTagList.length() > 0){
            teacherVO.tagList = new ArrayList<TagVO>();
            for(int i = 0; i < jsTagList.length(); i++){
                teacherVO.tagList.add(TagVO.bulidFromJson(jsTagList.optJSONObject(i)));
            }
        }
        return teacherVO;
    }
}
