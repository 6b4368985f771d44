package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
        TabPagerAdapter.show(getSupportFragmentManager(), getWindow().getDecorView(), fragments, TITLES);
        setClickViews(findViewById(R.id.iv_back));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
