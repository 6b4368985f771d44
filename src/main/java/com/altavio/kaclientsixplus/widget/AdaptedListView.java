/*
 * Makes the list measure every row, so its height is the sum of its rows instead of being cut to
 * the parent's limit.
 */
package com.altavio.kaclientsixplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开的列表，放在可滚动的页面里时显示全部行
 */
public class AdaptedListView extends ListView {

    public AdaptedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, and AT_MOST with it lets
        // ListView add up all the row heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
