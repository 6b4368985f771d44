/*
 * URL-encodes text as UTF-8 form data, so spaces become '+' and each non-ASCII byte becomes a %XX
 * escape. A null text throws NullPointerException from URLEncoder.
 */
package com.altavio.kaclientsixplus.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 中文转为UTF-8的URL编码
 */
public class CharsetUtils {

    public static String ChineseToString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
