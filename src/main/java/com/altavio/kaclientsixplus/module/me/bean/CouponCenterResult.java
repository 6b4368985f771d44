/*
 * Maps the coupon-centre reply into a success flag and a list of claimable coupons. Every coupon
 * field is a String, including the id and both amounts, so comparing or adding amounts needs
 * parsing first.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 领券中心
 */
public class CouponCenterResult {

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

            private String id;
            private String couponMoney;
            /**
             * limitMoney is stored as received text, and nothing here checks it against
             * couponMoney.
             */
            private String limitMoney;
            private String couponName;
            private String couponType;
            /**
             * The owned-coupon bean names this field deadLineDate, so the two row classes have
             * different getters and cannot stand in for each other.
             */
            private String deadLine;

            public String getId() {
                return id;
            }

            public String getCouponMoney() {
                return couponMoney;
            }

            public String getLimitMoney() {
                return limitMoney;
            }

            public String getCouponName() {
                return couponName;
            }

            public String getCouponType() {
                return couponType;
            }

            public String getDeadLine() {
                return deadLine;
            }
        }
    }
}
