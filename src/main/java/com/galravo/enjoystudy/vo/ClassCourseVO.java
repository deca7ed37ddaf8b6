/*
 * Parses one course summary from JSON: id, title, address, price, total and remaining hours,
 * remaining price and enrolment counts. Missing numeric keys give 0 for ints and longs but NaN for
 * the double fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 课程VO
 */
public class ClassCourseVO extends BaseVO{

    private static final long serialVersionUID = -8404152791009193472L;

    public long classCourseID;
    public String courseTitle;
    public String address;
    public double price;
    public double hourCount;
    public double remainHour;
    public double remainPrice;
    /**
     * orderCount and maxCount are plain ints read independently; the parser does not relate one to
     * the other.
     */
    public int orderCount;
    public int maxCount;
    public long teacherID;


    public static ClassCourseVO buildFromJSON(JSONObject json){
        ClassCourseVO cvo = new ClassCourseVO();
        cvo.classCourseID = json.optLong("classCourseID");
        cvo.courseTitle = json.optString("courseTitle");
        cvo.address = json.optString("address");
        cvo.price = json.optDouble("price");
        cvo.hourCount = json.optDouble("hourCount");
        cvo.remainHour = json.optDouble("remainHour");
        cvo.remainPrice = json.optDouble("remainPrice");
        cvo.orderCount = json.optInt("orderCount");
        cvo.maxCount = json.optInt("maxCount");
        return cvo;
    }
}
