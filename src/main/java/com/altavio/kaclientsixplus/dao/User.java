/*
 * Plain entity with a phone number, three integer ids and an address, read and written through
 * UserDao. The single constructor sets all five fields, and each field can later be changed with
 * its setter. There is no no-argument constructor, so every instance is built with all five
 * values.
 */
package com.altavio.kaclientsixplus.dao;

/**
 * Entity mapped to table "USER".
 */
public class User {

    private String phoneNum;
    /**
     * The ids are int, so an id can never be null; an unset id reads as 0.
     */
    private int userId;
    private int agentId;
    private int shopId;
    private String address;

    public User(String phoneNum, int userId, int agentId, int shopId, String address) {
        this.phoneNum = phoneNum;
        this.userId = userId;
        this.agentId = agentId;
        this.shopId = shopId;
        this.address = address;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
