/*
 * Shows a pageable, pull-to-refresh list of masters for the shop, using MasterListAdapter with its
 * third argument set to true. fetchData signs the page, the shop id and the user id with an MD5
 * digest, maps a failed result to null, and appends successful rows to masterList. onRefresh
 * restarts from page 0 with an empty list. onLoadMore steps pageIndex forward, and the subscriber
 * steps it back if the page fails or brings nothing.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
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

public class PickMasterActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener {

    private ImageView mBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mMasterList;
    private MasterListAdapter adapter;
    /**
     * When true, the subscriber ends the swipe spinner on both success and error.
     */
    private boolean isRefresh;
    /**
     * Marks a next-page fetch, so an empty or failed page undoes the pageIndex increment.
     */
    private boolean isLoadMore;
    private ImageView mEmptyView;
    private int pageIndex = 0;

    /**
     * Backing list of the adapter; it grows by appends and is emptied only in onRefresh.
     */
    private List<MasterList.JsonResultBean.DataBean> masterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_master);

        mBack = (ImageView) findViewById(R.id.iv_back);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R
                        .color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mMasterList = (ListView) findViewById(R.id.lv_masterList);
        // onLoadMore below is the base class hook for loading the next page.
        mMasterList.setOnScrollListener(this);
        adapter = new MasterListAdapter(this, masterList, true);
        mMasterList.setAdapter(adapter);

        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);

        // Only the back button is registered, matching the single case in onClick.
        setClickViews(mBack);

        fetchData();
    }

    private void fetchData() {
        // The digest input joins "currentPage=", pageIndex, "shopid=", the shop id, "userid=" and
        // the user id with no separators; for example, page 1 gives "currentPage=1shopid="
        // followed by the shop id, then "userid=" and the user id, so the digest changes with
        // every page.
        Subscription subscription = ApiRequest.getApiInstance().getMasterList(DefaultDeploy
                .getInstance().getShopId(), pageIndex, UserUtils.getUserId(), EncryptUtils
                .encryptByMD5("currentPage=" + pageIndex + "shopid=" + DefaultDeploy.getInstance()
                .getShopId() + "userid=" + UserUtils.getUserId()))
                .map(new Func1<MasterList, List<MasterList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<MasterList.JsonResultBean.DataBean> call(MasterList masterList) {
                        // An unsuccessful result yields null, which onNext handles like an empty
                        // page instead of an error.
                        if (masterList.getJsonResult().isSuccess()) {
                            return masterList.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<MasterList.JsonResultBean
                        .DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<MasterList.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Undoes the increment from onLoadMore, so the failed page is
                            // requested again.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<MasterList.JsonResultBean.DataBean> masters) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Example: scrolling moves pageIndex from 0 to 1; an empty page 1 returns
                        // it to 0 with a toast and leaves masterList and the empty view unchanged.
                        if (isLoadMore && (masters == null || masters.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            if (masters != null && masters.size() > 0) {
                                masterList.addAll(masters);
                                adapter.notifyDataSetChanged();
                            }
                            // The empty view appears only after an initial or refresh load found
                            // nothing.
                            if (masterList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    protected void onLoadMore() {
        // Setting isRefresh here also clears the spinner after a scroll-driven load.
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
        pageIndex = 0;
        // Emptied and redrawn before the request, so page 0 replaces the old rows.
        masterList.clear();
        adapter.notifyDataSetChanged();
        fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;

            default:
                break;
        }
    }
}
