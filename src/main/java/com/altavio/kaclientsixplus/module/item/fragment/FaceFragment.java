/*
 * Loads a paged list of item-type entries for the current shop into a ListView, with
 * pull-to-refresh, load-more paging and a reload after a local broadcast. fetchData is the single
 * network path. onRefresh, onLoadMore and onResume first set pageIndex and the
 * isRefresh/isLoadMore flags, and the subscriber reads those flags to stop the spinner and roll
 * the page back. Results are appended to mList, which the adapter shares, so every restart from
 * page 0 clears mList first. The receiver registered in onAttach only sets isUpdate; the reload
 * itself waits until onResume.
 */
package com.altavio.kaclientsixplus.module.item.fragment;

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
import com.altavio.kaclientsixplus.module.item.adapter.ItemCommonListAdapter;
import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 菜品(项目、商品)二级页面
 *
 */
public class FaceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mFaceList;
    /**
     * Zero-based page for the next request. Load-more increments it before fetching, and the
     * subscriber decrements it when that page fails or comes back empty, so it settles on the last
     * page that returned data.
     */
    private int pageIndex = 0;
    private ItemCommonListAdapter mAdapter;
    private ImageView mEmptyView;

    /**
     * Backing list handed to the adapter by reference. fetchData appends to it and the refresh
     * paths clear it, each time followed by notifyDataSetChanged so the ListView matches.
     */
    private List<ItemsTypeBean.JsonResultBean.DataBean> mList = new ArrayList<>();

    // 广播接收者
    private BroadcastReceiver broadcastReceiver;
    /**
     * Read inside the subscriber callbacks, so it must be set before fetchData is called; when
     * true, the swipe spinner is stopped on either result.
     */
    private boolean isRefresh;
    /**
     * When true, an error or an empty page undoes the pageIndex increment made in onLoadMore.
     */
    private boolean isLoadMore;

    /**
     * Set by the broadcast receiver and consumed in onResume, which reloads from page 0 and resets
     * it.
     */
    private boolean isUpdate;


    public FaceFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration needs the attached activity for LocalBroadcastManager; it is paired with
        // unregistration in onDestroy.
        registerBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_items_face, container, false);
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

        mFaceList = (ListView) view.findViewById(R.id.lv_faceList);
        // Passing this compiles only because the fragment, through BaseFragment, is an
        // AbsListView.OnScrollListener; onLoadMore below overrides a BaseFragment hook.
        mFaceList.setOnScrollListener(this);
        mAdapter = new ItemCommonListAdapter(getActivity(), mList);
        mFaceList.setAdapter(mAdapter);

        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);

        // The first load runs with pageIndex 0 and both flags false, so neither spinner handling
        // nor page rollback applies.
        fetchData();
    }


    // get data from network
    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getItemsTypeList(DefaultDeploy.getInstance().getShopId(), "item", 1, pageIndex)
                .map(new Func1<ItemsTypeBean, List<ItemsTypeBean.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ItemsTypeBean.JsonResultBean.DataBean> call(ItemsTypeBean itemsTypeBean) {

                        // An unsuccessful JSON result becomes null, so onNext handles a server
                        // failure the same way as an empty page.
                        return itemsTypeBean.getJsonResult().isSuccess() ? itemsTypeBean.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ItemsTypeBean.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ItemsTypeBean.JsonResultBean.DataBean>>(getActivity()) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Example: pageIndex goes 1 to 2 in onLoadMore, the request errors, and it
                        // returns to 1, so the next load-more asks for page 2 again.
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<ItemsTypeBean.JsonResultBean.DataBean> dataBeans) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Only a load-more treats an empty or null page as the end of the list and
                        // shows a toast; a refresh with no data falls through to the empty-view
                        // check.
                        if (isLoadMore && (dataBeans == null || dataBeans.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (dataBeans != null && dataBeans.size() > 0) {
                                mList.addAll(dataBeans);
                                mAdapter.notifyDataSetChanged();
                            }

                            // The empty image is shown only when nothing at all has been loaded;
                            // it is never hidden here, only by onRefresh and onResume before they
                            // reload.
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    // 加载更多
    @Override
    protected void onLoadMore() {
        // isRefresh is also set here, so a load-more result calls setRefreshing(false) as well.
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }

        isRefresh = true;
        isLoadMore = false;
        // Going back to page 0 and clearing the list before fetching prevents page 0 from being
        // appended a second time.
        pageIndex = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

    // 注册广播接受者
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only resultCode 0 marks the list for reloading; any other code is ignored.
                switch (intent.getExtras().getInt("resultCode")) {
                    case 0:
                        isUpdate = true;
                        break;
                }
            }
        };

        // Only broadcasts sent through LocalBroadcastManager with this action string reach the
        // receiver.
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    // 注销广播接受者
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    // 判断页面显示更新
    @Override
    public void onResume() {
        super.onResume();
        // A deferred reload that matches onRefresh, except that isRefresh is false because no pull
        // gesture started a spinner.
        if (isUpdate) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            fetchData();
            // Flips the flag back to false, so later resumes do not reload until another broadcast
            // arrives.
            isUpdate = !isUpdate;
        }
    }
}
