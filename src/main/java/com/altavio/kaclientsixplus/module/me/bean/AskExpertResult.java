/*
 * Carries the reply to submitting a question: only a success flag inside jsonResult, with no
 * message or data.
 */
package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 提交问题的结果
 */
public class AskExpertResult {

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
