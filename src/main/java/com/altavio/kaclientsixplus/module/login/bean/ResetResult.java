/*
 * Password reset response; unlike the registration results, its only field is a success flag
 * nested under jsonResult.
 */
package com.altavio.kaclientsixplus.module.login.bean;

/**
 * 重置密码结果
 */
public class ResetResult {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
