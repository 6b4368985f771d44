/*
 * Two-tab screen under one title showing expense history and purchase history pages, with the
 * fragment array and the label array matched by index, so tab i shows fragment i.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altavio.kaclientsixplus.base.TabsActivity;
import com.altavio.kaclientsixplus.module.me.fragment.ExpendHistoryFragment;
import com.altavio.kaclientsixplus.module.me.fragment.PurchaseHistoryFragment;

/**
 * 消费记录与购买记录
 */
public class ConsumeHistoryActivity extends TabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabs("消费记录", new Fragment[]{new ExpendHistoryFragment(), new PurchaseHistoryFragment()}, new String[]{"消费记录", "购买记录"});
    }
}
