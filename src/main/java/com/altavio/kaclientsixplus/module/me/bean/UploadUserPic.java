/*
 * Reply to an avatar upload: a success flag, a message and a data String, where data is the only
 * addition over the other flag-and-message replies. When nothing was stored, data is null and
 * success is false.
 */
package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 上传头像的结果：成功时data是新头像的路径
 */
public class UploadUserPic {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public static class JsonResultBean {

        private boolean success;
        private String msg;
        private String data;

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }

        public String getData() {
            return data;
        }
    }
}
