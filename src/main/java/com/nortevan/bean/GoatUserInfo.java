/*
 * Account details for the user center that Gson fills from getUserInfo's data; getAuthStatus
 * returns the raw code listed on authStatus.
 */
package com.nortevan.bean;

/**
 * 用户中心展示的账号信息
 */
public class GoatUserInfo {
    private String goatAccount;
    private String phone;
    private boolean weChatBind;
    /** 0 未实名，1 已实名，2 认证中，3 需要重新认证 */
    private int authStatus;

    public String getGoatAccount() {
        return goatAccount;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isWeChatBind() {
        return weChatBind;
    }

    public int getAuthStatus() {
        return authStatus;
    }
}
