/*
 * An EditText subclass with no added behavior; its only constructor is the one used when the view
 * is inflated from a layout.
 */
package com.altavio.kaclientsixplus.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评论输入框
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
