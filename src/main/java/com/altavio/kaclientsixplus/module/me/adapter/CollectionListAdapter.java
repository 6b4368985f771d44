/*
 * Collection list that keeps the item row and click of ItemCommonListAdapter, but makes a click
 * open the purchase page instead of item details.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.content.Intent;

import com.altavio.kaclientsixplus.module.home.activity.PurchaseActivity;
import com.altavio.kaclientsixplus.module.item.adapter.ItemCommonListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;
import com.altavio.kaclientsixplus.module.me.bean.CollectionList;

import java.util.List;

/**
 * 我的收藏：点击进入购买页
 */
public class CollectionListAdapter extends ItemCommonListAdapter {

    /**
     * Fixed per adapter, so every row goes to the purchase page flagged alike, as product or as
     * item.
     */
    private boolean isProduct;

    public CollectionListAdapter(Context context, List<CollectionList.JsonResultBean.DataBean> list, boolean isProduct) {
        super(context, list);
        this.isProduct = isProduct;
    }

    @Override
    protected Intent open(CheckItemList.JsonResultBean.DataBean bean) {
        return new Intent(mContext, PurchaseActivity.class).putExtra("productId", bean.getId()).putExtra("isProduct", isProduct);
    }
}
