/*
 * Appointment screen with three tabs, all, in progress and done, each backed by its own fragment
 * through TabsActivity.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altavio.kaclientsixplus.base.TabsActivity;
import com.altavio.kaclientsixplus.module.home.fragment.AppointmentAllFragment;
import com.altavio.kaclientsixplus.module.home.fragment.AppointmentUndergoingFragment;
import com.altavio.kaclientsixplus.module.home.fragment.AppointmentDoneFragment;

/**
 * 我的预约：全部/进行中/已完成
 */
public class AppointmentActivity extends TabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments and titles match by index, so both arrays must keep the same order and length.
        showTabs("我的预约", new Fragment[]{new AppointmentAllFragment(), new AppointmentUndergoingFragment(), new AppointmentDoneFragment()}, new String[]{"全部", "进行中", "已完成"});
    }
}
