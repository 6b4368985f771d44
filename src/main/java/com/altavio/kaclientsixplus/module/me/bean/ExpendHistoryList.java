/*
 * Maps the spending-history reply into a success flag and a list of rows of name, money and time.
 * The purchase-history row extends this row class, so changing its fields or getters changes
 * purchase records as well.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 消费记录
 */
public class ExpendHistoryList {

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

        /**
         * 一条记录：名称、金额、时间
         */
        public static class DataBean {

            private String name;
            /**
             * Money and time are kept as received Strings; nothing here parses them as numbers or
             * dates.
             */
            private String money;
            private String time;

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
