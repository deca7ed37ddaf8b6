/*
 * Coupon record parsed from JSON: id, name, money, validity dates, status, display text,
 * calculation fields and a background colour. Two UI selection flags sit beside these and are
 * never read from JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CouponVO extends BaseVO{

    private static final long serialVersionUID = -1206022149719613129L;

    public long couponID;
    public String couponName;
    public double money;
    public String startDate;
    public String endDate;
    public int status;             //状态
    public String remark;
    public String statusText;
    public int calcType;           //计算方式
    /**
     * prime and multiple are read with optLong together with calcType, and default to 0 when
     * absent.
     */
    public long prime;
    public long multiple;
    public String bgColor;

    public static CouponVO buildFromJson(JSONObject json){
        CouponVO vo = new CouponVO();
        vo.status = json.optInt("status");
        vo.couponID = json.optLong("couponID");
        vo.couponName = json.optString("couponName");
        // money comes from optDouble and is NaN when the key is missing or not numeric.
        vo.money = json.optDouble("money");
        vo.startDate = json.optString("startDate");
        vo.endDate = json.optString("endDate");
        vo.remark = json.optString("remark");
        vo.statusText = json.optString("statusText");
        vo.calcType = json.optInt("calcType");
        vo.bgColor = json.optString("bgColor");
        vo.prime = json.optLong("prime");
        vo.multiple = json.optLong("multiple");
        return vo;
    }

    /**
     * These initialisers run when the object is constructed, before buildFromJson fills the other
     * fields, so every parsed coupon starts unchecked and selectable.
     */
    public boolean isCheck = false; //是否选中
    public boolean isCanSelect = true; //是否可以选中
}
