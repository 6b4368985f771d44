/*
 * Maps the profile reply into a success flag and a list of user rows, so reading the profile means
 * indexing into the list and handling a null or empty list. Each row holds nickname, role, phone,
 * avatar address and two counts.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import java.util.List;

/**
 * 个人信息
 */
public class UserInfo {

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

            private String nickname;
            private String role;
            private String uphone;
            /**
             * headimgurl is stored as text, and nothing here checks that it is a valid address.
             */
            private String headimgurl;
            /**
             * consumeCount and expertCount are ints that default to 0, so a missing count reads
             * the same as zero.
             */
            private int consumeCount;
            private int expertCount;

            public String getNickname() {
                return nickname;
            }

            public String getRole() {
                return role;
            }

            public String getUphone() {
                return uphone;
            }

            public String getHeadimgurl() {
                return headimgurl;
            }

            public int getConsumeCount() {
                return consumeCount;
            }

            public int getExpertCount() {
                return expertCount;
            }
        }
    }
}
