/*
 * Lists the user's collected items page by page, with pull-to-refresh, load-more, and a reload
 * when a local broadcast reports a change. fetchData requests the page in pageIndex, maps a failed
 * result to null and appends any rows to the backing list shared with the adapter. onRefresh
 * resets to page 0 and clears the list. onLoadMore moves to the next page and rolls the index back
 * if that page fails or comes back empty. The receiver registered in onAttach only marks the data
 * stale; the reload waits for onResume, and the receiver is removed in onDestroy.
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

public class ItemCollectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    // 获取 收藏商品 -> 2
    private static final int COLLECTION_TYPE_ITEM = 2;
    private ImageView mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mItemCollectionList;
    private CollectionListAdapter mCollectionListAdapter;

    // 页数
    private int pageIndex = 0;
    /**
     * Backing list handed to the adapter; it grows by one page per successful load and is emptied
     * only by a refresh or a broadcast-driven reload.
     */
    private List<CollectionList.JsonResultBean.DataBean> mList = new ArrayList<>();

    // 判断是否刷新 | 加载
    private boolean isRefresh;
    /**
     * Marks that the pending request is for a further page, so the callbacks know to undo the
     * pageIndex increment when no page arrives.
     */
    private boolean isLoadMore;

    // 广播接收器
    private BroadcastReceiver broadcastReceiver;
    // 标记 是否更新数据
    private boolean isUpdate = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here rather than with the view keeps the receiver active from attach to
        // destroy, so broadcasts that arrive while the view is not showing are still recorded.
        registerBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_collection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 设置进度条颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        // 设置刷新控件背景
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        // 设置刷新显示大小
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mItemCollectionList = (ListView) view.findViewById(R.id.lv_itemCollectionList);
        // The fragment is passed as the scroll listener; paging itself happens in the onLoadMore
        // override below.
        mItemCollectionList.setOnScrollListener(this);
        mCollectionListAdapter = new CollectionListAdapter(getActivity(), mList, false);
        mItemCollectionList.setAdapter(mCollectionListAdapter);

        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);

        fetchData();
    }

    /**
     * 获取商品收藏列表数据
     */
    private void fetchData() {
        // Sends the page index, the item collection type and the user id. The signature is an MD5
        // of a fixed prefix joined to the user id, so it does not change with the page.
        Subscription subscription = ApiRequest.getApiInstance().getMyCollection("altavio",
                pageIndex, COLLECTION_TYPE_ITEM, UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .map(new Func1<CollectionList, List<CollectionList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<CollectionList.JsonResultBean.DataBean> call(CollectionList collectionList) {
                        return collectionList.getJsonResult().isSuccess() ? collectionList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<CollectionList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<CollectionList.JsonResultBean.DataBean>>(getActivity()) {

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // An error on a load-more undoes the increment so the next attempt
                            // asks for the same page; for example, a failed request for page 3
                            // leaves pageIndex at 2.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<CollectionList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // An empty load-more page means the end was reached. pageIndex steps back,
                        // say from 4 to 3, so the next scroll asks for page 4 again instead of
                        // skipping past it, and the existing rows stay untouched.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                mCollectionListAdapter.notifyDataSetChanged();
                                // An earlier empty result may have hidden the list, so it is shown
                                // again whenever rows arrive.
                                mItemCollectionList.setVisibility(View.VISIBLE);
                            }

                            // Judged on the whole list, so an empty first page or refresh swaps
                            // the list for the empty image.
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mItemCollectionList.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    /**
     * 收藏商品列表加载数据
     */
    @Override
    protected void onLoadMore() {
        // isRefresh is set as well, so onNext and onError also stop the refresh spinner after a
        // load-more.
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    /**
     * 收藏商品列表下拉刷新
     */
    @Override
    public void onRefresh() {
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        // Back to the first page; clearing first keeps rows appended from later pages out of the
        // refreshed list.
        pageIndex = 0;
        mList.clear();
        mCollectionListAdapter.notifyDataSetChanged();
        fetchData();
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getInt yields 0 when the key is absent, so only an explicit code of -6 marks the
                // list stale.
                switch (intent.getExtras().getInt("resultCode")) {
                    case -6:
                        isUpdate = true;
                        break;
                    default:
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
        // Pairs with the registration in onAttach, so the receiver lives as long as the fragment
        // rather than only while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUpdate) {
            // Reloads without the spinner flag, since no pull gesture started this reload.
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mCollectionListAdapter.notifyDataSetChanged();
            fetchData();
            // isUpdate is always true inside this branch, so this sets it to false, and each stale
            // mark causes exactly one reload on the next resume.
            isUpdate = !isUpdate ? true : false;
        }
    }

}
