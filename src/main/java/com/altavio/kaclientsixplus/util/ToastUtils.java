/*
 * Shows msg as a short toast; like any Toast, it needs a thread with a Looper, normally the main
 * thread.
 */
package com.altavio.kaclientsixplus.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
