package com.altavio.kaclientsixplus.module.master.bean;

/**
 * 点赞结果
 */
public class ThumbUpResult {

}
