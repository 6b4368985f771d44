/*
 * Two-tab screen: combo fragment first, single-item fragment second, with titles matched by index
 * through showTabs.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altavio.kaclientsixplus.base.TabsActivity;
import com.altavio.kaclientsixplus.module.home.fragment.ComboFragment;
import com.altavio.kaclientsixplus.module.home.fragment.SkuFragment;

/**
 * 超值美妆：项目组合与单品
 */
public class BeautyActivity extends TabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabs("超值美妆", new Fragment[]{new ComboFragment(), new SkuFragment()}, new String[]{"项目组合", "单品"});
    }
}
