/*
 * Lists the user's coupons: fetchData loads them from the getUserCoupon API and appends them to
 * mList, which feeds the adapter, and the title bar opens CouponCenterActivity. A local receiver
 * on app_display_update sets isUpdate when resultCode -9 arrives. The next onResume then clears
 * the list and fetches it again, so changes made on other screens appear when the user returns.
 * The receiver is registered in onCreate and removed in onDestroy.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.adapter.CouponAdapter;
import com.altavio.kaclientsixplus.module.me.bean.CouponResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 我的优惠券
 */

public class CouponActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitleBar;
    private ListView mCouponList;
    private ImageView mEmptyView;

    private List<CouponResult.JsonResultBean.DataBean> mList = new ArrayList<>();
    private CouponAdapter mAdapter;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Set by the broadcast receiver and consumed and reset in onResume. It stays set while the
     * activity is in the background, so several broadcasts still lead to one reload on return.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mTitleBar = (TextView) findViewById(R.id.tv_titleBar);
        mCouponList = (ListView) findViewById(R.id.lv_couponList);
        mAdapter = new CouponAdapter(this, mList);
        mCouponList.setAdapter(mAdapter);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);

        setClickViews(mBack, mTitleBar);
        registerBroadCastReceiver();
        fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_titleBar:
                startActivity(new Intent(this, CouponCenterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Appends rather than replaces, so a caller that wants a fresh list must clear mList first, as
     * onResume does. A failed jsonResult is mapped to null, which onNext treats like an empty
     * list.
     */
    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance().getUserCoupon("altavio",
                DefaultDeploy.getInstance().getAgentId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5
                ("appName=" + "altavio" + "userid=" + UserUtils.getUserId()))
                .map(new Func1<CouponResult, List<CouponResult.JsonResultBean.DataBean>>() {
                    @Override
                    public List<CouponResult.JsonResultBean.DataBean> call(CouponResult couponResult) {
                        return couponResult.getJsonResult().isSuccess() ?
                                couponResult.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<CouponResult.JsonResultBean
                        .DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<CouponResult.JsonResultBean
                        .DataBean>>(this) {
                    @Override
                    public void onNext(List<CouponResult.JsonResultBean.DataBean> dataBeen) {
                        // The empty view appears only when nothing at all has loaded. This method
                        // does not hide it; onResume does that before a reload.
                        if (dataBeen != null && dataBeen.size() > 0) {
                            mList.addAll(dataBeen);
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        addSubscription(subscription);
    }

    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // getInt returns 0 for a missing key, which falls to default; only -9 marks the
                // list stale, and other codes such as -8 from AskExpertActivity are ignored.
                switch (bundle.getInt("resultCode")) {
                    case -9:
                        isUpdate = true;
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver keeps listening while the activity
        // is paused, so updates made on other screens are still noticed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a -9 broadcast arrives while another screen is in front. On return the empty
        // view is hidden, the list and adapter are cleared, a new fetch starts and the flag flips
        // back to false.
        if (isUpdate) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            mList.clear();
            mAdapter.notifyDataSetChanged();
            fetchData();
            isUpdate = !isUpdate;
        }

    }
}
