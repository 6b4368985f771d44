package com.altavio.kaclientsixplus.module.item.bean;

/**
 * 项目分类
 */
public class ItemsFragmentBean {

}
