/*
 * Shows four child pages as tabs over one layout, with fresh page instances built each time the
 * view is created.
 */
package com.altavio.kaclientsixplus.module.item.fragment;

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
 * 项目：按分类分页
 */
public class ItemsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragments and titles are parallel arrays: titles[i] labels fragments[i], so adding a
        // page needs an entry in both at the same index.
        Fragment[] fragments = {new FaceFragment(), new BodyFragment(), new ComboFragment(), new AdditionFragment()};
        CharSequence[] titles = {getString(R.string.items_face), getString(R.string.items_body),
                getString(R.string.items_combo), getString(R.string.items_addition)};
        // The child fragment manager is used because the pages live inside this fragment, so they
        // are tied to its lifecycle.
        TabPagerAdapter.show(getChildFragmentManager(), view, fragments, titles);
    }
}
