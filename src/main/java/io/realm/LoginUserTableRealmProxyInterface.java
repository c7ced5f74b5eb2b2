/*
 * Declares a getter and setter pair for each of the thirteen stored login-user fields. Each method
 * is named realmGet$ or realmSet$ followed by the field name.
 */
package io.realm;

public interface LoginUserTableRealmProxyInterface {
    public String realmGet$uid();
    public void realmSet$uid(String value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public String realmGet$level();
    public void realmSet$level(String value);
    public String realmGet$rateDesc();
    public void realmSet$rateDesc(String value);
    public String realmGet$face();
    public void realmSet$face(String value);
    public String realmGet$mobile();
    public void realmSet$mobile(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public String realmGet$realName();
    public void realmSet$realName(String value);
    public String realmGet$idcard();
    public void realmSet$idcard(String value);
    /**
     * These three fields are primitives, two int and one long, so they cannot hold null; every
     * other field here is a String.
     */
    public int realmGet$uploadReceiptImgCode();
    public void realmSet$uploadReceiptImgCode(int value);
    public int realmGet$realNameStatus();
    public void realmSet$realNameStatus(int value);
    public long realmGet$withdrawalAmount();
    public void realmSet$withdrawalAmount(long value);
    public String realmGet$registerInvitationCode();
    public void realmSet$registerInvitationCode(String value);
}
