package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;

import java.util.List;

/**
 * 优惠券标签
 */
public class DiscountTagAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public DiscountTagAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discount_tag, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
