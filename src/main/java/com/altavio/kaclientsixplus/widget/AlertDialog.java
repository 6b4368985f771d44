/*
 * Builds a title-less Dialog from view_alert_dialog and fills its message and buttons through
 * chained calls. builder() must run first, because setMsg, both button setters and show all use
 * the views and the Dialog it creates. Each button setter wraps the caller's listener, so a click
 * dismisses the dialog before that listener runs.
 */
package com.altavio.kaclientsixplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;

/**
 * 提示对话框：一条消息，一个或两个按钮。按钮先关闭对话框，再执行其监听
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView mMsg;
    private TextView mNegative;
    private TextView mPositive;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates a fresh view and Dialog on every call, so calling it again drops whatever the
     * earlier call set up.
     */
    public AlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        mMsg = (TextView) view.findViewById(R.id.tv_msg);
        mNegative = (TextView) view.findViewById(R.id.btn_neg);
        mPositive = (TextView) view.findViewById(R.id.btn_pos);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(mNegative, text, listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(mPositive, text, listener);
    }

    /**
     * Both button setters share this; the listener is final because the anonymous click handler
     * captures it.
     */
    private AlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
