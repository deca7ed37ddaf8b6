/*
 * Holds personal-center data: account summary fields plus the student's profile, taken from a
 * nested studentInfo object. buildFromJson turns server JSON into the object. ObjectFromJson
 * writes it back as a JSON string with the same nesting and key names, so its output can be passed
 * to buildFromJson again.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineVO extends BaseVO {

    private static final long serialVersionUID = 930406297903712679L;

    public String amount;// 我的小册
    public String couponCount;// 我的优惠券
    public int haveNew;// 我的消息 是否有新消息 1 表示没有 0表示有
    public int showCouponCode;
    public String couponCodeName;
    public String couponCodeLink;

    // studentInfo
    public String studentName;
    public String phone;
    public String headPic;
    public int gender;
    public String cityID;
    public String city;
    public int grade;
    public String gradeName;
    public String address;
    public String school;

    public int isPushCloesd;

    /**
     * 根据json构建vo
     *
     * @param json
     * @return
     */
    public static MineVO buildFromJson(JSONObject json) {
        MineVO vo = new MineVO();
        // optDouble gives NaN for a missing or non-numeric amount. The value is rendered with two
        // decimals, so 12.5 becomes "12.50" and NaN becomes "NaN".
        vo.amount = String.format("%.2f", json.optDouble("amount"));
        vo.couponCount = json.optString("couponCount");
        vo.haveNew = json.optInt("haveNew");

        vo.showCouponCode = json.optInt("showCouponCode");
        vo.couponCodeName = json.optString("couponCodeName");
        vo.couponCodeLink = json.optString("couponCodeLink");

        // When studentInfo is missing or not an object, every profile field keeps its default:
        // null for strings, 0 for ints.
        JSONObject studentInfo = json.optJSONObject("studentInfo");
        if (studentInfo != null) {
            vo.studentName = studentInfo.optString("studentName");
            vo.phone = studentInfo.optString("phone");
            vo.headPic = studentInfo.optString("headPic");
            vo.gender = studentInfo.optInt("gender");
            vo.cityID = studentInfo.optString("cityID");
            vo.city = studentInfo.optString("city");
            vo.grade = studentInfo.optInt("grade");
            vo.gradeName = studentInfo.optString("gradeName");
            vo.address = studentInfo.optString("address");
            vo.school = studentInfo.optString("school");
            // isPushCloesd is filled from the key isPushClosed, and ObjectFromJson writes it back
            // under that same key.
            vo.isPushCloesd = studentInfo.optInt("isPushClosed");
        }

        return vo;
    }

    /**
     * 对象转换成JSON对象
     *
     * @param vo
     */
    public static String ObjectFromJson(MineVO vo) {
        // Writes the fields buildFromJson reads, in the same places, so the cached text reads back
        // the same.
        JSONObject jMineVO = new JSONObject();
        try {
            // amount is already the formatted string, so it goes out as text; buildFromJson's
            // optDouble parses it back into a number.
            jMineVO.put("amount", vo.amount);
            jMineVO.put("couponCount", vo.couponCount);
            jMineVO.put("haveNew", vo.haveNew);
            jMineVO.put("showCouponCode", vo.showCouponCode);
            jMineVO.put("couponCodeName", vo.couponCodeName);
            jMineVO.put("couponCodeLink", vo.couponCodeLink);

            // The nested object is always written, even when the profile fields were never set;
            // org.json's put drops a key whose value is null.
            JSONObject jstudentInfo = new JSONObject();
            jstudentInfo.put("phone", vo.phone);
            jstudentInfo.put("gradeName", vo.gradeName);
            jstudentInfo.put("school", vo.school);
            jstudentInfo.put("address", vo.address);
            jstudentInfo.put("isPushClosed", vo.isPushCloesd);
            jstudentInfo.put("cityID", vo.cityID);
            jstudentInfo.put("city", vo.city);
            jstudentInfo.put("studentName", vo.studentName);
            jstudentInfo.put("grade", vo.grade);
            jstudentInfo.put("gender", vo.gender);
            jstudentInfo.put("headPic", vo.headPic);

            jMineVO.put("studentInfo", jstudentInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jMineVO.toString();
    }

}
