package com.altavio.kaclientsixplus.module.item.bean;

/**
 * 热门搜索
 */
public class ItemsHotSearchBean {

}
