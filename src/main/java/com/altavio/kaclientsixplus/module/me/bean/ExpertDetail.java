/*
 * Maps the reply for a single expert question: a success flag and one data object, not a list.
 * That object holds the question text, an image list with one URL per entry, and a reply thread in
 * which each entry has content, time and nickname. ReplyBean is the only class here with a
 * constructor, so reply entries can be built in code as well as read from a reply.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 专家问题详情
 */
public class ExpertDetail {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        /**
         * data is one object, unlike the list payloads of most other replies, and getData returns
         * null when nothing was stored.
         */
        private DataBean data;

        public boolean isSuccess() {
            return success;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            private String ask_content;
            private List<ImageListBean> imageList;
            /**
             * Nothing here initialises imageList or reply, so either can be null rather than
             * empty.
             */
            private List<ReplyBean> reply;

            public String getAsk_content() {
                return ask_content;
            }

            public List<ImageListBean> getImageList() {
                return imageList;
            }

            public List<ReplyBean> getReply() {
                return reply;
            }

            public static class ImageListBean {

                private String imageUrl;

                public String getImageUrl() {
                    return imageUrl;
                }
            }

            public static class ReplyBean {

                private String content;
                private String time;
                private String nickname;

                /**
                 * The arguments are stored as given, nulls included, with no checks.
                 */
                public ReplyBean(String content, String time, String nickname) {
                    this.content = content;
                    this.time = time;
                    this.nickname = nickname;
                }

                public String getContent() {
                    return content;
                }

                public String getTime() {
                    return time;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
