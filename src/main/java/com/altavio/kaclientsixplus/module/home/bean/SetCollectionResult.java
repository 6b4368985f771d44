/*
 * Gson model of the collect or uncollect result: a success flag and a message string, null when
 * absent.
 */
package com.altavio.kaclientsixplus.module.home.bean;

/**
 * 收藏或取消收藏的结果
 */
public class SetCollectionResult {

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
