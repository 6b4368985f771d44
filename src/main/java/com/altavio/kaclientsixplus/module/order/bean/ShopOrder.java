/*
 * Maps the order-list reply into a success flag and one summary row per order, with number, state,
 * image, name, price and total. The field names match those in the single-order detail bean, but
 * the two row classes are separate and cannot stand in for each other.
 */
package com.altavio.kaclientsixplus.module.order.bean;

import java.util.List;

/**
 * 订单列表
 */
public class ShopOrder {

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

            private String orderno;
            /**
             * orderstate is an int that defaults to 0 when absent, while price and totalamount
             * stay Strings and need parsing before any arithmetic.
             */
            private int orderstate;
            private String productImage;
            private String productName;
            private String price;
            private String totalamount;

            public String getOrderno() {
                return orderno;
            }

            public int getOrderstate() {
                return orderstate;
            }

            public String getProductImage() {
                return productImage;
            }

            public String getProductName() {
                return productName;
            }

            public String getPrice() {
                return price;
            }

            public String getTotalamount() {
                return totalamount;
            }
        }
    }
}
