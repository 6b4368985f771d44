/*
 * Shows a pull-to-refresh, paged list of experience entries for the configured shop. onCreate
 * wires the views and loads page 0. onRefresh clears the list and resets to page 0, while
 * onLoadMore moves pageIndex forward, and both then call fetchData. fetchData maps a server result
 * to its data list, or to null when the result reports failure, and its subscriber appends the
 * rows to experienceList, which the adapter renders. The isRefresh and isLoadMore flags set before
 * each call decide whether the spinner is stopped and whether pageIndex is rolled back.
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
import com.altavio.kaclientsixplus.module.home.adapter.ExperienceListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.ExperienceList;
import com.altavio.kaclientsixplus.module.item.activity.SearchActivity;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ExperienceActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener {

    private ImageView mBack;
    private ImageView mSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mExperienceList;
    private ExperienceListAdapter mExperienceListAdapter;
    /**
     * Set by onRefresh and onLoadMore; when true, the subscriber stops the swipe spinner on both
     * success and error.
     */
    private boolean isRefresh ;
    /**
     * True only for a next-page request; the subscriber then undoes the pageIndex increment when
     * that page fails or comes back empty.
     */
    private boolean isLoadMore;
    private ImageView mEmptyView;
    private int pageIndex = 0;

    /**
     * Backing list shared with the adapter; rows are only appended here and cleared in onRefresh,
     * so the adapter is notified after each change.
     */
    private List<ExperienceList.JsonResultBean.DataBean> experienceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mSearch = (ImageView) findViewById(R.id.iv_search);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R
                        .color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mExperienceList = (ListView) findViewById(R.id.lv_experienceList);
        // The activity is passed as the scroll listener; onLoadMore below overrides the base class
        // hook for the next page.
        mExperienceList.setOnScrollListener(this);
        mExperienceListAdapter = new ExperienceListAdapter(this, experienceList);
        mExperienceList.setAdapter(mExperienceListAdapter);

        mEmptyView= (ImageView) findViewById(R.id.iv_emptyView);
        
        setClickViews(mBack,mSearch);

        // Initial load: both flags are still false, so page 0 is requested without touching the
        // spinner.
        fetchData();
    }

    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance().getNewExperience(
                DefaultDeploy.getInstance().getShopId(),0,pageIndex)
                .map(new Func1<ExperienceList, List<ExperienceList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ExperienceList.JsonResultBean.DataBean> call(ExperienceList
                                                                            promotionList) {
                        // An unsuccessful server result becomes null rather than an error, so it
                        // reaches onNext and not onError.
                        if (promotionList.getJsonResult().isSuccess()) {
                            return promotionList.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ExperienceList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ExperienceList.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            // Rolls back the page advanced by onLoadMore, so the same page is
                            // requested again next time.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<ExperienceList.JsonResultBean.DataBean> promotionLists) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        if (promotionLists != null && promotionLists.size() > 0) {
                            // Rows are appended before the load-more check below; a non-empty page
                            // then takes the else branch.
                            experienceList.addAll(promotionLists);
                            mExperienceListAdapter.notifyDataSetChanged();
                        }

                        // Example: on page 2, onLoadMore moves to 3; an empty or null page 3
                        // brings pageIndex back to 2 and shows a toast, and the empty view is left
                        // as it was.
                        if(isLoadMore&&(promotionLists==null||promotionLists.size()==0)){
                            pageIndex--;
                            showToast("没有数据了");
                        }else{
                            // Shown only when nothing has been loaded at all; onRefresh hides it
                            // again.
                            if(experienceList.size()==0){
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    protected void onLoadMore() {
        // Both flags are set, so the spinner is stopped when the page arrives even though no swipe
        // started this load.
        isRefresh=true;
        isLoadMore=true;
        //加载下一页
        pageIndex++;
        fetchData();
    }

    @Override
    public void onRefresh() {
        if(mEmptyView.getVisibility()==View.VISIBLE){
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        pageIndex = 0;
        // The list is cleared and the adapter notified before fetching, so old rows vanish at once
        // and page 0 is not appended onto them.
        experienceList.clear();
        mExperienceListAdapter.notifyDataSetChanged();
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
