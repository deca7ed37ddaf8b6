/*
 * Converts a user record to and from one JSON shape: an outer object holding token and a nested
 * userInfo object with the profile fields. createJsonObject writes that shape, createJson turns it
 * into text, and buildFromJson reads it back. The fields id, headIcon, cityCheck, callName,
 * orderCreateDate and orderCreateTime take part in neither direction.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class UserInfoVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    
    public long id;
    public String userID;
    public String headPic;
    public String school;
    public String phone;
    public String studentName;
    public String grade;
    public String gradeName;
    public String city;
    public String address;
    public String token;
    public String orderCreateDate;
    public String orderCreateTime;
    
    public String headIcon;
    public String cityCheck;
    public String callName;
    
    /**
     * Returns "" if building fails. A null from createJsonObject makes toString throw a
     * NullPointerException, and the catch turns that into "" as well.
     */
    public String createJson() {
        try {
            JSONObject jsonObject = createJsonObject();
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public JSONObject createJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            // With org.json, putting a null value removes the key, so null fields are left out of
            // the output rather than written as null.
            jsonObject.put("userID", userID);
            jsonObject.put("headPic", headPic);
            jsonObject.put("school", school);
            jsonObject.put("phone", phone);
            jsonObject.put("studentName", studentName);
            jsonObject.put("grade", grade);
            jsonObject.put("gradeName", gradeName);
            jsonObject.put("address", address);
            jsonObject.put("city", city);
            
            // token goes beside userInfo at the top level, the layout buildFromJson reads back.
            JSONObject All = new JSONObject();
            All.put("token", token);
            All.put("userInfo", jsonObject);
            return All;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null when the argument is null or has no userInfo object, so callers must check the
     * result. token is read from the outer object, not from userInfo.
     */
    public static UserInfoVO buildFromJson(JSONObject optJSONObject) {
        UserInfoVO uio = null;
        if (optJSONObject != null) {
            JSONObject jsonUser = optJSONObject.optJSONObject("userInfo");
            if (jsonUser != null) {
                uio = new UserInfoVO();
                uio.userID = jsonUser.optString("userID");
                uio.headPic = jsonUser.optString("headPic");
                uio.school = jsonUser.optString("school");
                uio.phone = jsonUser.optString("phone");
                uio.studentName = jsonUser.optString("studentName");
                uio.grade = jsonUser.optString("grade");
                uio.gradeName = jsonUser.optString("gradeName");
                uio.city = jsonUser.optString("city");
                uio.address = jsonUser.optString("address");
                uio.token = optJSONObject.optString("token");
            }
        }
        return uio;
    }
}
