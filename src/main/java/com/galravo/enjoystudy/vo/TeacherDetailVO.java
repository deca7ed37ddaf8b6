/*
 * Turns the teacher-detail JSON payload into a tree of public-field value objects. Building takes
 * two steps: buildFromJson creates the instance from the nested teacherInfo object, filling the
 * profile, price, flag and info-window fields, and buildFromJsonCommentAndClassCourse then fills
 * classCourses and commentInfo on that same instance from a separate top-level object. Each nested
 * static class has its own static factory that reads one JSON object, and the parents call those
 * factories in loops over JSON arrays. Missing scalars take org.json defaults: an empty string, 0,
 * or NaN for doubles. Neither builder assigns teacherDynamic.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherDetailVO extends BaseVO {
    
    private static final long serialVersionUID = -6108354818178583195L;
    
    public CourseCountWindowInfoVO courseCountWindowInfo;
    public long followCount;
    public int isMyContacts;
    public String huanXinID;
    /**
     * Filled in picList order; always a fresh list after buildFromJson.
     */
    public ArrayList<PicVO> pics;//教师形象照
    public String headPic;//教师头像
    public String introLinkUrl;//教师介绍音频链接
    public String teacherName;
    public ArrayList<SubjectVO> subjects;
    public String sex;
    public RecommendInfoVO recommendInfo;
    public GroupInfoVO groupInfo;
    public BannerInfoVO bannerInfo;
    public LevelWindowInfoVO levelWindowInfo;
    public SchoolAgeWindowInfoVO schoolAgeWindowInfo;
    
    /**
     * Counts read with optInt, so each is 0 when its key is absent.
     */
    public int schoolAge;
    public int courseCount;
    public int level;
    public String grades;//课程适合的年级
    public String districts;//课程开课地区
    /**
     * Because the flags are read with optInt, an absent key reads as 0 and the mode counts as not
     * open.
     */
    public int isOpenOne;//是否开课模式一对一 1是0否
    public int isOpenExp;//是否开课模式体验课程 1是0否
    public int isOpenClass;//是否开课版 1是0否
    /**
     * expPrice and onePrice are NaN, not 0, when their key is missing, since optDouble defaults to
     * NaN. Every comparison with NaN is false, so a test such as expPrice > 0 fails for a missing
     * price.
     */
    public double expPrice;//体验课费用
    public double onePrice;//一对一课程费用
    public String briefIntro;//教师简单介绍
    public String intro;//介绍
    public String successCase;//成功案例
    public String phone;//联系电话
    public String description;//描述
    
    /**
     * Null after buildFromJson alone; only buildFromJsonCommentAndClassCourse sets this and
     * commentInfo.
     */
    public ArrayList<ClassCourseVO> classCourses;
    public CommentInfoVO commentInfo;
    /**
     * Neither builder in this class assigns this field, so it stays null unless set directly.
     */
    public TeacherDynamicVO teacherDynamic;//最新动态
    
    /**
     * Reads only the teacherInfo object inside json. It expects teacherInfo to be present with the
     * picList and subjectList arrays and the recommendInfo, groupInfo, bannerInfo,
     * levelWindowInfo, schoolAgeWindowInfo and courseCountWindowInfo objects, because each is
     * dereferenced directly. The nested factories also dereference their own arrays. Scalar keys
     * may be absent and take org.json defaults.
     */
    public static TeacherDetailVO buildFromJson(JSONObject json) {
        TeacherDetailVO vo = new TeacherDetailVO();
        JSONObject teacherInfoJson = json.optJSONObject("teacherInfo");
        //图片列表
        JSONArray picArray = teacherInfoJson.optJSONArray("picList");
        // A new list is created before the loop, so an empty picList gives an empty list rather
        // than null.
        vo.pics = new ArrayList<TeacherDetailVO.PicVO>();
        for(int i=0;i<picArray.length();i++) {
            vo.pics.add(PicVO.buildFromJson(picArray.optJSONObject(i)));
        }
        vo.headPic = teacherInfoJson.optString("headPic");
        vo.introLinkUrl = teacherInfoJson.optString("introLinkUrl");
        vo.teacherName = teacherInfoJson.optString("teacherName");
        //教师带的科目列表
        JSONArray subjectArray = teacherInfoJson.optJSONArray("subjectList");
        // Uses the package-level SubjectVO factory; the list keeps subjectList order.
        vo.subjects = new ArrayList<SubjectVO>();
        for(int i=0;i<subjectArray.length();i++) {
            vo.subjects.add(SubjectVO.buildFromJson(subjectArray.optJSONObject(i)));
        }
        vo.isMyContacts = teacherInfoJson.optInt("isMyContacts");
        vo.followCount = teacherInfoJson.optLong("followCount");
        vo.sex = teacherInfoJson.optString("sex");
        vo.phone = teacherInfoJson.optString("phone");
        vo.huanXinID = teacherInfoJson.optString("huanXinID");
        vo.schoolAge = teacherInfoJson.optInt("schoolAge");
        vo.courseCount = teacherInfoJson.optInt("courseCount");
        vo.level = teacherInfoJson.optInt("level");
        vo.briefIntro = teacherInfoJson.optString("briefIntro");
        vo.intro = teacherInfoJson.optString("intro");
        vo.grades = teacherInfoJson.optString("grades");
        vo.districts = teacherInfoJson.optString("districts");
        vo.isOpenOne = teacherInfoJson.optInt("isOpenOne");
        vo.isOpenClass = teacherInfoJson.optInt("isOpenClass");
        vo.isOpenExp = teacherInfoJson.optInt("isOpenExp");
        vo.expPrice = teacherInfoJson.optDouble("expPrice");
        vo.onePrice = teacherInfoJson.optDouble("onePrice");
        vo.successCase = teacherInfoJson.optString("successCase");
        vo.description = teacherInfoJson.optString("description");
        // These six info objects are read from teacherInfo, not from the top-level json. Each
        // factory handles only its own keys.
        vo.recommendInfo = RecommendInfoVO.buildFromJson(teacherInfoJson.optJSONObject("recommendInfo"));
        vo.groupInfo = GroupInfoVO.buildFromJson(teacherInfoJson.optJSONObject("groupInfo"));
        vo.bannerInfo = BannerInfoVO.buildFromJson(teacherInfoJson.optJSONObject("bannerInfo"));
        vo.levelWindowInfo = LevelWindowInfoVO.buildFromjson(teacherInfoJson.optJSONObject("levelWindowInfo"));
        vo.schoolAgeWindowInfo = SchoolAgeWindowInfoVO.buildFromJson(teacherInfoJson.optJSONObject("schoolAgeWindowInfo"));
        vo.courseCountWindowInfo = CourseCountWindowInfoVO.buildFromjson(teacherInfoJson.optJSONObject("courseCountWindowInfo"));
        return vo;
    }
    
    /**
     * Adds the course list and comment summary to an existing vo, which must be non-null.
     * classCourseList and commentInfo are read from the top level of json, not from teacherInfo.
     * classCourses is replaced by a fresh list on every call, so calling twice does not duplicate
     * entries. A missing or empty classCourseList leaves an empty list, but commentInfo must be
     * present for CommentInfoVO.buildFromJson.
     */
    public static void buildFromJsonCommentAndClassCourse(JSONObject json, TeacherDetailVO vo) {
        //课程列表
        JSONArray classCourseArray = json.optJSONArray("classCourseList");
        vo.classCourses = new ArrayList<ClassCourseVO>();
        // Unlike the other arrays in this class, this guard lets a missing classCourseList
        // through.
        if(null!=classCourseArray && classCourseArray.length()>0) {
            for(int i=0;i<classCourseArray.length();i++) {
                vo.classCourses.add(ClassCourseVO.buildFromJSON(classCourseArray.optJSONObject(i)));
            }
        }
        vo.commentInfo = CommentInfoVO.buildFromJson(json.optJSONObject("commentInfo"));
    }

    /**
     * One picList entry; url and videoUrl read as empty strings when absent, and type reads as 0.
     */
    public static class PicVO extends BaseVO {
        public int type;
        public String url;
        public String videoUrl;
        
        public static PicVO buildFromJson(JSONObject json) {
            PicVO vo = new PicVO();
            vo.type = json.optInt("type");
            vo.url = json.optString("url");
            vo.videoUrl = json.optString("videoUrl");
            return vo;
        }
    }
    
    /**
     * bannerCount is copied as sent, not taken from the length of bannerList, so the two can
     * differ. For example, bannerCount 12 with three entries in bannerList gives 12 and a list of
     * size 3. bannerList must be present.
     */
    public static class BannerInfoVO extends BaseVO {
        public int bannerCount;
        public String bannerText;
        public ArrayList<BannerVO> banners;
        public static BannerInfoVO buildFromJson(JSONObject json) {
            BannerInfoVO vo = new BannerInfoVO();
            vo.bannerCount = json.optInt("bannerCount");
            vo.bannerText = json.optString("bannerText");
            // The list is filled in bannerList order through BannerVO.buildFromJson.
            vo.banners = new ArrayList<TeacherDetailVO.BannerInfoVO.BannerVO>();
            JSONArray bannerArray = json.optJSONArray("bannerList");
            for(int i=0;i<bannerArray.length();i++) {
                vo.banners.add(BannerVO.buildFromJson(bannerArray.optJSONObject(i)));
            }
            return vo;
        }
        
        public static class BannerVO extends BaseVO {
            public long studentID;
            public String studentHeadPic;
            public static BannerVO buildFromJson(JSONObject json) {
                BannerVO vo = new BannerVO();
                vo.studentID = json.optLong("studentID");
                vo.studentHeadPic = json.optString("studentHeadPic");
                return vo;
            }
        }
    }
    
    /**
     * groupCount is copied as sent and can differ from the size of groups. groupList must be
     * present.
     */
    public static class GroupInfoVO extends BaseVO {
        public int groupCount;
        public ArrayList<GroupVO> groups;
        public static GroupInfoVO buildFromJson(JSONObject json) {
            GroupInfoVO vo = new GroupInfoVO();
            vo.groupCount = json.optInt("groupCount");
            vo.groups = new ArrayList<TeacherDetailVO.GroupInfoVO.GroupVO>();
            JSONArray groupArray = json.optJSONArray("groupList");
            for(int i = 0; i < groupArray.length(); i++) {
                vo.groups.add(GroupVO.buildFromJson(groupArray.optJSONObject(i)));
            }
            return vo;
        }
        
        public static class GroupVO extends BaseVO {
            public int groupID;
            public String HxGroupid;//群组的环信ID，即群主的环信ID
            public String groupHeadPic;
            public String groupName;
            public int messageCount;
            public int userCount;
            public static GroupVO buildFromJson(JSONObject json) {
                GroupVO vo = new GroupVO();
                vo.groupID = json.optInt("groupID");
                // The JSON key is hxGroupid with a lowercase h, while the field is named
                // HxGroupid.
                vo.HxGroupid = json.optString("hxGroupid");
                vo.groupHeadPic = json.optString("groupHeadPic");
                vo.groupName = json.optString("groupName");
                vo.messageCount = json.optInt("messageCount");
                vo.userCount = json.optInt("userCount");
                return vo;
            }
        }
    }
    
    /**
     * recommendCount is read as sent, independent of how many entries recommendStudentList holds.
     * That array must be present.
     */
    public static class RecommendInfoVO extends BaseVO {
        public int recommendCount;
        public ArrayList<RecommendStudentVO> recommendStudents;
        public static RecommendInfoVO buildFromJson(JSONObject json) {
            RecommendInfoVO vo = new RecommendInfoVO();
            vo.recommendCount = json.optInt("recommendCount");
            // This is the nested RecommendStudentVO, not the package-level class of the same name
            // used by TeacherRecommendVO.
            vo.recommendStudents = new ArrayList<TeacherDetailVO.RecommendInfoVO.RecommendStudentVO>();
            JSONArray recommendStudentArray = json.optJSONArray("recommendStudentList");
            for(int i=0;i<recommendStudentArray.length();i++) {
                vo.recommendStudents.add(RecommendStudentVO.buildFromJson(recommendStudentArray.optJSONObject(i)));
            }
            return vo;
        }
        
        public static class RecommendStudentVO extends BaseVO{
            public long studentID;
            public String studentName;
            public String studentHeadPic;
            public String gradeName;//例如：初二；单独从 school里拿出来
            public String school;
            public String recommendContent;//推荐内容
            public String recommendDate;
            public static RecommendStudentVO buildFromJson(JSONObject json) {
                RecommendStudentVO vo = new RecommendStudentVO();
                vo.studentID = json.optLong("studentID");
                vo.studentName = json.optString("studentName");
                vo.studentHeadPic = json.optString("studentHeadPic");
                vo.gradeName = json.optString("gradeName");
                vo.school = json.optString("school");
                vo.recommendContent = json.optString("recommendContent");
                vo.recommendDate = json.optString("recommendDate");
                return vo;
            }
        }
    }
    
    /**
     * Holds only text for the level window. Each string is empty when its key is absent. The
     * factory is spelled buildFromjson, and TeacherDetailVO calls it by that name.
     */
    public static class LevelWindowInfoVO extends BaseVO {
        public String levelSlogan;
        public String lowLevelDesc;
        public String middleLevelDesc;
        public String highLevelDesc;
        public String topLevelDesc;
        public String point1;
        public String point2;
        public String point3;
        public String point4;
        public static LevelWindowInfoVO buildFromjson(JSONObject json) {
            LevelWindowInfoVO vo = new LevelWindowInfoVO();
            vo.levelSlogan = json.optString("levelSlogan");
            vo.lowLevelDesc = json.optString("lowLevelDesc");
            vo.middleLevelDesc = json.optString("middleLevelDesc");
            vo.highLevelDesc = json.optString("highLevelDesc");
            vo.topLevelDesc = json.optString("topLevelDesc");
            vo.point1 = json.optString("point1");
            vo.point2 = json.optString("point2");
            vo.point3 = json.optString("point3");
            vo.point4 = json.optString("point4");
            return vo;
        }
    }
    
    /**
     * Holds two text fields for the school-age window, empty when absent.
     */
    public static class SchoolAgeWindowInfoVO extends BaseVO {
        public String schoolAgeSlogan;
        public String schoolAgeDesc;
        public static SchoolAgeWindowInfoVO buildFromJson(JSONObject json) {
            SchoolAgeWindowInfoVO vo =new SchoolAgeWindowInfoVO();
            vo.schoolAgeSlogan = json.optString("schoolAgeSlogan");
            vo.schoolAgeDesc = json.optString("schoolAgeDesc");
            return vo;
        }
    }
    
    /**
     * Holds two text fields for the course-count window. Its factory is also spelled
     * buildFromjson.
     */
    public static class CourseCountWindowInfoVO extends BaseVO {
        public String courseCountSlogan;
        public String courseCountDesc;
        public static CourseCountWindowInfoVO buildFromjson(JSONObject json) {
            CourseCountWindowInfoVO vo = new CourseCountWindowInfoVO();
            vo.courseCountSlogan = json.optString("courseCountSlogan");
            vo.courseCountDesc = json.optString("courseCountDesc");
            return vo;
        }
    }
    
    /**
     * price, hourCount, remainHour and remainPrice are NaN when absent, while classCourseID,
     * orderCount and maxCount default to 0.
     */
    public static class ClassCourseDetailVO extends BaseVO {
        public long classCourseID;
        public String courseTitle;
        public double price;
        public double hourCount;
        public int orderCount;
        public int maxCount;
        public String address;
        public double remainHour;
        public double remainPrice;
        public static ClassCourseDetailVO buildFromjson(JSONObject json) {
            ClassCourseDetailVO vo = new ClassCourseDetailVO();
            vo.classCourseID = json.optLong("classCourseID");
            vo.courseTitle = json.optString("courseTitle");
            vo.price = json.optDouble("price");
            vo.hourCount = json.optDouble("hourCount");
            vo.orderCount = json.optInt("orderCount");
            vo.maxCount = json.optInt("maxCount");
            vo.address = json.optString("address");
            vo.remainHour = json.optDouble("remainHour");
            vo.remainPrice = json.optDouble("remainPrice");
            return vo;
        }
    }
    /**
     * averageScore is NaN when absent. commentStudentNum and commentTotal are copied as sent, not
     * counted from the lists. Both scoreItemList and tagList must be present, and each is copied
     * in order into a fresh list.
     */
    public static class CommentInfoVO extends BaseVO {
        public double averageScore;
        public int commentStudentNum;
        public int commentTotal;
        public ArrayList<ScoreItemVO> scoreItems;
        public ArrayList<TagVO> tags;
        public static CommentInfoVO buildFromJson(JSONObject json) {
            CommentInfoVO vo = new CommentInfoVO();
            vo.averageScore = json.optDouble("averageScore");
            vo.commentStudentNum = json.optInt("commentStudentNum");
            vo.commentTotal = json.optInt("commentTotal");
            vo.scoreItems = new ArrayList<ScoreItemVO>();
            JSONArray scoreItemArray = json.optJSONArray("scoreItemList");
            for(int i=0;i<scoreItemArray.length();i++) {
                vo.scoreItems.add(ScoreItemVO.buildFromJson(scoreItemArray.optJSONObject(i)));
            }
            vo.tags = new ArrayList<TeacherDetailVO.CommentInfoVO.TagVO>();
            JSONArray tagArray = json.optJSONArray("tagList");
            for(int i=0;i<tagArray.length();i++) {
                vo.tags.add(TagVO.buildFromJson(tagArray.optJSONObject(i)));
            }
            return vo;
        }
        
        /**
         * Extends the package-level ScoreItemVO. Inside CommentInfoVO the simple name ScoreItemVO
         * refers to this nested class, so scoreItems holds these instances.
         */
        public static class ScoreItemVO extends com.galravo.enjoystudy.vo.ScoreItemVO {
            public int itemId;
            public String itemName;
            public double score;
            public String scoreDesc;
            public static ScoreItemVO buildFromJson(JSONObject json) {
                ScoreItemVO vo = new ScoreItemVO();
                vo.itemId = json.optInt("itemId");
                vo.itemName = json.optString("itemName");
                // score is NaN when absent, through optDouble.
                vo.score = json.optDouble("score");
                vo.scoreDesc = json.optString("scoreDesc");
                return vo;
            }
        }
    
        /**
         * Extends the package-level TagVO. TeacherDynamicVO also refers to this nested class as
         * CommentInfoVO.TagVO for its tags.
         */
        public static class TagVO extends com.galravo.enjoystudy.vo.TagVO {
            public int tagID;
            public String tagName;
            public int tagCount;
            public static TagVO buildFromJson(JSONObject json) {
                TagVO vo = new TagVO();
                vo.tagID = json.optInt("tagID");
                vo.tagName = json.optString("tagName");
                vo.tagCount = json.optInt("tagCount");
                return vo;
            }
        }
    }
    
    /**
     * buildFromJson does not read teacherheadPic, teacherName or isUpChanged. isUpChanged
     * therefore stays false after building, and the other two stay null.
     */
    public static class TeacherDynamicVO extends BaseVO {
        public long threadID;
        public int tagID;
        public long contactID;
        public String userHeadPic;
        public String callName;
        public String userName;
        public String grade;
        public String school;
        public String threadDate;
        public String threadTime;
        public String content;//老师反馈分享动态
        public ArrayList<String> pics;
        public ArrayList<CommentInfoVO.TagVO> tags;
        public int upCount;
        public int commentCount;
        public int isUped;
        public String teacherheadPic;
        public String teacherName;
        public boolean isUpChanged;//用于判断本地是否点赞

        public static TeacherDynamicVO buildFromJson(JSONObject json) {
            TeacherDynamicVO vo = new TeacherDynamicVO();
            vo.threadID = json.optLong("threadID");
            vo.tagID = json.optInt("tagID");
            vo.contactID = json.optLong("contactID");
            vo.userHeadPic = json.optString("userHeadPic");
            vo.callName = json.optString("callName");
            vo.userName = json.optString("userName");
            vo.threadDate = json.optString("threadDate");
            vo.threadTime = json.optString("threadTime");
            vo.content = json.optString("content");
            vo.pics = new ArrayList<String>();
            // picList must be present, and its elements are read as strings with optString.
            // tagList may be missing, which the null check below allows.
            JSONArray picArray = json.optJSONArray("picList");
            for(int i=0;i<picArray.length();i++) {
                vo.pics.add(picArray.optString(i));
            }
            vo.tags = new ArrayList<CommentInfoVO.TagVO>();
            JSONArray tagArray = json.optJSONArray("tagList");
            // A missing tagList leaves tags as an empty list rather than null.
            if(tagArray != null){
	            for(int i=0;i<tagArray.length();i++) {
	                vo.tags.add(CommentInfoVO.TagVO.buildFromJson(tagArray.optJSONObject(i)));
	            }
            }
            vo.upCount = json.optInt("upCount");
            vo.commentCount = json.optInt("commentCount");
            // isUped is an int flag read as sent; it is 0 when absent.
            vo.isUped = json.optInt("isUped");
            vo.school = json.optString("school");
            vo.grade = json.optString("grade");
            return vo;
        }
    }

}
