/*
 * Shows, in the SDK WebView, the page whose URL the caller passes as the bannerUrl extra, with a
 * back button.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.view.View;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * 轮播图详情：显示"bannerUrl"的页面
 */
public class BannerDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, so that findViewById can find wv_intro and iv_back.
        setContentView(R.layout.activity_banner_details);
        ((WebView) findViewById(R.id.wv_intro)).loadUrl(getIntent().getStringExtra("bannerUrl"));
        setClickViews(findViewById(R.id.iv_back));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
