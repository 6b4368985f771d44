/*
 * Login response: a numeric state, the user's integer id and a message text.
 */
package com.altavio.kaclientsixplus.module.login.bean;

/**
 * 登录结果
 */
public class LoginResult {

    private int state;
    private int userid;
    private String message;

    public int getState() {
        return state;
    }

    public int getUserid() {
        return userid;
    }

    public String getMessage() {
        return message;
    }
}
