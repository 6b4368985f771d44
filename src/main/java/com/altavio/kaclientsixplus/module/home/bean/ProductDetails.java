/*
 * Gson model of the details response. jsonResult holds a success flag, a list of detail entries
 * and one extra object with a collected flag and coupon strings. Each field is filled from the
 * JSON key of the same name, so names stay as they are.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 项目或产品详情
 */
public class ProductDetails {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        private List<DataBean> data;
        private ExtraBean extra;

        public boolean isSuccess() {
            return success;
        }

        public List<DataBean> getData() {
            return data;
        }

        public ExtraBean getExtra() {
            return extra;
        }

        public static class DataBean {

            /**
             * The prices are strings, so arithmetic or comparison needs parsing first.
             */
            private String webmess_productimage;
            private String webmess_d_title;
            private String webmess_d_price;
            private String webmess_d_pub_price;
            private String webmess_d_content;

            public String getWebmess_productimage() {
                return webmess_productimage;
            }

            public String getWebmess_d_title() {
                return webmess_d_title;
            }

            public String getWebmess_d_price() {
                return webmess_d_price;
            }

            public String getWebmess_d_pub_price() {
                return webmess_d_pub_price;
            }

            public String getWebmess_d_content() {
                return webmess_d_content;
            }
        }

        public static class ExtraBean {

            /**
             * Gson leaves this primitive false when the key is absent, so a missing flag reads as
             * not collected.
             */
            private boolean iscollect;
            /**
             * Null, not empty, when the key is absent.
             */
            private List<String> couponList;

            public boolean isIscollect() {
                return iscollect;
            }

            public List<String> getCouponList() {
                return couponList;
            }
        }
    }
}
