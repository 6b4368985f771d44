/*
 * Maps the reply listing the user's expert questions into a success flag and a list of rows of id,
 * title and time.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 我的专家提问
 */
public class ExpertService {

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
             * id is an int that defaults to 0 when never set, so a missing id reads the same as an
             * id of 0.
             */
            private int id;
            private String title;
            /**
             * time is kept as received text, with no date parsing.
             */
            private String time;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
