/*
 * Flat Gson model with three strings and no jsonResult wrapper; absent keys leave fields null.
 */
package com.altavio.kaclientsixplus.module.home.bean;

/**
 * 门店详情中用户的默认收货信息
 */
public class ShopDetails {

    private String useraddress;
    private String username;
    private String userphone;

    public String getUseraddress() {
        return useraddress;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphone() {
        return userphone;
    }
}
