/*
 * Shows a paged, pull-to-refresh list of the user's shop orders, requested from getShopOrderList
 * with status 0. fetchData requests the page in pageIndex and maps a successful ShopOrder response
 * to its data list, or to null otherwise. The subscriber appends results to mList, refreshes the
 * adapter and uses isRefresh and isLoadMore to stop the spinner or undo a page step. onRefresh,
 * onLoadMore and onResume set those fields before each fetchData call. A local broadcast only sets
 * isUpdate, and the rebuild happens at the next onResume.
 */
package com.altavio.kaclientsixplus.module.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.order.adapter.ShopOrderListAdapter;
import com.altavio.kaclientsixplus.module.order.bean.ShopOrder;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 描述：进行中-我的订单列表页面的Fragment
 */

public class MyOrderUndergoingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both constants are 0: this one goes in as the type argument and STATUS_UNDERGOING as the
     * status argument of getShopOrderList.
     */
    private static final int TYPE_MY_ORDER = 0;
    private static final int STATUS_UNDERGOING = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mOrderList;
    private ShopOrderListAdapter mShopOrderListAdapter;
    /**
     * Zero-based page that fetchData sends; onLoadMore increments it beforehand, and the
     * subscriber decrements it when a load-more errors or is empty, so the same page is asked for
     * on the next attempt.
     */
    private int pageIndex = 0;
    private List<ShopOrder.JsonResultBean.DataBean> mList = new ArrayList<ShopOrder.JsonResultBean.DataBean>();
    /**
     * Raised by the broadcast receiver, then consumed and cleared by onResume.
     */
    private boolean isUpdate = false;
    /**
     * Read by the subscriber when each response lands: isLoadMore picks the rollback and toast
     * path, and isRefresh picks stopping the swipe spinner.
     */
    private boolean isLoadMore;
    private boolean isRefresh;
    private ImageView mEmptyView;
    private BroadcastReceiver broadcastReceiver;


    @Override
    public void onAttach(Context context) {
        // Registering at attach time means a broadcast received while the tab is hidden is
        // remembered and acted on at the next onResume.
        super.onAttach(context);
        registerBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order_undergoing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mOrderList = (ListView) view.findViewById(R.id.lv_shopOrderList);
        // ListView only accepts an AbsListView.OnScrollListener and this class declares only
        // OnRefreshListener, so the scroll listener comes from BaseFragment, whose onLoadMore hook
        // is overridden below.
        mOrderList.setOnScrollListener(this);

        // The adapter is built over mList, and rows change here only through mList changes
        // followed by notifyDataSetChanged.
        mShopOrderListAdapter = new ShopOrderListAdapter(getActivity(), mList);
        mOrderList.setAdapter(mShopOrderListAdapter);

        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);
        // The initial request is page 0 with both flags false, so its result only appends rows or
        // reveals the empty image.
        fetchData();
    }

    /**
     * Fetches page pageIndex for the shop and user, with EncryptUtils.encryptByMD5 of
     * "appName=demoappuserid=" plus the user id as the last argument. When the response's success
     * flag is false the map step yields null, which onNext handles as an empty page. The
     * Subscription is given to the host activity, which must be a BaseActivity or the cast throws.
     */
    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getShopOrderList("demoapp", DefaultDeploy.getInstance().getShopId(), pageIndex, TYPE_MY_ORDER, STATUS_UNDERGOING, UserUtils.getUserId()
                        , EncryptUtils.encryptByMD5("appName=demoappuserid=" + UserUtils.getUserId()))
                .map(new Func1<ShopOrder, List<ShopOrder.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ShopOrder.JsonResultBean.DataBean> call(ShopOrder shopOrder) {
                        if (shopOrder.getJsonResult().isSuccess()) {
                            return shopOrder.getJsonResult().getData();
                        }
                        return null;
                    }
                }).compose(RxSchedulersHelper.switchSchedulers())
                .subscribe(new RxSubscriber<List<ShopOrder.JsonResultBean.DataBean>>(getActivity()) {
                    // An error leaves mList as it was; during a load-more the page is stepped
                    // back, e.g. 4 to 3, so page 4 is requested again on the next load-more.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<ShopOrder.JsonResultBean.DataBean> data) {

                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A load-more with null or zero rows undoes the page increment and shows a
                        // toast; the empty image is not touched since earlier rows remain.
                        if (isLoadMore && (data == null || data.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            // In every other case rows are appended, and the empty image shows
                            // only if the list is still empty, e.g. a first load whose response
                            // mapped to null.
                            if (null != data && data.size() > 0) {
                                mList.addAll(data);
                                mShopOrderListAdapter.notifyDataSetChanged();
                            }
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    /**
     * Also sets isRefresh, so the response stops the swipe spinner like a pull-to-refresh;
     * pageIndex is raised before fetchData reads it, e.g. 2 to 3.
     */
    @Override
    protected void onLoadMore() {
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from page 0: the empty image is hidden and mList emptied right away, so
        // the list is blank until the first page returns.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;//下拉刷新 将数据重置为0
        mList.clear();
        mShopOrderListAdapter.notifyDataSetChanged();
        fetchData();
    }

    /**
     * Watches the local action "app_display_update" and sets isUpdate only for resultCode -1, 0 or
     * 1; any other value does nothing.
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getInt returns 0 when resultCode is absent, so such a broadcast falls into case
                // 0 and still sets isUpdate.
                switch (intent.getExtras().getInt("resultCode")) {
                    case -1:
                    case 0:
                    case 1:
                        isUpdate = true;
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onAttach, keeping the receiver active while the view is
        // torn down and rebuilt.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新加载
        if (isUpdate) {
            // After an accepted broadcast, the list is rebuilt from page 0; isRefresh is false
            // since no swipe spinner was started.
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mShopOrderListAdapter.notifyDataSetChanged();
            fetchData();
            // Flips isUpdate back to false so the next resume skips reloading unless a new
            // accepted broadcast arrives first.
            isUpdate = !isUpdate;
        }
    }

}
