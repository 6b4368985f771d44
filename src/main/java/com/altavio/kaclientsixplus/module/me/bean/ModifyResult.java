/*
 * A success flag plus a message inside jsonResult, with no data payload; both getters return Java
 * defaults (false, null) if the fields were never filled.
 */
package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 修改昵称或密码的结果
 */
public class ModifyResult {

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
