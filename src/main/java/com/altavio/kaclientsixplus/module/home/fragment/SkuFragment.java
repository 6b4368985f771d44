/*
 * Shows a pull-to-refresh, paged list of shop items in the "danPin" category inside a fragment.
 * fetchData builds a request from the shop id and the current page and turns a response not marked
 * successful into null. On the main thread it appends rows to the list the adapter shares, or
 * shows an empty-state image. onRefresh and onLoadMore set pageIndex and the isRefresh/isLoadMore
 * flags before each request, and the response handlers read those flags to stop the spinner and to
 * roll back the page number.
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

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.SkuListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.BeautyList;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class SkuFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Category value sent with every list request; with the shop id and page index it selects the
     * rows the server returns.
     */
    private static final String TYPE_SKU = "danPin";
    private ListView mSkuList;
    private ImageView mEmptyView;
    /**
     * Zero-based page for the next request; onLoadMore raises it first, and the handlers lower it
     * again when that page fails or comes back empty, so the same page is asked for next time.
     */
    private int pageIndex = 0;
    /**
     * Set by both refresh and load-more, so either kind of request stops the swipe spinner when
     * its response or error arrives.
     */
    private boolean isRefresh;
    /**
     * True only after load-more. It tells the handlers to undo the page increment and, on an empty
     * page, to show a no-more-data toast instead of touching the empty view.
     */
    private boolean isLoadMore;
    private SkuListAdapter mSkuListAdapter;
    /**
     * Shared with the adapter by reference: rows are appended to it and cleared here, each time
     * followed by notifyDataSetChanged so the ListView redraws.
     */
    private List<BeautyList.JsonResultBean.DataBean> beautyList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_sku, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSkuList = (ListView) view.findViewById(R.id.lv_skuList);
        // The fragment is its own scroll listener; onLoadMore below overrides a hook from the base
        // class.
        mSkuList.setOnScrollListener(this);
        mSkuListAdapter = new SkuListAdapter(getActivity(), beautyList);
        mSkuList.setAdapter(mSkuListAdapter);
        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);
        // The first load runs with pageIndex 0 and both flags false, so neither the spinner nor
        // the page rollback is involved.
        fetchData();
    }

    private void fetchData() {
        Subscription subscription = ApiRequest
                .getApiInstance()
                .getBeautyList(pageIndex, TYPE_SKU, DefaultDeploy.getInstance().getShopId(),"")
                .map(new Func1<BeautyList, List<BeautyList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<BeautyList.JsonResultBean.DataBean> call(BeautyList promotionList) {
                        // A response not marked successful becomes null, which onNext handles the
                        // same way as an empty page.
                        if (promotionList.getJsonResult().isSuccess()) {
                            return promotionList.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<BeautyList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<BeautyList.JsonResultBean.DataBean>>(getActivity()) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Undoes the increment from onLoadMore: going from page 0 to 1 and
                            // failing returns to 0, so the next load-more requests page 1 again.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<BeautyList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Example: after pages 0 and 1 are loaded, load-more asks for page 2 and
                        // gets no rows, so pageIndex drops back to 1, the toast appears and the
                        // existing rows stay visible.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (list != null && list.size() > 0) {
                                beautyList.addAll(list);
                                mSkuListAdapter.notifyDataSetChanged();
                            }
                            // Shown only when no rows have been loaded at all, such as a first
                            // load or a refresh that returns nothing; onRefresh hides it again.
                            if (beautyList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    @Override
    protected void onLoadMore() {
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
        // Clearing before the request removes old rows at once, so page 0 replaces the list
        // instead of being added to it.
        beautyList.clear();
        mSkuListAdapter.notifyDataSetChanged();
        fetchData();
    }
}
