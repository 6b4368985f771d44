/*
 * Lists expert-service questions page by page with pull-to-refresh, load-more and an empty-state
 * image. fetchData requests page pageIndex and appends the rows to mList, which backs mAdapter.
 * onRefresh and onResume reset to page 0 and clear the list first, while onLoadMore moves to the
 * next page. The flags isRefresh and isLoadMore, set before each request, tell the callbacks
 * whether to stop the refresh spinner and whether to step pageIndex back. A local broadcast with
 * result code -8 sets isUpdate, and the next onResume then reloads from page 0.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.adapter.ExpertServiceAdapter;
import com.altavio.kaclientsixplus.module.me.bean.ExpertService;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ExpertServiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView mBack;
    private TextView mQuestion;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mExpertService;
    private ExpertServiceAdapter mAdapter;
    private ImageView mEmptyView;
    /**
     * Set by the broadcast receiver and cleared by onResume once it has reloaded the list.
     */
    private boolean isUpdate;

    private boolean isRefresh;
    private boolean isLoadMore;
    /**
     * Zero-based page requested next. Load-more moves it forward, and an empty or failed load-more
     * moves it back.
     */
    private int pageIndex = 0;
    private List<ExpertService.JsonResultBean.DataBean> mList = new ArrayList<>();

    private BroadcastReceiver broadcastReceiver;

    public ExpertServiceActivity() {
        isUpdate = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_service);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R
                .color.holo_green_light, android.R.color.holo_orange_light, android.R.color
                .holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mExpertService = (ListView) findViewById(R.id.lv_expertService);
        // The activity itself is passed as the scroll listener, and onLoadMore overrides a
        // BaseActivity method.
        mExpertService.setOnScrollListener(this);
        mAdapter = new ExpertServiceAdapter(this, mList);
        mExpertService.setAdapter(mAdapter);
        mQuestion = (TextView) findViewById(R.id.tv_question);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);
        setClickViews(mBack, mQuestion);

        fetchData();
        registerBroadCastReceiver();
    }

    /**
     * Advances to the next page and keeps the rows already shown. For example, with pageIndex 2
     * this requests page 3. If that page comes back empty or fails, onNext or onError returns
     * pageIndex to 2, so the next attempt asks for page 3 again.
     */
    @Override
    protected void onLoadMore() {
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    @Override
    public void onRefresh() {
        // Clears the list and hides the empty image before asking for page 0 again, so fresh rows
        // are not appended to stale ones.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_question:
                startActivity(new Intent(ExpertServiceActivity.this, AskExpertActivity.class));
                break;
        }
    }

    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance().getExpertService("demoapp", pageIndex,
                DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName" +
                        "=demoappuserid=" + UserUtils.getUserId())).map(new Func1<ExpertService, List<ExpertService.JsonResultBean.DataBean>>() {
            @Override
            public List<ExpertService.JsonResultBean.DataBean> call(ExpertService expertService) {
                // A response that is not successful becomes null, which onNext treats the same as
                // an empty page.
                return expertService.getJsonResult().isSuccess() ? expertService.getJsonResult().getData() : null;
            }
        }).compose(RxSchedulersHelper.<List<ExpertService.JsonResultBean.DataBean>>switchSchedulers()).subscribe(
                new RxSubscriber<List<ExpertService.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // onError first defers to RxSubscriber, then stops the spinner and undoes
                        // the page step of a failed load-more.
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<ExpertService.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // An empty load-more ends here with a toast, so it never shows the empty
                        // image while earlier rows are on screen.
                        if (isLoadMore && (list == null || list.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                            return;
                        }

                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }

                        // The empty image appears only when nothing has been loaded at all, for
                        // example after a refresh whose first page is empty.
                        if (mList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only result code -8 marks the list for reloading, and other codes are ignored.
                // The reload itself waits until onResume.
                int status = intent.getExtras().getInt("resultCode");
                switch (status) {
                    case -8:
                        isUpdate = true;
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        // Registered with LocalBroadcastManager for the app_display_update action and removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    public void onResume() {
        super.onResume();
        if (isUpdate) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            // Both flags are false here, so the callbacks neither touch the refresh spinner nor
            // step pageIndex back.
            isRefresh = false;
            isLoadMore = false;
            pageIndex = 0;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            fetchData();
            // Flips isUpdate back to false so later resumes do not reload again until another
            // broadcast arrives.
            isUpdate = !isUpdate;
        }
    }
}
