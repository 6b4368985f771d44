/*
 * Lists the user's collected products (collection type 1) in a ListView, page by page.
 * Pull-to-refresh starts again from page 0, and onLoadMore adds the next page to the end. mList
 * backs the adapter: each response is appended to it before notifyDataSetChanged, and an
 * empty-state image replaces the list when nothing has been collected. A local broadcast with
 * resultCode -7 only marks the list as stale, and onResume then reloads it from page 0. pageIndex
 * is raised before a load-more request and lowered again when that request fails or returns
 * nothing.
 */
package com.altavio.kaclientsixplus.module.me.fragment;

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
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.adapter.CollectionListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.CollectionList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ProductCollectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as the collection type in every getMyCollection request made by this fragment.
     */
    private static final int COLLECTION_TYPE_PRODUCT = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mProductCollectionList;
    private CollectionListAdapter mCollectionListAdapter;
    private ImageView mEmptyView;
    private boolean isRefresh;
    /**
     * Marks a request that adds a page, so that a failure or an empty response can undo the
     * pageIndex increment.
     */
    private boolean isLoadMore;
    /**
     * Zero-based page number for the next request; it is reset to 0 by refresh and by onResume
     * reloads.
     */
    private int pageIndex = 0;
    /**
     * Given to the adapter at construction. The fragment changes the list in place and then calls
     * notifyDataSetChanged.
     */
    private List<CollectionList.JsonResultBean.DataBean> mList = new ArrayList<>();
    private boolean isUpdate = false;
    private BroadcastReceiver broadcastReceiver;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        registerBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_collection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources
                (android.R.color.holo_red_light, android.R.color.holo_green_light,
                        android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mProductCollectionList = (ListView) view.findViewById(R.id.lv_productCollectionList);
        mProductCollectionList.setOnScrollListener(this);
        mCollectionListAdapter = new CollectionListAdapter(getActivity(), mList, true);
        mProductCollectionList.setAdapter(mCollectionListAdapter);

        mEmptyView = (ImageView)view.findViewById(R.id.iv_emptyView);

        fetchData();
    }

    /**
     * Requests the page at the current pageIndex. An unsuccessful jsonResult is mapped to null, so
     * onNext handles it the same way as an empty page.
     */
    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getMyCollection("altavio", pageIndex, COLLECTION_TYPE_PRODUCT, UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .map(new Func1<CollectionList, List<CollectionList.JsonResultBean.DataBean>>() {
                    @Override public List<CollectionList.JsonResultBean.DataBean> call(CollectionList collectionList) {
                        return collectionList.getJsonResult().isSuccess() ? collectionList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<CollectionList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<CollectionList.JsonResultBean.DataBean>>(getActivity()) {
                    @Override public void onError(Throwable error) {
                        super.onError(error);
                        if (isRefresh)
                            mSwipeRefreshLayout.setRefreshing(false);
                        // Undoes onLoadMore's increment so that the next load-more asks for the
                        // same page again.
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override public void onNext(List<CollectionList.JsonResultBean.DataBean> list) {
                        if (isRefresh)
                            mSwipeRefreshLayout.setRefreshing(false);

                        // Example: at pageIndex 2 a load-more returns nothing, so pageIndex goes
                        // back to 1 and a fixed toast is shown; mList and the views stay as they
                        // are.
                        if ((isLoadMore && (list == null || list.size() == 0))) {
                            pageIndex -= 1;
                            showToast("没有数据了");
                        } else {
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                mCollectionListAdapter.notifyDataSetChanged();
                                mProductCollectionList.setVisibility(View.VISIBLE);
                            }

                            // The empty image appears only when nothing has built up at all, for
                            // example when the first page comes back null or empty.
                            if(mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mProductCollectionList.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    /**
     * isRefresh is also set here so that the response stops the spinner. The page number is raised
     * before the request and rolled back in the callbacks if no data comes back.
     */
    @Override protected void onLoadMore() {
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    /**
     * Clears the list and tells the adapter before sending the request, so the old rows disappear
     * at once and page 0 is loaded into an empty list.
     */
    @Override public void onRefresh() {
        if(mEmptyView.getVisibility() == View.VISIBLE)
            mEmptyView.setVisibility(View.GONE);
        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;
        mList.clear();
        mCollectionListAdapter.notifyDataSetChanged();
        fetchData();
    }

    private void registerBroadCastReceiver() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                switch (bundle.getInt("resultCode")) {
                    // Only marks the list as stale. The reload happens in onResume, once this
                    // screen is in front again.
                    case -7:
                        isUpdate = true;
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override public void onResume() {
        super.onResume();
        // Reloads from page 0 with isRefresh false, so the callbacks leave the spinner alone. The
        // same reset as onRefresh is done here, but the empty image is not hidden.
        if(isUpdate) {
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mCollectionListAdapter.notifyDataSetChanged();
            fetchData();
            isUpdate = !isUpdate;
        }
    }
}
