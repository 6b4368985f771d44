package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.TabPagerAdapter;
import com.altavio.kaclientsixplus.module.home.fragment.AppointmentAllFragment;
import com.altavio.kaclientsixplus.module.home.fragment.AppointmentDoneFragment;
import com.altavio.kaclientsixplus.module.home.fragment.AppointmentUndergoingFragment;

/**
 * 我的预约：全部/进行中/已完成
 */
public class AppointmentActivity extends BaseActivity {

    private static final String[] TITLES = {"全部", "进行中", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        Fragment[] fragments = {new AppointmentAllFragment(), new AppointmentUndergoingFragment(), new AppointmentDoneFragment()};
        ViewPager pager = (ViewPager) findViewById(R.id.vp_pager);
        // 每页的列表只加载一次，页面不销毁
        pager.setOffscreenPageLimit(fragments.length - 1);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, TITLES));
        ((TabLayout) findViewById(R.id.tl_tabs)).setupWithViewPager(pager);
        setClickViews(findViewById(R.id.iv_back));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
