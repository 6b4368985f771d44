/*
 * Shows a one-button message dialog built with the app's AlertDialog. The int overload resolves a
 * string resource and delegates to the String version.
 */
package com.altavio.kaclientsixplus.util;

import android.content.Context;
import android.view.View;

import com.altavio.kaclientsixplus.widget.AlertDialog;

/**
 * 警告Dialog
 */
public class WarningDialog {

    public static void showDialog(Context context, String txt) {
        new AlertDialog(context)
                .builder()
                .setMsg(txt)
                .setNegativeButton("我知道了", new View.OnClickListener() {
                    // The button's click handler does nothing itself.
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    public static void showDialog(Context context, int txtRes) {
        showDialog(context, context.getResources().getString(txtRes));
    }
}
