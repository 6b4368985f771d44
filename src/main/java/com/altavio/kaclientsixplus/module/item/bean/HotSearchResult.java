/*
 * Hot search response: a success flag and a list of tags, each with an id and a display name, both
 * strings.
 */
package com.altavio.kaclientsixplus.module.item.bean;

import java.util.List;

/**
 * 热门搜索标签
 */
public class HotSearchResult {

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

        /**
         * One tag; TagGridViewAdapter reads only its name, and its id is kept as text.
         */
        public static class DataBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
