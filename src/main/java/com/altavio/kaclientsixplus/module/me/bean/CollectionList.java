/*
 * Maps the favourites reply into a success flag and a list of rows. The row class adds nothing to
 * the item bean it extends, so favourites expose exactly the item list's fields and getters.
 */
package com.altavio.kaclientsixplus.module.me.bean;

import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;

import java.util.List;

/**
 * 我的收藏
 */
public class CollectionList {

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
         * 一行：id、图片、名称、价格
         */
        public static class DataBean extends ItemsTypeBean.JsonResultBean.DataBean {
        }
    }
}
