/*
 * Shop rows reuse item_check_item_list with the image hidden; each row shows the shop's name in
 * the title view and its phone in the price view.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.ShopList;

import java.util.List;

/**
 * 门店列表：单选，选中的一行显示勾选
 */
public class ShopListAdapter extends BaseListAdapter<ShopList.JsonResultBean.DataBean> {

    public ShopListAdapter(Context context, List<ShopList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_item_list, parent, false);
            // The image is hidden only when the row is inflated; recycled rows come from this
            // adapter and so stay hidden.
            convertView.findViewById(R.id.iv_image).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).getName());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(getItem(position).getPhone());
        return convertView;
    }
}
