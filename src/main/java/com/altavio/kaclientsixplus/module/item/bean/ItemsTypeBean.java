package com.altavio.kaclientsixplus.module.item.bean;

import java.util.List;

/**
 * 分类下的项目或搜索结果
 */
public class ItemsTypeBean {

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
            private String webmess_productimage;
            private String webmess_d_title;
            private String webmess_d_price;

            public String getId() {
                return id;
            }

            public String getWebmess_productimage() {
                return webmess_productimage;
            }

            public String getWebmess_d_title() {
                return webmess_d_title;
            }

            public String getWebmess_d_price() {
                return webmess_d_price;
            }
        }
    }
}
