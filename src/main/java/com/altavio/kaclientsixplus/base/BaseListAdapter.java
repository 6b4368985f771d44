/*
 * Base adapter that reads rows straight from a list the caller owns, so subclasses only write
 * getView. Items are looked up by position, and a row's id is its position.
 */
package com.altavio.kaclientsixplus.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器：第i行显示list的第i项；list由调用者持有，改动后调用notifyDataSetChanged
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    private final List<? extends T> mList;

    public BaseListAdapter(Context context, List<? extends T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position throws from List.get; ListView asks only for positions below
        // getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 可复用的行，没有时按layout新建
     */
    protected View row(View convertView, ViewGroup parent, int layout) {
        // Reusing convertView avoids inflating each row again; inflating with the parent and false
        // gets the parent's layout params without attaching the view.
        return convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
    }
}
