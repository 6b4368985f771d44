/*
 * Hides the soft keyboard from whichever view currently has focus.
 */
package com.altavio.kaclientsixplus.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面小工具
 */
public class MyUtils {

    /**
     * 收起软键盘
     */
    public static void hidKeyBoard(Context context) {
        // Only an Activity context has a current focus, so any other context, or an activity with
        // no focused view, makes the call do nothing.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
