/*
 * Maps the reply for one order into a success flag and a single data object. That object holds the
 * order's type and state codes, customer name and phone, appointment time, address, product
 * details and money fields. order_type and orderstate are ints, while every price, discount, count
 * and coupon field is a String, so any arithmetic needs parsing first. This class defines no
 * meaning for any state or type code.
 */
package com.altavio.kaclientsixplus.module.order.bean;

/**
 * 订单详情
 */
public class OrderDetails {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        /**
         * data is one object, not a list, and is null when no order was stored.
         */
        private DataBean data;

        public boolean isSuccess() {
            return success;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            /**
             * Both int codes default to 0 when absent, which reads the same as a real code of 0.
             */
            private int order_type;
            private int orderstate;
            private String uname;
            private String uphone;
            /**
             * yuyue_time is kept as received text, with no date parsing.
             */
            private String yuyue_time;
            private String address;
            private String reMoney;
            /**
             * isUseCoupon is a String rather than a boolean, so testing it means comparing text.
             */
            private String isUseCoupon;
            private String role;
            private String discount;
            private String productImage;
            private String productName;
            private String projectType;
            private String orderno;
            private String ordertime;
            /**
             * disCountPrice, price, num and totalamount are independent fields; nothing here
             * checks that they agree with each other.
             */
            private String disCountPrice;
            private String price;
            private String num;
            private String totalamount;

            public int getOrder_type() {
                return order_type;
            }

            public int getOrderstate() {
                return orderstate;
            }

            public String getUname() {
                return uname;
            }

            public String getUphone() {
                return uphone;
            }

            public String getYuyue_time() {
                return yuyue_time;
            }

            public String getAddress() {
                return address;
            }

            public String getReMoney() {
                return reMoney;
            }

            public String getIsUseCoupon() {
                return isUseCoupon;
            }

            public String getRole() {
                return role;
            }

            public String getDiscount() {
                return discount;
            }

            public String getProductImage() {
                return productImage;
            }

            public String getProductName() {
                return productName;
            }

            public String getProjectType() {
                return projectType;
            }

            public String getOrderno() {
                return orderno;
            }

            public String getOrdertime() {
                return ordertime;
            }

            public String getDisCountPrice() {
                return disCountPrice;
            }

            public String getPrice() {
                return price;
            }

            public String getNum() {
                return num;
            }

            public String getTotalamount() {
                return totalamount;
            }
        }
    }
}
