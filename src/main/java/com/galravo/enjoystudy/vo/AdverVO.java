/*
 * Turns a JSON object describing a start screen into flat fields: whether to show it, a countdown
 * in seconds and a link URL. It also turns each entry of the "picList" array into a nested picture
 * record through the nested builder. Parsing uses org.json opt accessors, so a missing key gives 0
 * or an empty string instead of an exception.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdverVO extends BaseVO{

    /**
     * 广告
     */
    private static final long serialVersionUID = -6615452442654023234L;

    public int showStartPic; //是否显示启动页
    public int countDownSec; //倒计时
    public String linkUrl;
    public ArrayList<PicVO> pics;

    //显示启动页，显示倒计时，广告跳转URL
    public static AdverVO buildFromJson(JSONObject json){
        AdverVO vo = new AdverVO();

        vo.showStartPic = json.optInt("showStartPic");
        vo.countDownSec = json.optInt("countDownSec");
        vo.linkUrl = json.optString("linkUrl");

        // The list is created before the array is read, so pics is never null and stays empty when
        // "picList" is absent or is not an array.
        vo.pics = new ArrayList<PicVO>();
        JSONArray picArray = json.optJSONArray("picList");
        if(picArray != null){
            for(int i=0;i<picArray.length();i++){
                // Each array entry should be a JSON object, because optJSONObject yields null
                // otherwise and the nested builder reads from what it gets.
                vo.pics.add(PicVO.buildFromJson(picArray.optJSONObject(i)));
            }
        }
        return vo;
    }
    public static class PicVO extends BaseVO{

        /**
         * 图片
         */
        private static final long serialVersionUID = 1848164983062347119L;

        public String picUrl;
        public int width;
        public int height;

        //广告图片地址，广告图片宽度，广告图片高度
        public static PicVO buildFromJson(JSONObject json){
            PicVO p =new PicVO();
            p.picUrl = json.optString("picUrl");
            p.width = json.optInt("width");
            p.height = json.optInt("height");
            return p;
        }
    }
}
