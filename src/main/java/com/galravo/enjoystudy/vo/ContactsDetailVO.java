/*
 * Parses a user profile JSON object into profile text, counters and two optional nested lists.
 * Joined groups are built by GroupTalkVO.bulidFromJson, and posts by the dynamic-entry builder
 * nested in TeacherDetailVO. Unlike the other parsers here, both lists stay null when their array
 * is missing or empty, so callers must null-check groupList and threadList before iterating.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人详情VO
 */
public class ContactsDetailVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    public int userType; // 用户类型
    public String userHeadPic; // 用户头像图片URL
    public String userName; // 当前用户名
    public String callName; // 联系人名称
    public String cityName; // 城市名称
    public String grade; // 班级
    public String school; // 学校
    public int fansCount;// 粉丝数
    public int followCount;// 关注数
    /**
     * This is an int flag read with optInt, so it is 0 when the key is absent.
     */
    public int isMyContacts;// 是否是我的联系人
    public int groupCount;// 加入群组数
    public int threadCount;// 帖子数
    public ArrayList<GroupTalkVO> groupList;
    public ArrayList<TeacherDetailVO.TeacherDynamicVO> threadList;

    /**
     * 解析Json数据。
     *
     * @param jsonObject Json数据内容
     * @return DTO
     */
    public static ContactsDetailVO buildFromJson(JSONObject jsonObject) {
        ContactsDetailVO contactsDetailVO = new ContactsDetailVO();
        contactsDetailVO.userType = jsonObject.optInt("userType");
        contactsDetailVO.userHeadPic = jsonObject.optString("userHeadPic");
        contactsDetailVO.userName = jsonObject.optString("userName");
        contactsDetailVO.callName = jsonObject.optString("callName");
        contactsDetailVO.cityName = jsonObject.optString("cityName");
        contactsDetailVO.grade = jsonObject.optString("grade");
        contactsDetailVO.school = jsonObject.optString("school");
        contactsDetailVO.fansCount = jsonObject.optInt("fansCount");
        contactsDetailVO.followCount = jsonObject.optInt("followCount");
        contactsDetailVO.isMyContacts = jsonObject.optInt("isMyContacts");
        contactsDetailVO.groupCount = jsonObject.optInt("groupCount");
        contactsDetailVO.threadCount = jsonObject.optInt("threadCount");
        /** 解析群组列表 **/
        JSONArray jsonGroupList = jsonObject.optJSONArray("groupList");
        // The list is created only for a non-empty array, so an empty array and a missing one both
        // leave groupList null.
        if (jsonGroupList != null && jsonGroupList.length() > 0) {
            contactsDetailVO.groupList = new ArrayList<>();
            for (int i = 0; i < jsonGroupList.length(); i++) {
                // Each element is passed as optJSONObject returns it, which is null for an entry
                // that is not a JSON object.
                contactsDetailVO.groupList.add(GroupTalkVO.bulidFromJson(jsonGroupList.optJSONObject(i)));
            }
        }
        /** 解析帖子列表 **/
        JSONArray jsonThreadList = jsonObject.optJSONArray("threadList");
        // The same rule applies here: threadList is null unless "threadList" holds at least one
        // element.
        if (jsonThreadList != null && jsonThreadList.length() > 0) {
            contactsDetailVO.threadList = new ArrayList<TeacherDetailVO.TeacherDynamicVO>();
            for (int i = 0; i < jsonThreadList.length(); i++) {
                contactsDetailVO.threadList.add(TeacherDetailVO.TeacherDynamicVO.buildFromJson(jsonThreadList.optJSONObject(i)));
            }
        }
        return contactsDetailVO;
    }
}
