/*
 * Shows the shop's item list page by page with pull-to-refresh. fetchData requests pageIndex from
 * getItemList with a fixed second argument of 2, maps an unsuccessful result to null, and passes
 * the data to a subscriber that appends it to mList, the list the adapter shows. onRefresh clears
 * everything and restarts at page 0. onLoadMore increments pageIndex first and relies on the
 * subscriber to decrement it when the page is empty or the call fails.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.Intent;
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
import com.altavio.kaclientsixplus.module.home.adapter.ItemListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.ItemList;
import com.altavio.kaclientsixplus.module.item.activity.SearchActivity;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ItemActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener {

    private ImageView mBack;
    private ImageView mSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mItemList;
    /**
     * Marks a next-page request; an empty page or an error then rolls pageIndex back.
     */
    private boolean isLoadMore;
    /**
     * When true, the swipe spinner is turned off once the request ends, whichever way it ends.
     */
    private boolean isRefresh;
    private ItemListAdapter adapter; 
    private ImageView mEmptyView;

    private int pageIndex = 0;
    /**
     * Shared with ItemListAdapter; rows are only appended, and the list is cleared only by
     * onRefresh.
     */
    private List<ItemList.JsonResultBean.DataBean> mList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mSearch = (ImageView) findViewById(R.id.iv_search);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R
                        .color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mItemList = (ListView) findViewById(R.id.lv_itemList);
        // onLoadMore, overridden below, is the base class hook for loading the next page.
        mItemList.setOnScrollListener(this);
        adapter=new ItemListAdapter(this,mList);
        mItemList.setAdapter(adapter);

        mEmptyView= (ImageView) findViewById(R.id.iv_emptyView);
        setClickViews(mBack,mSearch);
        fetchData();
    }

    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance().getItemList(
                DefaultDeploy.getInstance().getShopId(),2,pageIndex)
                .map(new Func1<ItemList, List<ItemList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ItemList.JsonResultBean.DataBean> call(ItemList serviceList) {
                        // A failed result maps to null, which onNext treats like an empty page.
                        if (serviceList.getJsonResult().isSuccess()) {
                            return serviceList.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ItemList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ItemList.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Undoes the increment from onLoadMore, so a retry asks for the same
                            // page.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<ItemList.JsonResultBean.DataBean> shopArticleLists) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Checked before appending: an empty next page leaves mList unchanged,
                        // steps pageIndex back (for example from 3 to 2) and shows a toast instead
                        // of the empty view.
                        if(isLoadMore&&(shopArticleLists==null||shopArticleLists.size()==0)){
                            pageIndex--;
                            showToast("没有数据了");
                        }else{
                            if (shopArticleLists != null && shopArticleLists.size() > 0) {
                                mList.addAll(shopArticleLists);
                                adapter.notifyDataSetChanged();
                            }
                            // Reached on the first load or a refresh; if nothing was fetched, as
                            // when the result was null, the empty image is shown.
                            if(mList.size()==0){
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    protected void onLoadMore() {
        // isRefresh is set here as well, so the spinner is cleared after a scroll-triggered load
        // too.
        isRefresh=true;
        isLoadMore=true;
        //加载下一页
        pageIndex++;
        fetchData();
    }

    @Override
    public void onRefresh() {
        // Hidden before reloading, so the subscriber shows it again only if page 0 turns out
        // empty.
        if(mEmptyView.getVisibility()== View.VISIBLE){
            mEmptyView.setVisibility(View.GONE);
        }

        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;
        // Cleared and redrawn before the request, so page 0 replaces the old rows rather than
        // extending them.
        mList.clear();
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

            case R.id.iv_search: {
                startActivity(new Intent(this, SearchActivity.class));
            }
            break;

            default:
                break;
        }
    }
}
