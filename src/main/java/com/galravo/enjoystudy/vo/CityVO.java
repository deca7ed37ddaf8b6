/*
 * Holds a city with its grade and district lists, and reads or writes them in two separate ways.
 * toJson and fromJson round-trip only cityID and cityName as a compact string for caching.
 * BuildFromJson parses the full server object, including "districtList" and "gradeList". A CityVO
 * restored from the cached string therefore has null grades and districts.
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存的时候只保存一个字符串即可
 */
public class CityVO extends BaseVO{

    private static final long serialVersionUID = 6092167274322222000L;
    public int cityID;
    public String cityName;

    public ArrayList<Grade> grades;
    public ArrayList<District> districts;

    public CityVO() {}

    /**
     * Builds an instance from a string made by toJson. Null, empty or malformed input leaves
     * cityID at 0 and cityName null.
     */
    public CityVO(String jsonString) {
        fromJson(jsonString);
    }

    public String toJson(){

        JSONObject json = new JSONObject();
        try {
            json.put("cityID" , cityID);
            json.put("cityName" , cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void fromJson(String jsonString){

        // TextUtils.isEmpty is true for both null and "", so those inputs skip parsing and leave
        // the fields unchanged instead of throwing.
        if(!TextUtils.isEmpty(jsonString)){
            try {
                JSONObject json = new JSONObject(jsonString);
                cityID = json.optInt("cityID");
                cityName = json.optString("cityName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the full server form into a new instance. Both lists are always created, so they are
     * non-null and empty when their arrays are missing.
     */
    public static CityVO BuildFromJson(JSONObject json){

        CityVO city = new CityVO();

        JSONArray districtsJsonArray = json.optJSONArray("districtList");
        city.districts = new ArrayList<District>();
        if (districtsJsonArray != null) {
            for (int i = 0; i < districtsJsonArray.length(); i++) {
                city.districts.add(District.buildFromjson(districtsJsonArray.optJSONObject(i)));
            }
        }

        city.cityID = json.optInt("cityID");
        city.cityName = json.optString("cityName");

        JSONArray gradeJsonArray = json.optJSONArray("gradeList");
        city.grades = new ArrayList<Grade>();
        if (gradeJsonArray != null) {
            for (int i = 0; i < gradeJsonArray.length(); i++) {
                city.grades.add(Grade.buildFromjson(gradeJsonArray.optJSONObject(i)));
            }
        }
        return city;
    }

    /**
     * Grade entry read from "gradeList": a name and a numeric id, which become "" and 0 when their
     * keys are absent.
     */
    public static class Grade extends BaseVO {
        private static final long serialVersionUID = -6136528630311140346L;
        public String gradeName;
        public int gradeID;

        public static Grade buildFromjson(JSONObject json){
            Grade grade = new Grade();
            grade.gradeName = json.optString("gradeName");
            grade.gradeID = json.optInt("gradeID");
            return grade;
        }
    }

    /**
     * District entry read from "districtList", built the same way as Grade from a name and a
     * numeric id.
     */
    public static class District extends BaseVO{

        private static final long serialVersionUID = -8542352296054827330L;
        public String districtName;
        public int districtID;

        public static District buildFromjson(JSONObject json){
            District district = new District();
            district.districtName = json.optString("districtName");
            district.districtID = json.optInt("districtID");
            return district;
        }
    }
}
