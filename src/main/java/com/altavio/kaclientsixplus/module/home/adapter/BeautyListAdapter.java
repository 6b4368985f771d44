/*
 * Combo list built on ItemCommonListAdapter, which holds the rows; open supplies the Intent for a
 * given row's bean.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.content.Intent;

import com.altavio.kaclientsixplus.module.home.activity.PurchaseActivity;
import com.altavio.kaclientsixplus.module.home.bean.BeautyList;
import com.altavio.kaclientsixplus.module.item.adapter.ItemCommonListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;

import java.util.List;

/**
 * 项目组合列表，点击进入购买页
 */
public class BeautyListAdapter extends ItemCommonListAdapter {

    public BeautyListAdapter(Context context, List<BeautyList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    protected Intent open(CheckItemList.JsonResultBean.DataBean bean) {
        // PurchaseActivity gets the row's id under productId and isProduct false, unlike
        // RecommendListAdapter, which passes true.
        return new Intent(mContext, PurchaseActivity.class).putExtra("productId", bean.getId()).putExtra("isProduct", false);
    }
}
