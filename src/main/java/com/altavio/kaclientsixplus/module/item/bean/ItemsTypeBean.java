/*
 * Response for the items of a category or of a search: a success flag and a list whose rows reuse
 * the check-item row type.
 */
package com.altavio.kaclientsixplus.module.item.bean;

import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;

import java.util.List;

/**
 * 分类下的项目或搜索结果
 */
public class ItemsTypeBean {

    /**
     * Because each row extends the check-item row, the list fits the adapters typed against that
     * row without copying.
     */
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
         * 一行：id、图片、名称、价格，与施工项目的行相同
         */
        public static class DataBean extends CheckItemList.JsonResultBean.DataBean {
        }
    }
}
