/*
 * Reuses the image, title and price row of the check-item list, but drops its check mark and makes
 * each row open a page for that item; subclasses change only which page opens, by overriding open.
 */
package com.altavio.kaclientsixplus.module.item.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.item.activity.ItemDetails;
import com.altavio.kaclientsixplus.module.master.adapter.CheckItemListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;

import java.util.List;

/**
 * 项目列表：图片、名称、价格，点击进入项目详情
 */
public class ItemCommonListAdapter extends CheckItemListAdapter {

    public ItemCommonListAdapter(Context context, List<? extends CheckItemList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // The parent row includes the check icon; hiding it here turns the selectable row into a
        // plain link.
        convertView.findViewById(R.id.iv_check).setVisibility(View.GONE);
        final CheckItemList.JsonResultBean.DataBean bean = getItem(position);
        // A new listener is set on every bind because convertView is recycled, so the row must
        // capture the bean now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(open(bean));
            }
        });
        return convertView;
    }

    /**
     * 点击一行打开的页面
     */
    protected Intent open(CheckItemList.JsonResultBean.DataBean bean) {
        // Hook for subclasses; the default passes the row's id as itemId.
        return new Intent(mContext, ItemDetails.class).putExtra("itemId", bean.getId());
    }
}
