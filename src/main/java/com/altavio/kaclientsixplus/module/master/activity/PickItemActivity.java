/*
 * Shows a pull-to-refresh, paged list of items fetched for the current shop and returns the chosen
 * row to the caller. fetchData requests the page held in pageIndex, maps an unsuccessful response
 * to null, and appends the results to mList, which is handed to the adapter. onRefresh and
 * onLoadMore set the isRefresh and isLoadMore flags and adjust pageIndex before calling fetchData.
 * The subscriber reads those flags to decide whether to stop the spinner and whether to roll the
 * page back. Choosing reads the ListView's checked position and sends that row's image, title,
 * price and id back with RESULT_OK.
 */
package com.altavio.kaclientsixplus.module.master.activity;

import android.content.Intent;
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
import com.altavio.kaclientsixplus.module.master.adapter.CheckItemListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class PickItemActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Zero-based page sent with each request. A load-more moves it forward by one, and it is moved
     * back if that page comes back empty or fails, so a retry asks for the same page.
     */
    private int pageIndex = 0;

    private CheckItemListAdapter adapter;
    /**
     * Set by onRefresh and onLoadMore before each fetch and read later in the subscriber, so they
     * describe only the most recent request.
     */
    private boolean isLoadMore;
    private boolean isRefresh;

    private ImageView mBack;
    private TextView mChoose;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mItemList;
    private List<CheckItemList.JsonResultBean.DataBean> mList = new ArrayList<>();
    private ImageView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_item);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mChoose = (TextView) findViewById(R.id.tv_choose);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light
                , android.R.color.holo_green_light, android.R.color.holo_orange_light
                , android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mItemList = (ListView) findViewById(R.id.lv_itemList);
        mItemList.setOnScrollListener(this);
        // mList is passed to the adapter here and is afterwards changed in place, never replaced,
        // with notifyDataSetChanged after each change.
        adapter = new CheckItemListAdapter(this, mList);
        mItemList.setAdapter(adapter);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);

        setClickViews(mBack, mChoose);

        //获取施工项列表
        fetchData();
    }

    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance().getCheckItemList(DefaultDeploy.getInstance().getShopId(), "item", pageIndex)
                .map(new Func1<CheckItemList, List<CheckItemList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<CheckItemList.JsonResultBean.DataBean> call(CheckItemList checkItemList) {

                        // A response whose success flag is false becomes null, which onNext
                        // handles the same way as an empty page.
                        return checkItemList.getJsonResult().isSuccess() ? checkItemList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<CheckItemList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<CheckItemList.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Undo the increment from onLoadMore so the failed page is requested again
                        // next time.
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<CheckItemList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // On load-more, an empty or null page means there is no more data; for
                        // example, pageIndex 3 rolls back to 2 and the list is left as it is.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            // Otherwise new rows are appended. After a refresh mList was cleared
                            // first, so this rebuilds it from page 0.
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            // The empty image appears only when nothing at all has been loaded;
                            // onRefresh hides it again before refetching.
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        addSubscription(subscription);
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
        if (mEmptyView.getVisibility() == View.VISIBLE)
            mEmptyView.setVisibility(View.GONE);
        isRefresh = true;
        isLoadMore = false;
        // Refresh restarts from page 0, so the old rows and the old checked position are dropped
        // first; a stale checked position could otherwise point at a different row of the new
        // list.
        pageIndex = 0;
        mList.clear();
        adapter.notifyDataSetChanged();
        mItemList.clearChoices();
        fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_choose:
                if (mList.size() == 0) {
                    finish();
                }
                // getCheckedItemPosition yields a row only in single-choice mode; otherwise it is
                // INVALID_POSITION and no result is set.
                if (mItemList.getCheckedItemCount() > 0) {
                    if (mItemList.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                        int checkedPosition = mItemList.getCheckedItemPosition();
                        Intent intent = new Intent();
                        // The caller receives the row under these four result keys, so renaming a
                        // key breaks whatever reads the result.
                        intent.putExtra("resultUrl", mList.get(checkedPosition).getWebmess_productimage());
                        intent.putExtra("resultTitle", mList.get(checkedPosition).getWebmess_d_title());
                        intent.putExtra("resultPrice", mList.get(checkedPosition).getWebmess_d_price());
                        intent.putExtra("resultProductId", mList.get(checkedPosition).getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    showToast(R.string.item_remains_blank);
                }
                break;
        }
    }
}
