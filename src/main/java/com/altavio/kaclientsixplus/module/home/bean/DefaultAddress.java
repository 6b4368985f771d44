/*
 * Gson model holding only the success flag; a missing key reads as false.
 */
package com.altavio.kaclientsixplus.module.home.bean;

/**
 * 设置默认地址的结果
 */
public class DefaultAddress {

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
