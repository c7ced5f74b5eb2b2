/*
 * A Realm model for the logged-in user's profile, including the login token, real-name fields,
 * withdrawal amount, level and invitation code. Each record is keyed by mobile number. The two
 * COLUMN_ constants give the field names for Realm queries on token and mobile. The constructor
 * starts every string at "" and every number at 0, so getters on a new unmanaged instance return
 * empty values rather than null.
 */
package com.jaltetix.wifi.bean.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * 文件名：LoginUserTable.java<br/>
 * 描述：登录用户数据库表
 */

public class LoginUserTable extends RealmObject implements Serializable {
    /**
     * These values must match the field names token and mobile exactly, because Realm queries look
     * fields up by these strings.
     */
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_MOBILE = "mobile";
    /**
     * mobile is the primary key and the constructor sets it to "", so every instance saved without
     * setMobile being called shares the same key "".
     */
    @PrimaryKey
    private String mobile;
    private String nickname;
    private String uid;
    private String face;
    private String realName;
    private String idcard;
    private String rateDesc;
    private String token;
    private int realNameStatus;
    private long withdrawalAmount;
    private int uploadReceiptImgCode;    //收款码上传状态
    private String level;    //等级
    private String registerInvitationCode;    //邀请码

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getRateDesc() {
        return rateDesc;
    }

    public void setRateDesc(String rateDesc) {
        this.rateDesc = rateDesc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public long getWithdrawalAmount() {
        return withdrawalAmount;
    }

    public void setWithdrawalAmount(long withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public int getUploadReceiptImgCode() {
        return uploadReceiptImgCode;
    }

    public void setUploadReceiptImgCode(int uploadReceiptImgCode) {
        this.uploadReceiptImgCode = uploadReceiptImgCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRegisterInvitationCode() {
        return registerInvitationCode;
    }

    public void setRegisterInvitationCode(String registerInvitationCode) {
        this.registerInvitationCode = registerInvitationCode;
    }

    @Override
    public String toString() {
        // Every field is printed, with string values in single quotes except level, which is
        // printed bare.
        return "LoginUserTable{" +
                "uid='" + uid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", face='" + face + '\'' +
                ", realName='" + realName + '\'' +
                ", idcard='" + idcard + '\'' +
                ", rateDesc='" + rateDesc + '\'' +
                ", token='" + token + '\'' +
                ", realNameStatus=" + realNameStatus +
                ", withdrawalAmount=" + withdrawalAmount +
                ", uploadReceiptImgCode=" + uploadReceiptImgCode +
                ", level=" + level +
                ", registerInvitationCode='" + registerInvitationCode + '\'' +
                '}';
    }

    /**
     * Realm needs a public no-arg constructor; this one also gives each field a non-null starting
     * value.
     */
    public LoginUserTable() {
        this.uid = "";
        this.mobile = "";
        this.nickname = "";
        this.face = "";
        this.realName = "";
        this.idcard = "";
        this.rateDesc = "";
        this.token = "";
        this.realNameStatus = 0;
        this.withdrawalAmount = 0;
        this.uploadReceiptImgCode = 0;
        this.level = "";
        this.registerInvitationCode = "";
    }
}
