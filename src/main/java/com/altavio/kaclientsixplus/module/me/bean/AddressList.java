/*
 * Maps the shipping-address reply into a success flag and a list of address rows with id, name,
 * phone, area, detail text and a check flag. The class has no setters, so each getter returns
 * whatever was stored from outside, or the Java default (null, false or 0).
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 收货地址
 */
public class AddressList {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        /**
         * getData returns null, not an empty list, when no list was stored.
         */
        private List<DataBean> data;

        public boolean isSuccess() {
            return success;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private int id;
            private String add_name;
            private String add_tel;
            private String add_area;
            private String add_detail;
            /**
             * add_ischeck is an int, not a boolean, and no value meanings are defined in this
             * class.
             */
            private int add_ischeck;

            public int getId() {
                return id;
            }

            public String getAdd_name() {
                return add_name;
            }

            public String getAdd_tel() {
                return add_tel;
            }

            public String getAdd_area() {
                return add_area;
            }

            public String getAdd_detail() {
                return add_detail;
            }

            public int getAdd_ischeck() {
                return add_ischeck;
            }
        }
    }
}
