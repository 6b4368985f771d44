package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 消息详情
 */
public class MessageDetail {

}
