/*
 * Lazily creates one shared instance that reads and writes the default shop id, agent id, phone,
 * name and address. These values live in static fields, so a setter call replaces what every later
 * getter returns, and the instance itself holds no state.
 */
package com.altavio.kaclientsixplus.api;

/**
 * The default shop settings
 */

public class DefaultDeploy {

    private static volatile DefaultDeploy instance;

    private DefaultDeploy() {
    }

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two racing threads from each constructing one, and volatile makes the reference
     * visible to all threads.
     */
    public static DefaultDeploy getInstance() {
        if (instance == null) {
            synchronized (DefaultDeploy.class) {
                if (instance == null) {
                    instance = new DefaultDeploy();
                }
            }
        }
        return instance;
    }

    /**
     * 默认门店id
     */
    private static int shopId = 13622;

    /**
     * 门店所属的代理id
     */
    private static int agentId = 608;

    /**
     * 默认门店的信息
     */
    private static String shopTel = "13800000000";
    private static String shopName = "示例门店";
    private static String shopAddress = "示例省示例市示例区示例路1号";

    public int getShopId() {
        return shopId;
    }

    /**
     * Overwrites the shared static default, which replaces the starting id for all later getShopId
     * callers.
     */
    public void setShopId(int shopId) {
        DefaultDeploy.shopId = shopId;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        DefaultDeploy.agentId = agentId;
    }

    public String getShopTel() {
        return shopTel;
    }

    public void setShopTel(String shopTel) {
        DefaultDeploy.shopTel = shopTel;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        DefaultDeploy.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        DefaultDeploy.shopAddress = shopAddress;
    }
}
