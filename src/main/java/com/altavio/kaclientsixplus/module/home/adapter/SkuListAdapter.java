/*
 * Single-item list built on ItemCommonListAdapter; open supplies the Intent for a given row's
 * bean.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.content.Intent;

import com.altavio.kaclientsixplus.module.home.activity.SkuActivity;
import com.altavio.kaclientsixplus.module.home.bean.BeautyList;
import com.altavio.kaclientsixplus.module.item.adapter.ItemCommonListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;

import java.util.List;

/**
 * 单品列表，点击进入定制页
 */
public class SkuListAdapter extends ItemCommonListAdapter {

    public SkuListAdapter(Context context, List<BeautyList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    protected Intent open(CheckItemList.JsonResultBean.DataBean bean) {
        // Only productId is passed; SkuActivity receives no isProduct extra.
        return new Intent(mContext, SkuActivity.class).putExtra("productId", bean.getId());
    }
}
