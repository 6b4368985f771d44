/*
 * Response to a request for a password recovery code: a success flag and a msg text, both nested
 * under jsonResult rather than at the top level.
 */
package com.altavio.kaclientsixplus.module.login.bean;

/**
 * 找回密码验证码
 */
public class ResetVerificationCode {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        private String msg;

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }
    }
}
