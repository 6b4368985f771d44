package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 购买详情
 */
public class PurchaseDetails {

}
