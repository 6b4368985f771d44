/*
 * Holds five String values, partnerid, prepayid, noncestr, timesimpe and signs, used to start a
 * WeChat payment. Unlike the other beans, it has no jsonResult wrapper or success flag, and it has
 * no setters.
 */
package com.altavio.kaclientsixplus.module.order.bean;

/**
 * 微信支付参数
 */
public class OrderWechatParameter {

    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timesimpe;
    private String signs;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimesimpe() {
        return timesimpe;
    }

    public String getSigns() {
        return signs;
    }
}
