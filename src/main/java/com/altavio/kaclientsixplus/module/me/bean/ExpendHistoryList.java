package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 消费记录
 */
public class ExpendHistoryList {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        private List<DataBean> data;

        public boolean isSuccess() {
            return success;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

        }
    }
}
