/*
 * Reply checked after payment: a success flag and an extra object holding totalnum. Unlike most
 * replies here, the payload sits under extra, not data, and getExtra returns null when it is
 * absent.
 */
package com.altavio.kaclientsixplus.module.order.bean;

/**
 * 支付后获得的优惠券
 */
public class CouponPopupResult {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        private ExtraBean extra;

        public boolean isSuccess() {
            return success;
        }

        public ExtraBean getExtra() {
            return extra;
        }

        public static class ExtraBean {

            /**
             * totalnum is a String and must be parsed before it can be used as a number.
             */
            private String totalnum;

            public String getTotalnum() {
                return totalnum;
            }
        }
    }
}
