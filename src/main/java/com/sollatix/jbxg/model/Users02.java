/*
 * A second LitePal model, stored through DataSupport, that holds a phone number and the front-side
 * ID card values under userIdCard names, without the image path or end date that Users has.
 * Nothing here links its rows to Users, since each model keeps its own table.
 */
package com.sollatix.jbxg.model;

import org.litepal.crud.DataSupport;

public class Users02  extends DataSupport {

    /**
     * Row id, which LitePal assigns when a new record is saved.
     */
    private long id;
    // 身份证正面识别结果
    private String userIdCardNumber;
    /**
     * Plain string fields whose setters store any value, null included, without checks.
     */
    private String userIdCardSex;
    private String userIdCardName;
    private String userIdCardBirthday;
    private String userIdCardNation;
    private String userTel;

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserIdCardName() {
        return userIdCardName;
    }

    public void setUserIdCardName(String userIdCardName) {
        this.userIdCardName = userIdCardName;
    }

    public String getUserIdCardNumber() {
        return userIdCardNumber;
    }

    public void setUserIdCardNumber(String userIdCardNumber) {
        this.userIdCardNumber = userIdCardNumber;
    }

    public String getUserIdCardSex() {
        return userIdCardSex;
    }

    public void setUserIdCardSex(String userIdCardSex) {
        this.userIdCardSex = userIdCardSex;
    }

    public String getUserIdCardBirthday() {
        return userIdCardBirthday;
    }

    public void setUserIdCardBirthday(String userIdCardBirthday) {
        this.userIdCardBirthday = userIdCardBirthday;
    }

    public String getUserIdCardNation() {
        return userIdCardNation;
    }

    public void setUserIdCardNation(String userIdCardNation) {
        this.userIdCardNation = userIdCardNation;
    }

}
