/*
 * One pager page per brand: each page is a ProductTabFragment for that brand's id, titled with the
 * brand's name.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.altavio.kaclientsixplus.module.home.bean.ProductTab;
import com.altavio.kaclientsixplus.module.home.fragment.ProductTabFragment;

import java.util.List;

/**
 * 产品：每个品牌一页
 */
public class ProductTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; call notifyDataSetChanged after changing it.
     */
    private List<ProductTab.JsonResultBean.DataBean> mList;

    public ProductTabPagerAdapter(FragmentManager manager, List<ProductTab.JsonResultBean.DataBean> list) {
        super(manager);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // As a state adapter, this returns a new fragment on each call, because off-screen pages
        // are destroyed and only their saved state is kept.
        return ProductTabFragment.newInstance(mList.get(position).getId());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }
}
