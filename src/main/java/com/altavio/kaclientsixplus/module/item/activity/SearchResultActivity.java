/*
 * Shows paged search results for either a keyword or a hot-search tag received from the launching
 * screen, with pull-to-refresh and load-more. fetchData sends the shop id, the fixed type values,
 * the tag, the keyword and the current page. Rows from successful responses are appended to the
 * list the adapter shares. onRefresh restarts at page 0 with an empty list, and onLoadMore moves
 * to the next page. The isRefresh/isLoadMore flags they set decide whether the response handlers
 * stop the spinner, roll back the page or show the empty image.
 */
package com.altavio.kaclientsixplus.module.item.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.item.adapter.ItemCommonListAdapter;
import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class SearchResultActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both constants are sent unchanged with every search request; SEARCH_TYPE_ITEM has the same
     * value as in SearchActivity.
     */
    public static final int SEARCH_TYPE_ITEM = 2;
    public static final String MESSAGE_TYPE = "item";
    private TextView mSearchBar;
    /**
     * Either a tag id with an empty keyword, or -1 with a keyword, depending on how the caller
     * built the intent.
     */
    private int checkedTag;
    private String keyWord = "";
    /**
     * Zero-based page for the next request; raised by onLoadMore and lowered again when that page
     * fails or returns no rows.
     */
    private int pageIndex = 0;
    private boolean isRefresh;
    private boolean isLoadMore;
    private ItemCommonListAdapter mAdapter;
    private List<ItemsTypeBean.JsonResultBean.DataBean> mList = new ArrayList<>();
    private ListView mSearchResultList;
    private ImageView mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        keyWord = getIntent().getStringExtra("keyWord");
        // -1 is used when the extra is absent, the same value SearchActivity sends for a keyword
        // search.
        checkedTag = getIntent().getIntExtra("checkedTag", -1);
        mSearchBar = (TextView) findViewById(R.id.tv_searchBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSearchResultList = (ListView) findViewById(R.id.lv_searchResultList);
        // The activity is its own scroll listener; onLoadMore below overrides a hook from the base
        // class.
        mSearchResultList.setOnScrollListener(this);
        mAdapter = new ItemCommonListAdapter(this, mList);
        mSearchResultList.setAdapter(mAdapter);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);
        // The first request runs with both flags false, so no spinner is stopped and no page
        // rollback can happen.
        fetchData();
        setClickViews(mSearchBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search bar here is only a text view; tapping it goes back to the search screen
            // to change the query.
            case R.id.tv_searchBar:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onLoadMore() {
        // Both flags are set, so the spinner is stopped and the page can be rolled back by
        // whichever handler runs.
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
        // Clearing first makes page 0 replace the old rows instead of being added after them.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

    private void fetchData() {
        Subscription subscription = ApiRequest
                .getApiInstance()
                .searchByKeywordOrTag(DefaultDeploy.getInstance().getShopId(), MESSAGE_TYPE, checkedTag, keyWord, SEARCH_TYPE_ITEM, pageIndex)
                .map(new Func1<ItemsTypeBean, List<ItemsTypeBean.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ItemsTypeBean.JsonResultBean.DataBean> call(ItemsTypeBean itemsTypeBean) {
                        // A response not marked successful becomes null and is handled like an
                        // empty page.
                        if (itemsTypeBean.getJsonResult().isSuccess()) {
                            return itemsTypeBean.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ItemsTypeBean.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ItemsTypeBean.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Example: page 2 fails, so pageIndex returns to 1 and the next
                            // load-more asks for page 2 again.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<ItemsTypeBean.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Rows are appended before the load-more check below, so a non-empty page
                        // is shown whichever request produced it.
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Example: with 20 rows shown, load-more for page 2 returns nothing, so
                        // pageIndex goes back to 1, the toast shows and the empty image stays
                        // hidden.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else if (mList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        addSubscription(subscription);
    }
}
