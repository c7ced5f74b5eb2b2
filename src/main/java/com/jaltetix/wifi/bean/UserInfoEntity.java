/*
 * Holds the logged-in user's profile, token and account state, and converts it to and from a
 * LoginUserTable row. The table constructor starts from the same empty defaults as the no-arg
 * constructor. It then overwrites every field from the row when one is given. getDbTable writes
 * each field back into a new row, turning the receipt-image boolean into an int code. Two getters
 * return masked copies of the phone number and real name for display, while the stored values stay
 * unchanged.
 */
package com.jaltetix.wifi.bean;

import android.text.TextUtils;

import com.jaltetix.wifi.bean.db.LoginUserTable;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {

    /**
     * :未认证
     */
    public static final int STATUS_AUTH_NO = 0;

    /**
     * :已认证 没收款码
     */
    public static final int STATUS_AUTH_NOPHOTO = 1;

    /**
     * :已认证
     */
    public static final int STATUS_AUTH_SUCCESS = 2;

    /**
     * :已认证 需人工审核
     */
    public static final int STATUS_AUTH_SUCCESS_WITHPERSON = 3;

    /**
     * :未认证需要人工异常
     */
    public static final int STATUS_AUTH_FAIL_NEED_PERSION = 4;

    private String uid;
    private String mobile;
    private String nickname;
    private String face;
    private String realName;
    private String idcard;
    private String rateDesc;
    private String token;
    /**
     * Defaults to 0, the same value as STATUS_AUTH_NO.
     */
    private int realNameStatus;
    private long withdrawalAmount;
    /**
     * Stored in the table as an int code, where 1 means true.
     */
    private boolean hasUploadReceiptImg;
    private String level;
    private String registerInvitationCode;

    public UserInfoEntity() {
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
        this.hasUploadReceiptImg = false;
        this.level = "";
        this.registerInvitationCode = "";
    }

    /**
     * A null row leaves every field at its empty default: empty strings, 0 and false.
     */
    public UserInfoEntity(LoginUserTable dbTable) {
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
        this.hasUploadReceiptImg = false;
        this.level = "";
        this.registerInvitationCode = "";

        if (dbTable != null) {
            this.uid = dbTable.getUid();
            this.mobile = dbTable.getMobile();
            this.nickname = dbTable.getNickname();
            this.face = dbTable.getFace();
            this.realName = dbTable.getRealName();
            this.idcard = dbTable.getIdcard();
            this.token = dbTable.getToken();
            this.rateDesc = dbTable.getRateDesc();
            this.realNameStatus = dbTable.getRealNameStatus();
            this.withdrawalAmount = dbTable.getWithdrawalAmount();
            // Only code 1 reads as true; 0 or any other code gives false.
            this.hasUploadReceiptImg = dbTable.getUploadReceiptImgCode() == 1;
            this.level = dbTable.getLevel();
            this.registerInvitationCode = dbTable.getRegisterInvitationCode();
        }
    }

    public LoginUserTable getDbTable() {
        LoginUserTable entity = new LoginUserTable();
        entity.setUid(uid);
        entity.setMobile(mobile);
        entity.setNickname(nickname);
        entity.setFace(face);
        entity.setRealName(realName);
        entity.setIdcard(idcard);
        entity.setToken(token);
        entity.setRateDesc(rateDesc);
        entity.setRealNameStatus(realNameStatus);
        entity.setWithdrawalAmount(withdrawalAmount);
        // Writes only 1 or 0, so a row read with some other non-1 code is written back as 0.
        entity.setUploadReceiptImgCode(hasUploadReceiptImg ? 1 : 0);
        entity.setLevel(level);
        entity.setRegisterInvitationCode(registerInvitationCode);

        return entity;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns the number unchanged when it is empty, already contains an asterisk, or is not
     * exactly 11 characters long. Otherwise it keeps the first three and last four characters, so
     * "12345678901" becomes "123****8901".
     */
    public String getMobileSecDisplay() {///已脱敏的，就不需要再脱敏

        if (TextUtils.isEmpty(mobile) || mobile.contains("*") || mobile.length() != 11) {
            return mobile;
        }

        return mobile.substring(0,3) + "****" + mobile.substring(7, 11);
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

    /**
     * Empty names, names shorter than two characters and names already containing an asterisk are
     * returned unchanged. Any other name becomes a single asterisk plus its last character,
     * whatever its length, so "Jane" gives "*e" and "Li" gives "*i".
     */
    public String getRealNameSecDisplay() {

        if (TextUtils.isEmpty(realName) || realName.contains("*") || realName.length() < 2) {
            return realName;
        }

        return "*" + realName.substring(realName.length() - 1, realName.length());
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRateDesc() {
        return rateDesc;
    }

    public void setRateDesc(String rateDesc) {
        this.rateDesc = rateDesc;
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

    public boolean isHasUploadReceiptImg() {
        return hasUploadReceiptImg;
    }

    public void setHasUploadReceiptImg(boolean hasUploadReceiptImg) {
        this.hasUploadReceiptImg = hasUploadReceiptImg;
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

    /**
     * Prints every field unmasked, including token, idcard, mobile and realName, unlike the
     * display getters.
     */
    @Override
    public String toString() {
        return "UserInfoEntity{" +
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
                ", hasUploadReceiptImg=" + hasUploadReceiptImg +
                ", level=" + level +
                ", registerInvitationCode='" + registerInvitationCode + '\'' +
                '}';
    }
}
