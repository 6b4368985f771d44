/*
 * Models a product detail response: the data list carries an image and a title per entry, while
 * the extra part carries the option lists and the priced combinations. Every value is read through
 * getters only; the beans have no setters, so a field missing from the data keeps its Java default
 * of null, false or zero.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 单品详情：功效、耗材、次数及其组合价格
 */
public class SkuDetails {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        private List<DataBean> data;
        /**
         * Extra sits beside data rather than inside each entry, so the option lists and
         * combinations are read once per response, not once per data entry.
         */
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

            private String webmess_productimage;
            private String webmess_d_title;

            public String getWebmess_productimage() {
                return webmess_productimage;
            }

            public String getWebmess_d_title() {
                return webmess_d_title;
            }
        }

        public static class ExtraBean {

            /**
             * Efficacy, consumables and count options arrive as separate string lists, while each
             * combination below holds one efficacy string, one consumables string and an integer
             * count.
             */
            private List<String> efficacylist;
            private List<String> consumableslist;
            private List<String> countlist;
            private List<ProjectlistBean> projectlist;
            private List<String> couponList;

            public List<String> getEfficacylist() {
                return efficacylist;
            }

            public List<String> getConsumableslist() {
                return consumableslist;
            }

            public List<String> getCountlist() {
                return countlist;
            }

            public List<ProjectlistBean> getProjectlist() {
                return projectlist;
            }

            public List<String> getCouponList() {
                return couponList;
            }

            /**
             * One combination with its own price, so each efficacy, consumables and count triple
             * can carry a different price.
             */
            public static class ProjectlistBean {

                private String efficacy;
                private String consumables;
                private int count;
                /**
                 * Price is a double, so sums of several prices can pick up binary rounding error.
                 */
                private double price;

                public String getEfficacy() {
                    return efficacy;
                }

                public String getConsumables() {
                    return consumables;
                }

                public int getCount() {
                    return count;
                }

                public double getPrice() {
                    return price;
                }
            }
        }
    }
}
