package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.TabPagerAdapter;
import com.altavio.kaclientsixplus.module.home.fragment.ComboFragment;
import com.altavio.kaclientsixplus.module.home.fragment.SkuFragment;

/**
 * 超值美妆：项目组合与单品
 */
public class BeautyActivity extends BaseActivity {

    private static final String[] TITLES = {"项目组合", "单品"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);

        Fragment[] fragments = {new ComboFragment(), new SkuFragment()};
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
