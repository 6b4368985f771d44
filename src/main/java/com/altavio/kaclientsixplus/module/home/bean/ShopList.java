/*
 * Wraps the response that lists shops: a success flag plus a list of rows, each with a shop id,
 * name and phone, all read through getters only.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 代理的门店
 */
public class ShopList {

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
             * The shop id is kept as a string, so callers compare and pass it as text rather than
             * as a number.
             */
            private String shop_id;
            private String name;
            private String phone;

            public String getShop_id() {
                return shop_id;
            }

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
