/*
 * Validates input text against phone-number and email patterns, and detects emoji.
 */
package com.altavio.kaclientsixplus.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class RegexMatches {

    /**
     * Requires eleven digits starting with 1, with a second digit from 3 to 9; 13812345678
     * matches, but 12812345678 does not.
     */
    private static final Pattern TELEPHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isTelephone(String text) {
        return TELEPHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text).matches();
    }

    /**
     * 含有表情符号：辅助平面字符，或杂项符号与装饰符号
     */
    public static boolean hasEmoji(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate, high or low, returns true, so every character outside the Basic
            // Multilingual Plane counts as an emoji.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
