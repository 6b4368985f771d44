/*
 * Holds the reply to claiming a coupon: a success flag and a message inside a jsonResult wrapper.
 * Nothing in the class assigns the fields.
 */
package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 领取优惠券的结果
 */
public class AcquireCouponResult {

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
