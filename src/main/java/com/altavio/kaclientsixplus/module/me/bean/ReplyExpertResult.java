/*
 * Same shape as the other flag-and-message replies: isSuccess and getMsg read the two fields of
 * the jsonResult wrapper, and there is no data payload.
 */
package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 回复专家问题的结果
 */
public class ReplyExpertResult {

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
