/*
 * Static get/set helpers over private SharedPreferences files (mode 0). Each method reads or
 * writes keys in one named file: nick_name, user_input_memo, guide, secret or circle_values.
 * Setters use commit, which writes synchronously; only setCircleValue, setCircleFlag and
 * putBoolean return its success flag. Getters supply defaults when the key is absent: empty string
 * for most strings, null for getCircleValue, false for booleans, 0 for ints.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述: <\br>
 * <p>
 * 主要功能: <\br>
 * 保存数据
 */
public class PrefsStore {

    /**
     * Shares the nick_name file with the int values written by setNickNameInt and putInt.
     */
    public static void setCookie(Application context, String setCookie) {
        SharedPreferences settings = context.getSharedPreferences("nick_name", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("set_cookie", setCookie);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no cookie has been saved.
     */
    public static String getCookie(Application context) {
        SharedPreferences settings = context.getSharedPreferences("nick_name", 0);
        return settings.getString("set_cookie", "");
    }

    /**
     * Stored under key user_chanel in user_input_memo; getUserChannel reads that same key and
     * defaults to an empty string.
     */
    public static void setUserChannel(Application context, String cid) {
        SharedPreferences settings = context.getSharedPreferences("user_input_memo", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_chanel", cid);
        editor.commit();
    }

    public static String getUserChannel(Application context) {
        SharedPreferences settings = context.getSharedPreferences("user_input_memo", 0);
        return settings.getString("user_chanel", "");
    }

    public static void setGuideFlag(Application context, String guideFlag) {
        SharedPreferences settings = context.getSharedPreferences("guide", 0);
        SharedPreferences.Editor editor = settings.edit();
        // 保存引导页标记
        editor.putString("guide_flag", guideFlag);
        editor.commit();
    }

    public static String getGuideFlag(Application context) {
        return context.getSharedPreferences("guide", 0).getString("guide_flag", "");
    }

    /**
     * Uses the same guide file as setGuideFlag, under a separate key.
     */
    public static void setCouponClicked(Context context, boolean click) {
        SharedPreferences settings = context.getSharedPreferences("guide", 0);
        SharedPreferences.Editor editor = settings.edit();
        // 保存是否点击了优惠券
        editor.putBoolean("coupon_click", click);
        editor.commit();
    }

    public static boolean isCouponClicked(Context context) {
        SharedPreferences settings = context.getSharedPreferences("guide", 0);
        return settings.getBoolean("coupon_click", false);
    }

    /**
     * Returns commit's result, true when the value reached storage; setCircleFlag does the same
     * for booleans.
     */
    public static boolean setCircleValue(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("circle_values", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Returns null for a missing key, unlike getCircleValueOrEmpty, which returns an empty string
     * from the same file.
     */
    public static String getCircleValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("circle_values", 0);
        return settings.getString(key, null);
    }

    public static boolean setCircleFlag(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("circle_values", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Alias of setCircleFlag, so generic boolean keys land in circle_values and are wiped by
     * clearCircleValues.
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        return setCircleFlag(context, key, value);
    }

    /**
     * A missing key reads as false, indistinguishable from a stored false.
     */
    public static boolean getCircleFlag(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("circle_values", 0);
        return settings.getBoolean(key, false);
    }

    public static void setSecretInfo(Application context, String secretInfo) {
        SharedPreferences settings = context.getSharedPreferences("secret", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("secret_info", secretInfo);
        editor.commit();
    }

    public static String getSecretInfo(Application context) {
        SharedPreferences settings = context.getSharedPreferences("secret", 0);
        return settings.getString("secret_info", "");
    }

    /**
     * Any int key goes into nick_name; getNickNameInt returns 0 for missing keys, so a stored 0
     * and an absent key look the same.
     */
    public static void setNickNameInt(Application context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("nick_name", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getNickNameInt(Application context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("nick_name", 0);
        return preferences.getInt(key, 0);
    }
    
    /**
     * putInt and getInt delegate to the nick_name int methods.
     */
    public static void putInt(Application context, String key, int value) {
        setNickNameInt(context, key, value);
    }

    public static int getInt(Application context, String key) {
        return getNickNameInt(context, key);
    }

    public static String getCircleValueOrEmpty(Application context, String key){
    	 SharedPreferences settings = context.getSharedPreferences("circle_values", 0);
         return settings.getString(key, "");
    }
    
    /**
     * Removes every key in circle_values, including booleans from setCircleFlag and putBoolean,
     * then commits synchronously.
     */
    public static void clearCircleValues(Application context){
    	 SharedPreferences preferences = context.getSharedPreferences("circle_values", 0);
         preferences.edit().clear().commit();
    }
}
