/*
 * Gson model of the beauty list. Its DataBean adds nothing to ItemsTypeBean's, so the combo and
 * single-item adapters share one row type.
 */
package com.altavio.kaclientsixplus.module.home.bean;

import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;

import java.util.List;

/**
 * 美妆：项目组合与单品
 */
public class BeautyList {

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
