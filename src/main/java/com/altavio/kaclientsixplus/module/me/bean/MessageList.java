/*
 * Maps the message-list reply into a success flag and a list of rows of title, content and
 * creation time, all Strings. The time field is named createtime here, so its getter is
 * getCreatetime rather than getTime as in the other row classes.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 我的消息
 */
public class MessageList {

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

            private String title;
            private String content;
            /**
             * createtime is stored as received; nothing here parses or formats it.
             */
            private String createtime;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }
        }
    }
}
