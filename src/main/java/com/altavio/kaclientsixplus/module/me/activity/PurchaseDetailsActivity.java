/*
 * Shows the purchase details layout only; no data is loaded or bound in this activity.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.os.Bundle;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;

/**
 * 描述：购物列表详细信息
 */
public class PurchaseDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
    }
}
