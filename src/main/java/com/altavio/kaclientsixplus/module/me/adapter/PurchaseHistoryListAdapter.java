/*
 * Reuses the spending-history list adapter unchanged for purchase records, adding no behavior and
 * passing the context and rows straight to the parent.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;

import com.altavio.kaclientsixplus.module.me.bean.PurchaseHistoryList;

import java.util.List;

/**
 * 购买记录：名称、金额、时间
 */
public class PurchaseHistoryListAdapter extends ExpendHistoryListAdapter {

    public PurchaseHistoryListAdapter(Context context, List<PurchaseHistoryList.JsonResultBean.DataBean> list) {
        super(context, list);
    }
}
