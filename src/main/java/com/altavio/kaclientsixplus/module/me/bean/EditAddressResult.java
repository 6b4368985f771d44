/*
 * A flat reply of a success flag and a message text inside jsonResult, with no data payload; the
 * same shape as the coupon-claim and nickname-change results.
 */
package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 新增、编辑、删除地址及意见反馈的结果
 */
public class EditAddressResult {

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
