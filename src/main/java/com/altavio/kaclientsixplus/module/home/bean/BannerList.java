/*
 * Gson model of the banner response: jsonResult wraps a success flag and a list of entries, each
 * with adv_images and adv_ur strings.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 首页轮播图
 */
public class BannerList {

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
             * Field names must match the JSON keys Gson reads; a renamed field stays null.
             */
            private String adv_images;
            private String adv_ur;

            public String getAdv_images() {
                return adv_images;
            }

            public String getAdv_ur() {
                return adv_ur;
            }
        }
    }
}
