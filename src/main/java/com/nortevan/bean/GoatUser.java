/*
 * Session user that Gson fills from the data object of login, token refresh, bind and real-name
 * responses; GoatHttpApi.post saves it to AccessUserStorage before the caller's callback runs. Its
 * token is what later requests send as Goat-Token.
 */
package com.nortevan.bean;

/**
 * 登录用户：服务端登录、刷新、绑定、实名接口的返回数据
 */
public class GoatUser {
    private String userId;
    private String token;
    /** 新注册的账号 */
    private boolean create;
    /** 已实名 */
    private boolean authentication;
    /** 游客账号 */
    private boolean visitor;
    /** 游客剩余游戏时长（秒） */
    private long remainingTime;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isAuthentication() {
        return authentication;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
