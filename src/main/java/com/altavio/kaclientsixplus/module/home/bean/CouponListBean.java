/*
 * Gson model of the coupon response. jsonResult holds a success flag, a list of coupons and one
 * extra object. Fields are filled from JSON keys of the same names, and a missing key leaves the
 * field null or false.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import java.util.List;

/**
 * 下单时可用的优惠券，extra为会员等级与折扣
 */
public class CouponListBean {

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
             * Every coupon value is a string, including the amounts and the deadline, so callers
             * must parse them before comparing or adding.
             */
            private String id;
            private String couponType;
            private String couponMoney;
            private String limitMoney;
            private String deadLineDate;

            public String getId() {
                return id;
            }

            public String getCouponType() {
                return couponType;
            }

            public String getCouponMoney() {
                return couponMoney;
            }

            public String getLimitMoney() {
                return limitMoney;
            }

            public String getDeadLineDate() {
                return deadLineDate;
            }
        }

        public static class ExtraBean {

            /**
             * Also strings; if the response has no extra object, getExtra returns null.
             */
            private String role;
            private String discount;

            public String getRole() {
                return role;
            }

            public String getDiscount() {
                return discount;
            }
        }
    }
}
