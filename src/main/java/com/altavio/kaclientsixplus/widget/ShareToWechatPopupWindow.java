/*
 * A popup of two share targets, full width and as tall as its content; both targets report to the
 * same caller listener.
 */
package com.altavio.kaclientsixplus.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.altavio.kaclientsixplus.R;

/**
 * 底部弹出：分享给微信好友或朋友圈，点击交给调用者的监听
 */
public class ShareToWechatPopupWindow extends PopupWindow {

    public ShareToWechatPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        // The final true makes the popup focusable.
        super(View.inflate(context, R.layout.popup_share_wechat, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The caller tells the friend and friends targets apart by the id of the clicked view.
        getContentView().findViewById(R.id.ll_wechat_share_to_friend).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.ll_wechat_share_to_friends).setOnClickListener(itemsOnClick);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
