/*
 * Shows each string of a list as one tag row.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseListAdapter;

import java.util.List;

/**
 * 优惠券标签
 */
public class DiscountTagAdapter extends BaseListAdapter<String> {

    public DiscountTagAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's root view is cast to TextView, so item_discount_tag must have a TextView as
        // its root.
        convertView = row(convertView, parent, R.layout.item_discount_tag);
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
