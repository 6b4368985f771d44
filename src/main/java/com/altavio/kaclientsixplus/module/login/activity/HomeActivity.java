/*
 * Main screen with a bottom TabLayout in which each tab owns one fragment; a fragment is added on
 * first show and hidden rather than removed afterwards, so pages keep their state while switching.
 * A tab flagged as needing login sends a logged-out user to the login screen, keeps the old tab
 * selected and remembers the wanted tab in mPending; onResume then shows that tab once the user is
 * logged in.
 */
package com.altavio.kaclientsixplus.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.module.home.fragment.HomeFragment;
import com.altavio.kaclientsixplus.module.item.fragment.ItemsFragment;
import com.altavio.kaclientsixplus.module.master.fragment.MasterFragment;
import com.altavio.kaclientsixplus.module.me.fragment.MeFragment;
import com.altavio.kaclientsixplus.module.order.fragment.OrderFragment;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页，底部每个模块一个标签
 */
public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout mTabs;
    /**
     * mFragments, mNeedLogin and the tab strip are filled together by addTab, so index i means the
     * same tab in all three.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * 读取用户id的标签，未登录时先去登录
     */
    private final List<Boolean> mNeedLogin = new ArrayList<>();
    private int mCurrent = -1;
    /**
     * 等待登录的标签
     */
    private int mPending = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mTabs = (TabLayout) findViewById(R.id.tl_bottom);
        mTabs.addOnTabSelectedListener(this);
        addTab("首页", new HomeFragment(), false);
        addTab("项目", new ItemsFragment(), false);
        addTab("大神", new MasterFragment(), true);
        addTab("订单", new OrderFragment(), true);
        addTab("我的", new MeFragment(), true);
        // 未登录时不显示需要登录的标签
        for (int i = 0; i < mFragments.size(); i++) {
            // With the tabs as added, index 0 needs no login, so the loop shows the first tab and
            // stops there whatever the login state.
            if (!mNeedLogin.get(i) || UserUtils.isLoggedIn()) {
                showTab(i);
                break;
            }
        }
    }

    private void addTab(String title, Fragment fragment, boolean needLogin) {
        mFragments.add(fragment);
        mNeedLogin.add(needLogin);
        // Passing false keeps the tab unselected, so no selection callback fires while the lists
        // are still being filled.
        mTabs.addTab(mTabs.newTab().setText(title), false);
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            transaction.hide(mFragments.get(mCurrent));
        }
        Fragment fragment = mFragments.get(position);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
        // mCurrent is set before select() because selecting fires onTabSelected, which then sees
        // the same position and returns instead of running a second transaction.
        mCurrent = position;
        mTabs.getTabAt(position).select();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录回来后显示刚才选中的标签
        int pending = mPending;
        mPending = -1;
        if (pending >= 0 && UserUtils.isLoggedIn()) {
            showTab(pending);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position == mCurrent) {
            return;
        }
        if (mNeedLogin.get(position) && !UserUtils.isLoggedIn()) {
            mPending = position;
            startActivity(new Intent(this, LoginActivity.class).putExtra("isFromStart", false));
            if (mCurrent >= 0) {
                // Putting the old tab back fires onTabSelected with mCurrent, which returns at
                // once, so the strip matches the page that is really visible.
                mTabs.getTabAt(mCurrent).select();
            }
            return;
        }
        showTab(position);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
