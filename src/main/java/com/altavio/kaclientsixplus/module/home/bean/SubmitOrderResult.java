/*
 * Result of placing an order: a numeric state plus the generated order number as a string.
 */
package com.altavio.kaclientsixplus.module.home.bean;

/**
 * 生成订单的结果
 */
public class SubmitOrderResult {

    private int state;
    private String orderno;

    public int getState() {
        return state;
    }

    public String getOrderno() {
        return orderno;
    }
}
