/*
 * A LitePal model, stored through DataSupport, that holds one user's front-side ID card results,
 * job details, interface ids and sign-up inputs such as phone, code and two password values. Every
 * field except the long id is a private String, reached only through a plain getter and setter
 * pair. Setters store whatever they receive, null included, with no checks, and nothing here
 * compares userPassword with userSurePassword.
 */
package com.sollatix.jbxg.model;

import org.litepal.crud.DataSupport;

public class Users extends DataSupport {

    /**
     * Row id, which LitePal assigns when a new record is saved.
     */
    private long id;
    // 身份证正面识别结果
    private String imgPath;
    /**
     * Card values are kept as plain text. Birthday and end date are not parsed into dates here.
     */
    private String idCardNumber;
    private String idCardSex;
    private String idCardName;
    private String idCardBirthday;
    private String idCardNation;
    private String idCardEnddata;

    // 职位登记Z
    private String cert_number;
    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public String getIdCardSex() {
        return idCardSex;
    }

    public void setIdCardSex(String idCardSex) {
        this.idCardSex = idCardSex;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    public String getIdCardBirthday() {
        return idCardBirthday;
    }

    public void setIdCardBirthday(String idCardBirthday) {
        this.idCardBirthday = idCardBirthday;
    }

    public String getIdCardNation() {
        return idCardNation;
    }

    public void setIdCardNation(String idCardNation) {
        this.idCardNation = idCardNation;
    }

    public String getIdCardEnddata() {
        return idCardEnddata;
    }

    public void setIdCardEnddata(String idCardEnddata) {
        this.idCardEnddata = idCardEnddata;
    }

    public String getCert_number() {
        return cert_number;
    }

    public void setCert_number(String cert_number) {
        this.cert_number = cert_number;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_tree() {
        return company_tree;
    }

    public void setCompany_tree(String company_tree) {
        this.company_tree = company_tree;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getJoin_company_time() {
        return join_company_time;
    }

    public void setJoin_company_time(String join_company_time) {
        this.join_company_time = join_company_time;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * Accessor for sSGS, named by putting get or set in front of the field name as written.
     */
    public String getsSGS() {
        return sSGS;
    }

    public void setsSGS(String sSGS) {
        this.sSGS = sSGS;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getPolitical() {
        return political;
    }

    public void setPolitical(String political) {
        this.political = political;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Declared after the accessors above that read them, which Java allows anywhere in the class
     * body.
     */
    private String company_id;
    private String company_tree;
    private String area_id;
    private String join_company_time;
    private String education;
    private String sSGS;
    private String school;
    private String political;
    private String address;
    /**
     * Separate from the static StrUtils.registrationID; no code here copies one into the other.
     */
    private String registrationID;
    private String interface_id_backs;
    private String interface_id_face;
    private String interface_id_photo;

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    /**
     * The accessor names end in back, but the field is interface_id_backs. LitePal maps columns
     * from field names, so the stored column keeps the trailing s.
     */
    public String getInterface_id_back() {
        return interface_id_backs;
    }

    public void setInterface_id_back(String interface_id_backs) {
        this.interface_id_backs = interface_id_backs;
    }

    public String getInterface_id_face() {
        return interface_id_face;
    }

    public void setInterface_id_face(String interface_id_face) {
        this.interface_id_face = interface_id_face;
    }

    public String getInterface_id_photo() {
        return interface_id_photo;
    }

    public void setInterface_id_photo(String interface_id_photo) {
        this.interface_id_photo = interface_id_photo;
    }

    /**
     * Sign-up inputs kept on the same record as the card data.
     */
    private String userTel;
    private String userSessionCode;
    private String userPassword;
    private String userSurePassword;

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserSessionCode() {
        return userSessionCode;
    }

    public void setUserSessionCode(String userSessionCode) {
        this.userSessionCode = userSessionCode;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserSurePassword() {
        return userSurePassword;
    }

    public void setUserSurePassword(String userSurePassword) {
        this.userSurePassword = userSurePassword;
    }
}
