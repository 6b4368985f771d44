/*
 * Shows a paged, pull-to-refresh list of masters for the configured shop and user, loaded through
 * fetchData. fetchData requests the page held in pageIndex, signs the request with an MD5 of the
 * query values, and appends the results to masterList, which the adapter displays directly.
 * onRefresh and onResume reset to page 0 and clear the list before fetching, while onLoadMore
 * moves to the next page and appends to it. A local broadcast receiver registered in onAttach only
 * sets isUpdate, so the reload waits for the next onResume; the receiver is unregistered in
 * onDestroy.
 */
package com.altavio.kaclientsixplus.module.master.fragment;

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
import com.altavio.kaclientsixplus.module.master.adapter.MasterListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.MasterList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * @desc: 大神列表
 */

public class MasterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mMasterList;
    /**
     * Zero-based page to request. It is moved back by one when a load-more page fails or comes
     * back empty, so the same page is asked for again next time.
     */
    private int pageIndex = 0;
    private MasterListAdapter adapter;
    /**
     * Backing list shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MasterList.JsonResultBean.DataBean> masterList = new ArrayList<>();
    private ImageView mEmptyView;//数据为空
    /**
     * Set by the broadcast receiver when resultCode 0 arrives; onResume consumes it by reloading
     * and resetting it to false.
     */
    private boolean isUpdate;
    /**
     * isRefresh decides whether a response stops the refresh spinner; isLoadMore decides whether
     * an empty or failed response rolls pageIndex back.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here, before any view exists, means an update broadcast that arrives while
        // the list is not shown is still recorded in isUpdate.
        registerBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mMasterList = (ListView) view.findViewById(R.id.lv_masterList);
        // The fragment itself is passed as the scroll listener, so its base class must implement
        // the list's scroll callback.
        mMasterList.setOnScrollListener(this);
        adapter = new MasterListAdapter(getActivity(), masterList, false);
        mMasterList.setAdapter(adapter);
        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);

        // The first load starts as soon as the views exist, with pageIndex 0 and an empty list.
        fetchData();
    }

    /**
     * 获取技师列表
     */
    private void fetchData() {
        // The signature is the MD5 of the sent values joined without separators; for page 2, shop
        // 5 and user 7 the input is currentPage=2shopid=5userid=7, so the field order in the
        // string matters.
        Subscription subscription = ApiRequest.getApiInstance().getMasterList(DefaultDeploy.getInstance().getShopId(),
                pageIndex, UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("currentPage=" + pageIndex + "shopid=" + DefaultDeploy.getInstance().getShopId() + "userid=" + UserUtils.getUserId()))
                .map(new Func1<MasterList, List<MasterList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<MasterList.JsonResultBean.DataBean> call(MasterList masterList) {
                        // An unsuccessful result becomes null rather than an error, so it reaches
                        // onNext and is handled like an empty page.
                        return masterList.getJsonResult().isSuccess() ? masterList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<MasterList.JsonResultBean.DataBean>>switchSchedulers())   //统一线程处理
                .subscribe(new RxSubscriber<List<MasterList.JsonResultBean.DataBean>>(getActivity()) {    //订阅
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Undoes the increment from onLoadMore so the next scroll retries the
                            // page that failed; failing on page 3 leaves pageIndex at 2.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<MasterList.JsonResultBean.DataBean> dataBeen) {
                        if (isRefresh){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // An empty follow-up page marks the end of the list: pageIndex goes back,
                        // say from 4 to 3, and the rows already shown are left untouched.
                        if (isLoadMore && (dataBeen == null || dataBeen.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (dataBeen != null && dataBeen.size() > 0) {
                                masterList.addAll(dataBeen);
                                adapter.notifyDataSetChanged();
                            }
                            // The empty view appears only when nothing at all has been loaded,
                            // such as after an empty or unsuccessful first page.
                            if (masterList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    /**
     * 加载更多
     */
    @Override
    protected void onLoadMore() {
        // Both flags are set so the response stops the spinner and an empty page is treated as the
        // end of the list.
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
        // The list is cleared before the request because fetchData only ever appends to what is
        // already there.
        masterList.clear();
        adapter.notifyDataSetChanged();
        fetchData();
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Bundle.getInt returns 0 for a missing key, so a broadcast without resultCode
                // also marks the list for reload.
                int resultCode = bundle.getInt("resultCode");
                switch (resultCode) {
                    case 0:
                        isUpdate = true;
                        break;
                }
            }
        };
        // 实例化过滤器，并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        // 注册广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUpdate) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            // isRefresh is cleared because this reload does not come from a pull, so there is no
            // spinner to stop.
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            masterList.clear();
            adapter.notifyDataSetChanged();
            fetchData();
            // isUpdate is always true at this point, so this sets it back to false until the next
            // broadcast.
            isUpdate = !isUpdate;
        }
    }
}
