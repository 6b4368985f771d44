package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 美妆：项目组合与单品
 */
public class BeautyList {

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
