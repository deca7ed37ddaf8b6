/*
 * Parses one JSON response with a code-area flag, a default code, a discount hint and amount, a
 * class-course allow flag with its message, and an optional nested userInfo object mapped to
 * Referrer. Scalars take org.json defaults, and userInfo stays null when that object is absent.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class TuiJianCodeANDClassCourseCheckVO extends BaseVO {
    public int showCodeArea;
    public String defCode;
    public String discountHintText;
    public double discountAmount;
    public int classCourseAllow;
    public String classCourseMsg;
    public Referrer userInfo;

    public static TuiJianCodeANDClassCourseCheckVO bulidFromJson(JSONObject json) {
        TuiJianCodeANDClassCourseCheckVO tuiJianCodeANDClassCourseCheckVO = new TuiJianCodeANDClassCourseCheckVO();
        tuiJianCodeANDClassCourseCheckVO.showCodeArea = json.optInt("showCodeArea");
        tuiJianCodeANDClassCourseCheckVO.defCode = json.optString("defCode");
        tuiJianCodeANDClassCourseCheckVO.discountHintText = json.optString("discountHintText");
        // discountAmount is NaN, not 0, when the key is missing.
        tuiJianCodeANDClassCourseCheckVO.discountAmount = json.optDouble("discountAmount");
        tuiJianCodeANDClassCourseCheckVO.classCourseAllow = json.optInt("classCourseAllow");
        tuiJianCodeANDClassCourseCheckVO.classCourseMsg = json.optString("classCourseMsg");

        // Only a present userInfo object is passed on, because Referrer.bulidFromJson expects a
        // non-null object.
        if(json.optJSONObject("userInfo") != null){
            tuiJianCodeANDClassCourseCheckVO.userInfo = Referrer.bulidFromJson(json.optJSONObject("userInfo"));
        }
        return tuiJianCodeANDClassCourseCheckVO;
    }

    /**
     * 推荐人
     */
    public static class Referrer extends BaseVO {
        public String userName;
        public String userHeadPic;
        public String showText;

        /**
         * Each of the three strings is empty when its key is absent.
         */
        public static Referrer bulidFromJson(JSONObject json) {
            Referrer referrer = new Referrer();
            referrer.userName = json.optString("userName");
            referrer.userHeadPic = json.optString("userHeadPic");
            referrer.showText = json.optString("showText");
            return referrer;
        }
    }
}
