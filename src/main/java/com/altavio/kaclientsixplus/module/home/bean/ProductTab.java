/*
 * Gson model of a brand list. ProductTabPagerAdapter turns each entry into a page, using id for
 * ProductTabFragment and name as the page title.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 门店的产品品牌
 */
public class ProductTab {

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

            /**
             * A string id, passed as-is to ProductTabFragment.newInstance.
             */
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
