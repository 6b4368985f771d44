/*
 * Holds fixed WeChat app, merchant and API key strings as public static constants for other
 * classes.
 */
package com.altavio.kaclientsixplus;

/**
 * 通用的硬编码常量
 */

public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String API_KEY = "YOUR_API_KEY";
}
