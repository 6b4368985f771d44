package com.altavio.kaclientsixplus.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 标签页：每页一个Fragment，标题显示在标签栏上
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;
    private final CharSequence[] titles;

    public TabPagerAdapter(FragmentManager manager, Fragment[] fragments, CharSequence[] titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
