/*
 * Read-only holder for one shop's numeric state, name and address, exposed through getters only
 * with no setters.
 */
package com.altavio.kaclientsixplus.module.home.bean;

/**
 * 门店状态、名称与地址
 */
public class ShopInfo {

    private int state;
    private String name;
    private String address;

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
