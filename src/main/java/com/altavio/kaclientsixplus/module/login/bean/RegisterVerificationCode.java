/*
 * Response to a request for a registration verification code: a numeric state and a message.
 */
package com.altavio.kaclientsixplus.module.login.bean;

/**
 * 注册验证码
 */
public class RegisterVerificationCode {

    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
