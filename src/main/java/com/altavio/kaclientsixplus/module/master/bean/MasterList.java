/*
 * Plain data holder for a master-list response: an envelope with a message and a success flag,
 * paging extras, and the list of master records that MasterListAdapter shows. There are only
 * getters and setters with no checks, so any field left unset stays null, false or zero.
 */
package com.altavio.kaclientsixplus.module.master.bean;

import java.util.List;

public class MasterList {

    private JsonResultBean jsonResult;

    public JsonResultBean getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(JsonResultBean jsonResult) {
        this.jsonResult = jsonResult;
    }

    /**
     * Wraps the payload: success is the flag callers check, extra holds paging numbers, and data
     * holds the rows.
     */
    public static class JsonResultBean {

        private String msg;
        private boolean success;
        private ExtraBean extra;
        private List<DataBean> data;

        public ExtraBean getExtra() {
            return extra;
        }

        public void setExtra(ExtraBean extra) {
            this.extra = extra;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Paging and shop details, kept as ints; totalpage and currentPage describe where the
         * returned rows sit among all pages.
         */
        public static class ExtraBean {

            private int shopid;
            private int jintou;
            private int totalpage;
            private int currentPage;
            private int state;

            public int getShopid() {
                return shopid;
            }

            public void setShopid(int shopid) {
                this.shopid = shopid;
            }

            public int getCurrentPage() {
                return currentPage;
            }

            public void setCurrentPage(int currentPage) {
                this.currentPage = currentPage;
            }

            public int getJintou() {
                return jintou;
            }

            public void setJintou(int jintou) {
                this.jintou = jintou;
            }

            public int getTotalpage() {
                return totalpage;
            }

            public void setTotalpage(int totalpage) {
                this.totalpage = totalpage;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }

        /**
         * One master row. Numbers such as id, thumbup and servicetimes are kept as strings. The
         * adapter parses id and thumbup with Integer.parseInt, so those two must hold decimal
         * integers, and it shows servicetimes as text.
         */
        public static class DataBean {

            private String emp_name;
            private String servicetimes;
            private String label;
            /**
             * Passed to OrderActivity as masterId or returned as id, and parsed to an int for a
             * thumb-up request.
             */
            private String id;
            private String emp_userimage;
            /**
             * Initial text of the thumb-up checkbox, which the adapter then raises or lowers by
             * one as the box is toggled.
             */
            private String thumbup;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getThumbup() {
                return thumbup;
            }

            public void setThumbup(String thumbup) {
                this.thumbup = thumbup;
            }

            public String getEmp_name() {
                return emp_name;
            }

            public void setEmp_name(String emp_name) {
                this.emp_name = emp_name;
            }

            public String getEmp_userimage() {
                return emp_userimage;
            }

            public void setEmp_userimage(String emp_userimage) {
                this.emp_userimage = emp_userimage;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getServicetimes() {
                return servicetimes;
            }

            public void setServicetimes(String servicetimes) {
                this.servicetimes = servicetimes;
            }
        }
    }
}
