/*
 * Maps a bill-detail JSON object onto public fields in one pass, and converts the "courseTimeList"
 * array into nested course-time records through their own builder. Missing keys fall back to
 * org.json defaults: 0 for ints and longs, "" for strings and NaN for doubles. An absent amount
 * therefore reads as NaN, not 0, and compares unequal even to itself, so a check must use
 * Double.isNaN.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单详情VO
 */
public class BillDetailVO extends BaseVO{


    private static final long serialVersionUID = 924455023329712378L;

    /**
     * This is a boxed Long, but it is filled from optLong, so after parsing it is never null; an
     * absent key gives 0.
     */
    public Long billingNo;             //数值
    public String teacherID;           //老师ID
    public String teacherHeadPic;      //老师头像
    public String teacherName;         //老师名称
    public String memo;                //记录
    public int billingType;           //账单类型
    public String billingTypeName;     //账单类型名称
    /**
     * amount, orderAmount and accountAmount come from optDouble and hold NaN when the key is
     * missing or not numeric.
     */
    public double amount;              //金额
    public String createTime;          //创建时间
    public String payTime;             //完成时间
    public int status;                 //账单状态
    public String statusText;          //账单状态名称
    public int opType;                 //操作类型
    /**
     * hourCount is kept as the raw string here, while ClassCourseVO parses its own hourCount as a
     * double.
     */
    public String hourCount;           //工时
    public double orderAmount;          //订单金额
    public String orderNo;             //订单编码
    public double accountAmount;       //账户余额
    public String cancelHintText;      //取消订单提示
    public String billingIcon;
    public ArrayList<ClassCourseTimeVO> classCourseTimes;

    public static BillDetailVO buildFromjson(JSONObject json){
        BillDetailVO vo = new BillDetailVO();
        vo.billingNo = json.optLong("billingNo");
        vo.teacherID = json.optString("teacherID");
        vo.teacherHeadPic = json.optString("teacherHeadPic");
        vo.teacherName = json.optString("teacherName");
        vo.memo = json.optString("memo");
        vo.billingType = json.optInt("billingType");
        vo.billingTypeName = json.optString("billingTypeName");
        vo.amount = json.optDouble("amount");
        vo.createTime = json.optString("createTime");
        vo.payTime = json.optString("payTime");
        vo.status = json.optInt("status");
        vo.statusText = json.optString("statusText");
        vo.opType = json.optInt("opType");
        vo.hourCount = json.optString("hourCount");
        vo.orderAmount = json.optDouble("orderAmount");
        vo.orderNo = json.optString("orderNo");
        vo.accountAmount = json.optDouble("accountAmount");
        vo.cancelHintText = json.optString("cancelHintText");
        vo.billingIcon = json.optString("billingIcon");
        JSONArray courseTimeArray = json.optJSONArray("courseTimeList");
        // The list is created whether or not the array exists, so classCourseTimes is never null.
        // With no "courseTimeList" it stays empty.
        vo.classCourseTimes = new ArrayList<ClassCourseTimeVO>();
        if(courseTimeArray != null){
            for(int i=0;i<courseTimeArray.length();i++){
                // optJSONObject returns null for an entry that is not an object, and that value
                // goes straight to the nested builder.
                JSONObject courseTimeJson =  courseTimeArray.optJSONObject(i);
                vo.classCourseTimes.add(ClassCourseTimeVO.buildFromJson(courseTimeJson));
            }
        }
        return vo;
    }

    public static class ClassCourseTimeVO extends BaseVO{

        private static final long serialVersionUID = -9006065653231956418L;

        public String courseDate;
        public String timeRegion;
        public String statusText;

        /**
         * Each of the three strings becomes "" when its key is absent.
         */
        public static ClassCourseTimeVO buildFromJson(JSONObject json){
            ClassCourseTimeVO vo = new ClassCourseTimeVO();
            vo.courseDate = json.optString("courseDate");
            vo.timeRegion = json.optString("timeRegion");
            vo.statusText = json.optString("statusText");
            return vo;
        }
    }
}
