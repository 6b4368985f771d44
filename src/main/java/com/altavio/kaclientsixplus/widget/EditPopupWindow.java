/*
 * Shows popup_edit as a full-width popup holding a text field. One click listener serves both the
 * cancel and the post view, so the caller tells them apart by view id. The watcher sees each edit
 * of the text.
 */
package com.altavio.kaclientsixplus.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.interf.SimTextWatcher;

/**
 * 输入框弹窗：取消(tv_cancelReview)与发表(tv_postReview)交给调用者处理，输入的内容通过watcher报告
 */
public class EditPopupWindow extends PopupWindow {

    public EditPopupWindow(Activity context, View.OnClickListener onClick, SimTextWatcher watcher) {
        super(context);
        View view = context.getLayoutInflater().inflate(R.layout.popup_edit, null);
        view.findViewById(R.id.tv_cancelReview).setOnClickListener(onClick);
        view.findViewById(R.id.tv_postReview).setOnClickListener(onClick);
        ((EditText) view.findViewById(R.id.et_reviewContent)).addTextChangedListener(watcher);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the EditText inside the popup take keyboard input.
        setFocusable(true);
        // Resizes the window for the soft keyboard so the field stays above it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
