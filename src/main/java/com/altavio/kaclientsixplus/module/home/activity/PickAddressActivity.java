/*
 * Lists the user's saved addresses page by page, with pull-to-refresh and a submit button that
 * opens EditAddressActivity. fetchData sends the shop id, pageIndex and user id along with an MD5
 * digest, maps a failed result to null, and appends the returned rows to mList behind the adapter.
 * A local broadcast receiver registered in onCreate sets isUpdate when it gets result code -2.
 * onResume then reloads from page 0 and clears the flag, so a change flagged while another screen
 * was open shows up on return. The receiver is unregistered in onDestroy.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.altavio.kaclientsixplus.module.home.adapter.PickAddressListAdapter;
import com.altavio.kaclientsixplus.module.me.activity.EditAddressActivity;
import com.altavio.kaclientsixplus.module.me.bean.AddressList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 选择地址页面
 */

public class PickAddressActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener {

    private ImageView mBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mAddressList;
    private PickAddressListAdapter mAdapter;
    /**
     * When true, the subscriber stops the spinner after the request; the reload in onResume leaves
     * it false.
     */
    private boolean isRefresh;
    /**
     * Next-page request flag; an empty or failed page decrements pageIndex again.
     */
    private boolean isLoadMore;
    private TextView mSubmit;
    private int pageIndex = 0;
    private ImageView mEmptyView;
    private List<AddressList.JsonResultBean.DataBean> mList = new ArrayList<>();
    /**
     * Set by the broadcast receiver and consumed once by onResume.
     */
    private boolean isUpdate = false;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_address);

        mBack = (ImageView) findViewById(R.id.iv_back);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R
                        .color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mAddressList = (ListView) findViewById(R.id.lv_addressList);
        mAddressList.setOnScrollListener(this);
        mAdapter = new PickAddressListAdapter(this, mList);
        mAddressList.setAdapter(mAdapter);

        mSubmit = (TextView) findViewById(R.id.tv_submit);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);
        setClickViews(mBack, mSubmit);

        fetchData();
        // Registered here and unregistered in onDestroy, so the receiver listens for the whole
        // life of the activity, including while another screen is on top.
        registerBroadCastReceiver();
    }

    @Override
    protected void onLoadMore() {
        // Setting isRefresh here means the spinner is also cleared after a next-page load.
        isRefresh = true;
        isLoadMore = true;
        //加载下一页
        pageIndex++;
        fetchData();
    }

    @Override
    public void onRefresh() {
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        // Page 0 restarts the sequence; the list is emptied and redrawn first, so stale rows
        // vanish before the response arrives.
        pageIndex = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;

            case R.id.tv_submit: {
                // Opens EditAddressActivity; this screen stays underneath and reloads in onResume
                // only if isUpdate was set in the meantime.
                startActivity(new Intent(this, EditAddressActivity.class));

            }
            break;

            default:
                break;
        }
    }

    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance().getAddressList("altavio",
                DefaultDeploy.getInstance().getShopId(), pageIndex, UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("appName=altavio" + "userid=" + UserUtils.getUserId()))
                .map(new Func1<AddressList,
                        List<AddressList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<AddressList.JsonResultBean.DataBean> call(AddressList
                                                                          editAddressResult) {
                        // A failure flag in the result becomes null, so it reaches onNext as an
                        // empty page rather than onError.
                        if (editAddressResult.getJsonResult().isSuccess()) {
                            return editAddressResult.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<AddressList.JsonResultBean
                        .DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<AddressList.JsonResultBean.DataBean>>
                        (this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Rolls back the page advanced by onLoadMore, so that page is retried
                            // on the next scroll.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<AddressList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Example: with pageIndex at 1 after a scroll, an empty reply returns it
                        // to 0 and only shows a toast.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                            // The empty image appears only when the list is still empty after a
                            // first load, a refresh or an onResume reload.
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 注册更新广播
     */
    private void registerBroadCastReceiver() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                                  android.content.Intent intent) {

                // Bundle.getInt returns 0 when the key is absent, which falls through to the
                // default branch and leaves isUpdate unchanged.
                switch (intent.getExtras().getInt("resultCode")) {
                    case -2: {
                        // Only -2 asks for a reload, and the reload is deferred to onResume
                        // instead of being done inside the receiver.
                        isUpdate = true;
                    }
                    break;

                    default:
                        break;
                }
            }
        };

        // Matches only broadcasts with this action sent through LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 取消广播注册
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in onCreate, so it no longer sets isUpdate for a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * 更新界面
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isUpdate) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }

            // isRefresh stays false because no swipe started this reload, so the subscriber leaves
            // the spinner alone.
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            fetchData();
            // Inside this branch isUpdate is always true, so this sets it to false and the reload
            // runs once until the next -2 broadcast.
            isUpdate = (isUpdate == true ? false : true);
        }
    }
}
