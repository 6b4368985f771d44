/*
 * Fixed set of fragment pages for a ViewPager, with titles for a TabLayout. show wires both: it
 * sets the adapter, keeps every page alive and lets setupWithViewPager build one tab per page from
 * getPageTitle.
 */
package com.altavio.kaclientsixplus.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.altavio.kaclientsixplus.R;

/**
 * 标签页：每页一个Fragment，标题显示在标签栏上
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fragments and titles are paired by index, so titles must be at least as long as fragments or
     * getPageTitle throws.
     */
    private final Fragment[] fragments;
    private final CharSequence[] titles;

    public TabPagerAdapter(FragmentManager manager, Fragment[] fragments, CharSequence[] titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 在root的vp_pager中分页显示，标题显示在tl_tabs上；每页只加载一次，页面不销毁
     */
    public static void show(FragmentManager manager, View root, Fragment[] fragments, CharSequence[] titles) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_pager);
        // Example: 3 fragments give a limit of 2, so from any page the other two stay loaded and
        // switching tabs rebuilds nothing.
        pager.setOffscreenPageLimit(fragments.length - 1);
        pager.setAdapter(new TabPagerAdapter(manager, fragments, titles));
        ((TabLayout) root.findViewById(R.id.tl_tabs)).setupWithViewPager(pager);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time; FragmentPagerAdapter asks only when no fragment for
        // that position is attached yet.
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
