/*
 * Lists the user's saved addresses with pull-to-refresh and paging, and lets the user pick one as
 * the default. fetchData loads the page held in pageIndex and appends it to mList, which the
 * adapter shares; onRefresh and onResume first clear the list and the checked row, and onLoadMore
 * advances the page. Choosing a row, by tapping it or with the choose button, calls
 * setDefaultAddress; when that succeeds it sets the setDefaultAddress flag and refetches page 0,
 * so fetchData replaces the list instead of appending. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, either marks the list for reload on resume or shows the
 * empty view.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.bean.DefaultAddress;
import com.altavio.kaclientsixplus.module.me.adapter.AddressListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.AddressList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * @desc: 地址管理
 */

public class AddressManageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView mBack;
    private TextView mSubmit;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mAddressList;
    private AddressListAdapter mAdapter;
    private ImageView mEmptyView;//数据为空
    private TextView mChoose;

    /**
     * Zero-based page index, decremented again after a failed or empty load-more so that the same
     * page is retried.
     */
    private int pageIndex = 0;
    /**
     * Shared with the adapter by reference, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private List<AddressList.JsonResultBean.DataBean> mList = new ArrayList<>();
    /**
     * Set after the server accepts a new default. It tells the next nonempty fetch result to clear
     * mList before adding, so the reloaded page 0 replaces the old rows instead of repeating them.
     */
    private boolean setDefaultAddress;
    private boolean isRefresh;
    private boolean isLoadMore;
    /**
     * Raised by a resultCode -2 broadcast and consumed in onResume.
     */
    private boolean isUpdate = false;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mChoose = (TextView) findViewById(R.id.tv_choose);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mAddressList = (ListView) findViewById(R.id.lv_addressList);
        // The activity itself is the scroll listener, so BaseActivity must implement the list's
        // scroll callback.
        mAddressList.setOnScrollListener(this);
        // The adapter receives the ListView itself as well as the shared list.
        mAdapter = new AddressListAdapter(this, mList, mAddressList);
        mAddressList.setAdapter(mAdapter);
        mSubmit = (TextView) findViewById(R.id.tv_submit);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);

        setClickViews(mBack, mChoose, mSubmit);

        fetchData();
        registerBroadCastReceiver();

        mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one address or none, a tap sends nothing. Otherwise the address id is taken
                // from the row at the list's checked position rather than from the position
                // argument.
                if (mAddressList.getCount() > 1) {
                    setDefaultAddress(mList.get(mAddressList.getCheckedItemPosition()).getId());
                }
            }
        });
    }

    /**
     * 加载更多
     */
    @Override
    protected void onLoadMore() {
        // Both flags are set so the response stops the spinner and an empty page counts as the end
        // of the list.
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // The checked row is cleared along with the data so that an old checked position is not
        // used to index the new list.
        mAddressList.clearChoices();
        fetchData();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_choose:
                // With no row checked, getCheckedItemPosition returns INVALID_POSITION; the early
                // return keeps that value from being used as an index into mList.
                if (mAddressList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    showWarningDialog("请选择一个地址");
                    return;
                }
                setDefaultAddress(mList.get(mAddressList.getCheckedItemPosition()).getId());
                break;
            case R.id.tv_submit:
                Intent intent = new Intent(this, EditAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取地址列表
     */
    private void fetchData() {
        // The MD5 signature is built only from a fixed app-name prefix and the user id; the shop
        // id and page index are sent but are not part of it.
        Subscription subscription = ApiRequest.getApiInstance()
                .getAddressList("altavio", DefaultDeploy.getInstance().getShopId(), pageIndex,
                        UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .map(new Func1<AddressList, List<AddressList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<AddressList.JsonResultBean.DataBean> call(AddressList editAddressResult) {
                        // A failed result becomes null, so it reaches onNext and is handled like
                        // an empty page.
                        return editAddressResult.getJsonResult().isSuccess() ? editAddressResult.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<AddressList.JsonResultBean.DataBean>>switchSchedulers())   //统一线程处理
                .subscribe(new RxSubscriber<List<AddressList.JsonResultBean.DataBean>>(this) {    //订阅
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Rolls back the load-more step so the next scroll retries the same
                            // page; a failure on page 2 leaves pageIndex at 1.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<AddressList.JsonResultBean.DataBean> dataBeen) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore && (dataBeen == null || dataBeen.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (dataBeen != null && dataBeen.size() > 0) {
                                // The flag is cleared only when a nonempty page arrives. If page 0
                                // comes back empty after a default is set, the old rows stay and
                                // the next nonempty result still clears them.
                                if (setDefaultAddress) {
                                    mList.clear();
                                    setDefaultAddress = false;
                                }
                                mList.addAll(dataBeen);
                                mAdapter.notifyDataSetChanged();
                            }
                            // The empty view appears only when no address at all has been loaded.
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        // Registers the subscription with BaseActivity.
        addSubscription(subscription);
    }

    /**
     * 设置默认收获地址
     */
    private void setDefaultAddress(int addressId) {
        Subscription subscription = ApiRequest.getApiInstance()
                .setDefaultAddress("altavio", addressId, UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .map(new Func1<DefaultAddress, DefaultAddress.JsonResultBean>() {
                    @Override
                    public DefaultAddress.JsonResultBean call(DefaultAddress editAddressResult) {
                        // A failed result becomes null, which onNext ignores, so the list is left
                        // as it is.
                        return editAddressResult.getJsonResult().isSuccess() ? editAddressResult.getJsonResult() : null;
                    }
                })
                .compose(RxSchedulersHelper.<DefaultAddress.JsonResultBean>switchSchedulers())   //统一线程处理
                .subscribe(new RxSubscriber<DefaultAddress.JsonResultBean>(this) {    //订阅
                    @Override
                    public void onNext(DefaultAddress.JsonResultBean dataBeen) {
                        if (dataBeen != null) {
                            showToast("设置成功");
                            // pageIndex is reset but mList is not cleared here; the flag makes
                            // fetchData clear it only once the new data arrives, so the old rows
                            // stay visible during the reload.
                            setDefaultAddress = true;
                            pageIndex = 0;
                            fetchData();
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 广播接收器
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // getInt yields 0 for a missing resultCode, which matches neither case, so such a
                // broadcast is ignored.
                int resultCode = bundle.getInt("resultCode");
                switch (resultCode) {
                    // -2 defers a full reload to onResume; -3 only shows the empty view and leaves
                    // the list data unchanged.
                    case -2:
                        isUpdate = true;
                        break;
                    case -3:
                        if (mEmptyView.getVisibility() == View.GONE) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        // 实例化过滤器，并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        // 注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUpdate) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            // isRefresh is cleared because this reload does not come from a pull and has no
            // spinner to stop.
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            mAddressList.clearChoices();
            fetchData();

            // isUpdate is always true here, so this resets it to false until the next -2
            // broadcast.
            isUpdate = !isUpdate;
        }
    }
}
