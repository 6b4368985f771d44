/*
 * Shows the signed-in user's consumption records for the current shop in a pull-to-refresh list.
 * Once the view is created, it builds the list over a backing list shared with the adapter and
 * starts one request. fetchData maps the response to its data list, or to null when the server
 * reports failure, and appends any rows to that backing list. A pull-to-refresh clears the list
 * and runs the same request again, and the isRefresh flag tells the callbacks to stop the spinner.
 * The empty-state image appears whenever a response leaves the list with no rows.
 */
package com.altavio.kaclientsixplus.module.me.fragment;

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
import com.altavio.kaclientsixplus.module.me.adapter.ExpendHistoryListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.ExpendHistoryList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 消费记录Fragment
 */
public class ExpendHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mExpendHistoryList;
    private ExpendHistoryListAdapter mAdapter;

    /**
     * Backing list handed to the adapter; each change here is followed by notifyDataSetChanged so
     * the ListView stays in step with it.
     */
    private List<ExpendHistoryList.JsonResultBean.DataBean> mList = new ArrayList<>();

    /**
     * Set on the first pull-to-refresh and never cleared, so from then on every response or error
     * also stops the spinner.
     */
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expend_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 设置进度条颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        // 设置刷新控件背景
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        // 设置刷新显示大小
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mExpendHistoryList = (ListView) view.findViewById(R.id.lv_expendHistoryList);
        mAdapter = new ExpendHistoryListAdapter(getActivity(), mList);
        mExpendHistoryList.setAdapter(mAdapter);

        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);

        // First load; isRefresh is still false, so the spinner is left alone.
        fetchData();
    }

    /**
     * 获取消费记录数据
     */
    private void fetchData() {
        // Sends the shop id, the user id and an MD5 of "shopid=<shop>userid=<user>" as a
        // signature. The subscription is handed to the host activity, so the host must be a
        // BaseActivity.
        Subscription subscription = ApiRequest.getApiInstance().getExpendHistory(
                DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("shopid=" + DefaultDeploy.getInstance().getShopId() + "userid=" + UserUtils.getUserId()))
                .map(new Func1<ExpendHistoryList, List<ExpendHistoryList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ExpendHistoryList.JsonResultBean.DataBean> call(ExpendHistoryList expendHistoryList) {
                        // A failed result becomes null, so onNext handles it like an empty reply
                        // rather than going through onError.
                        return expendHistoryList.getJsonResult().isSuccess() ? expendHistoryList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ExpendHistoryList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ExpendHistoryList.JsonResultBean.DataBean>>(getActivity()) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(List<ExpendHistoryList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Appends rather than replaces, which is why onRefresh must clear the list
                        // before fetching again.
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Checks the whole list rather than the reply, so the empty image appears
                        // only when no rows are shown at all.
                        if (mList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    /**
     * 消费记录列表下拉刷新
     */
    @Override
    public void onRefresh() {
        // Hides the empty image before the reload; onNext shows it again if the new reply is also
        // empty.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        // Clearing and notifying before the request removes the old rows at once and keeps the
        // append in onNext from duplicating them.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

}
