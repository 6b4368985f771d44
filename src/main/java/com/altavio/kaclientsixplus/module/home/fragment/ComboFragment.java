/*
 * Shows a paged, pull-to-refresh list of entries that getBeautyList returns for the current shop,
 * and an empty-state image when nothing has loaded. onViewCreated binds the refresh layout, list,
 * adapter and empty view, then loads page 0. onRefresh clears the shared beautyList and reloads
 * from page 0. onLoadMore, a BaseFragment hook, asks for the next page. Both set the isRefresh and
 * isLoadMore flags before calling fetchData, and the one subscriber reads them to decide whether
 * to stop the spinner, roll the page back or append rows.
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
import com.altavio.kaclientsixplus.module.home.adapter.BeautyListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.BeautyList;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 项目组合
 */

public class ComboFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private BeautyListAdapter mBeautyListAdapter;
    private ListView mComboList;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Page counter sent to the server: onRefresh resets it to 0, onLoadMore adds 1, and an empty or
     * failed load-more page takes it back by 1, so the next load more asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * Sent unchanged as the type argument of every getBeautyList request.
     */
    private static final String TYPE_COMBO = "adminitmle";

    /**
     * Rows from all pages loaded so far. This is the list given to the adapter, which onNext
     * appends to and onRefresh empties.
     */
    private List<BeautyList.JsonResultBean.DataBean> beautyList = new ArrayList<>();
    /**
     * Both flags are false for the first load from onViewCreated, so that load neither stops the
     * spinner nor rolls back the page.
     */
    private boolean isRefresh, isLoadMore;
    private ImageView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_combo, container, false);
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
        mComboList = (ListView) view.findViewById(R.id.lv_comboList);
        // setOnScrollListener takes an AbsListView.OnScrollListener, and this class only adds
        // OnRefreshListener, so BaseFragment must provide the scroll callbacks.
        mComboList.setOnScrollListener(this);
        mBeautyListAdapter = new BeautyListAdapter(getActivity(), beautyList);
        mComboList.setAdapter(mBeautyListAdapter);
        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);
        // The adapter must be set before this call because onNext calls notifyDataSetChanged on
        // it.
        fetchData();
    }

    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getBeautyList(pageIndex, TYPE_COMBO, DefaultDeploy.getInstance().getShopId(), "")
                .map(new Func1<BeautyList, List<BeautyList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<BeautyList.JsonResultBean.DataBean> call(BeautyList promotionList) {
                        // A response whose result is not successful becomes null, so onNext
                        // handles it like an empty page.
                        return promotionList.getJsonResult().isSuccess() ? promotionList
                                .getJsonResult().getData()
                                : null;
                    }
                }).compose(RxSchedulersHelper.switchSchedulers())
                .subscribe(new RxSubscriber<List<BeautyList.JsonResultBean.DataBean>>(getActivity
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
                    }

                    @Override
                    public void onNext(List<BeautyList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Example: pages 0 and 1 are loaded and a load more asks for page 2. An
                        // empty or null list sets pageIndex back to 1 and shows a toast, and
                        // nothing is appended.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (list != null && list.size() > 0) {
                                beautyList.addAll(list);
                                mBeautyListAdapter.notifyDataSetChanged();
                            }
                            // The empty image is only shown here when no rows exist at all;
                            // onRefresh is what hides it again.
                            if (beautyList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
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
        // The image is hidden before reloading, and onNext shows it again if the reload still
        // yields no rows.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;
        // Clearing before the request means page 0 is not appended after stale rows.
        beautyList.clear();
        mBeautyListAdapter.notifyDataSetChanged();
        fetchData();
    }
}
