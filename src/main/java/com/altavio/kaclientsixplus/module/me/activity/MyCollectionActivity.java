/*
 * Two-tab collection screen: product and item collection pages are paired with their labels by
 * array index and shown under one title through showTabs.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altavio.kaclientsixplus.base.TabsActivity;
import com.altavio.kaclientsixplus.module.me.fragment.ProductCollectionFragment;
import com.altavio.kaclientsixplus.module.me.fragment.ItemCollectionFragment;

/**
 * 我的收藏：产品与项目
 */
public class MyCollectionActivity extends TabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabs("我的收藏", new Fragment[]{new ProductCollectionFragment(), new ItemCollectionFragment()}, new String[]{"产品", "项目"});
    }
}
