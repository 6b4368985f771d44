/*
 * One brand's tab of products: a paged, pull-to-refresh list from getRecommendList for the current
 * shop and the brandId stored by newInstance. onViewCreated binds the views and loads page 0 only
 * while kaclientLoad is true. onRefresh restarts from page 0 with an emptied list, and onLoadMore
 * requests the next page. Both set isRefresh and isLoadMore so the shared subscriber knows whether
 * to stop the spinner, roll the page back or append. kaclientLoad turns false after a failed
 * request or after any response that isn't an empty load-more page. From then on, a re-created
 * view of the same instance skips the automatic load and shows whatever recommendList still holds.
 */
package com.altavio.kaclientsixplus.module.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.RecommendListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.RecommendList;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 产品商品
 */

public class ProductTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mProductList;
    private RecommendListAdapter mRecommendListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mEmptyView;
    /**
     * Set by onRefresh and onLoadMore before fetchData; both are false for the first automatic
     * load.
     */
    private boolean isRefresh, isLoadMore;

    private boolean isPrepared;

    private boolean kaclientLoad = true; // 为true时在视图创建后请求数据，请求完成后不再重复请求
    private TextView mTab;

    private boolean mHasLoadedOnce;

    /**
     * Page sent to the server. onRefresh resets it to 0 and onLoadMore adds 1; an empty or failed
     * load more subtracts 1 so the same page is asked for again.
     */
    private int pageIndex = 0;
    /**
     * Rows from all loaded pages, given to the adapter, appended by onNext and emptied by
     * onRefresh.
     */
    private List<RecommendList.JsonResultBean.DataBean> recommendList = new ArrayList<>();
    /**
     * fetchData reads brandId from the arguments. An instance not made here has null arguments, so
     * its first request would throw NullPointerException.
     */
    public static ProductTabFragment newInstance(String brandId) {
        ProductTabFragment contentFragment = new ProductTabFragment();
        Bundle args = new Bundle();
        args.putString("brandId", brandId);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android
                        .R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mProductList = (ListView) view.findViewById(R.id.lv_productList);
        mProductList.setOnScrollListener(this);
        mRecommendListAdapter = new RecommendListAdapter(getActivity(), recommendList);
        mProductList.setAdapter(mRecommendListAdapter);

        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);
        if (kaclientLoad) {
            fetchData();
        }
    }

    private void fetchData() {
        // Sends the shop id, 1, the brandId, 0 and the page index, in that order.
        Subscription subscription = ApiRequest.getApiInstance()
                .getRecommendList(DefaultDeploy.getInstance().getShopId(), 1,
                        getArguments().getString("brandId"), 0, pageIndex)
                .map(new Func1<RecommendList, List<RecommendList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<RecommendList.JsonResultBean.DataBean> call(RecommendList serviceList) {
                        // An unsuccessful result becomes null, so onNext handles it like an empty
                        // page.
                        return serviceList.getJsonResult().isSuccess() ? serviceList
                                .getJsonResult().getData()
                                : null;
                    }
                }).compose(RxSchedulersHelper.switchSchedulers())
                .subscribe(new RxSubscriber<List<RecommendList.JsonResultBean.DataBean>>(getActivity
                        ()) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            pageIndex--;
                        }
                        // Set false on failure too, so a failed first load is not repeated
                        // automatically when the view is re-created; only refresh or load more
                        // fetch again.
                        kaclientLoad = false;
                    }

                    @Override
                    public void onNext(List<RecommendList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Example: page 1 is loaded and a load more asks for page 2. An empty
                        // reply sets pageIndex back to 1, shows a toast, and leaves kaclientLoad
                        // unchanged.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (list != null && list.size() > 0) {
                                recommendList.addAll(list);
                                mRecommendListAdapter.notifyDataSetChanged();
                            }
                            // The empty image appears only when no rows exist at all; onRefresh
                            // hides it before reloading.
                            if (recommendList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                            kaclientLoad = false;
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription
                (subscription);
    }


    @Override
    protected void onLoadMore() {
        // isRefresh is set here as well, so the spinner is also stopped after a load more.
        isRefresh = true;
        isLoadMore = true;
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
        pageIndex = 0;
        // Clearing before the request means page 0 is not appended after stale rows.
        recommendList.clear();
        mRecommendListAdapter.notifyDataSetChanged();
        fetchData();
    }
}
