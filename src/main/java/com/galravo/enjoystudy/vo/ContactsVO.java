/*
 * Contact list entry whose identity is the contact id alone. equals, hashCode and compareTo all
 * use contactsId, so hash sets treat two entries with the same id as one and sorting orders them
 * by ascending id. Other fields come from JSON, except firstChar, which the caller supplies.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ContactsVO extends BaseVO implements Comparable<ContactsVO>{

    /**
     * 联系人列表
     */
    public String firstChar;    //字首字母
    public String userHeadPic; //联系人头像
    public String userName;   //联系人用户名
    public String callName;    //联系人称呼
    public long contactsId;   //联系人ID
    public String school;      //学校
    public String grade;       //班级

    @Override
    public int compareTo(ContactsVO another) {
        // Explicit comparisons avoid casting a long difference to int, which could overflow. For
        // example, ids 5 and 3 give 1, 3 and 5 give -1, and equal ids give 0.
        return this.contactsId>another.contactsId?1:(this.contactsId<another.contactsId?-1:0);
    }

    /**
     * Because equality depends only on the id, an instance made with just an id can be used to
     * look up or remove a full entry in a collection.
     */
    public ContactsVO(long contactsId) {
        this.contactsId = contactsId;
    }

    public ContactsVO() {
    }

    public static ContactsVO buildFromJson(JSONObject json,String firstChar){
        ContactsVO vo = new ContactsVO();
        vo.firstChar = firstChar;
        // The JSON key is "contactID", singular, while the field is contactsId; a missing key
        // gives 0.
        vo.contactsId = json.optLong("contactID");
        vo.userHeadPic = json.optString("userHeadPic");
        vo.userName = json.optString("userName");
        vo.callName = json.optString("callName");
        vo.school = json.optString("school");
        vo.grade = json.optString("grade");
        return vo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactsVO)) return false;
        return this.contactsId==((ContactsVO)o).contactsId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together with XOR, the same formula as Long.hashCode.
        // This keeps the hash consistent with equals, which compares only contactsId.
        return (int)(contactsId ^ (contactsId >>> 32));
    }
}
