/*
 * Shows six child fragments as tabs: three order lists and three spending lists, each split into
 * all, in progress and done. onCreateView only inflates the tab layout, and onViewCreated fills it
 * once the view exists.
 */
package com.altavio.kaclientsixplus.module.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.base.TabPagerAdapter;

/**
 * 订单：我的订单与我的消费，各分全部/进行中/已完成
 */
public class OrderFragment extends BaseFragment {

    /**
     * Each title must sit at the same index as its fragment in onViewCreated, and both arrays need
     * six entries for the tabs to line up.
     */
    private static final String[] TITLES = {"订单·全部", "订单·进行中", "订单·已完成", "消费·全部", "消费·进行中", "消费·已完成"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // New fragment instances are created every time this fragment's view is created.
        Fragment[] fragments = {new MyOrderAllFragment(), new MyOrderUndergoingFragment(), new MyOrderDoneFragment(),
                new MyPurchaseAllFragment(), new MyPurchaseUndergoingFragment(), new MyPurchaseDoneFragment()};
        // getChildFragmentManager scopes the tab fragments to this fragment rather than to its
        // activity.
        TabPagerAdapter.show(getChildFragmentManager(), view, fragments, TITLES);
    }
}
