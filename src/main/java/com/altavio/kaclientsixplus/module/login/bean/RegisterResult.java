/*
 * Registration response holding a numeric state and a message string, read through getters.
 */
package com.altavio.kaclientsixplus.module.login.bean;

/**
 * 注册结果
 */
public class RegisterResult {

    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
