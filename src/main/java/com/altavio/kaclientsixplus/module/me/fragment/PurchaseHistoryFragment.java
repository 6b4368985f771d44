/*
 * Shows the signed-in user's purchase records in a pull-to-refresh list, with an image shown when
 * nothing was returned. onViewCreated binds the views, gives the adapter the shared mList and
 * starts the first load. onRefresh empties mList and loads again. fetchData sends a signed request
 * and turns an unsuccessful response into null. It then switches schedulers and, on delivery,
 * appends the rows to mList and redraws the adapter. Each subscription is handed to the host
 * activity, so the fragment must sit inside a BaseActivity.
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
import com.altavio.kaclientsixplus.module.me.adapter.PurchaseHistoryListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.PurchaseHistoryList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class PurchaseHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPurchaseHistoryList;
    private ImageView mEmptyView;

    /**
     * The adapter holds this same list instance. The code here only changes it in place with
     * addAll and clear, so notifyDataSetChanged is enough for the adapter to show the current
     * rows.
     */
    private List<PurchaseHistoryList.JsonResultBean.DataBean> mList = new ArrayList<>();
    private PurchaseHistoryListAdapter mAdapter;

    /**
     * Set by the first pull-to-refresh and never cleared, so every load after that also calls
     * setRefreshing(false) when it finishes.
     */
    private boolean isRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mPurchaseHistoryList = (ListView) view.findViewById(R.id.lv_purchaseHistoryList);
        // The adapter gets the field itself rather than a copy of its rows, which is why onNext
        // and onRefresh only need to call notifyDataSetChanged.
        mAdapter = new PurchaseHistoryListAdapter(getActivity(), mList);
        mPurchaseHistoryList.setAdapter(mAdapter);

        mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);

        // The first load runs with isRefresh still false, so the refresh spinner is left alone.
        fetchData();
    }

    private void fetchData() {
        // The arguments are the shop id, a fixed message name and the user id. The last argument
        // is an MD5 digest of those same values written as key=value pieces with no separator, for
        // example message=cardlistshopid=<shop>userid=<user>. The digest therefore depends on the
        // order of the pieces as written.
        Subscription subscription = ApiRequest.getApiInstance()
                .getPurchaseHistory(DefaultDeploy.getInstance().getShopId(), "cardlist", UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("message=cardlist" + "shopid=" + DefaultDeploy.getInstance().getShopId() + "userid=" + UserUtils.getUserId()))
                .map(new Func1<PurchaseHistoryList, List<PurchaseHistoryList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<PurchaseHistoryList.JsonResultBean.DataBean> call(PurchaseHistoryList purchaseHistoryList) {
                        // An unsuccessful result becomes null instead of an error, so it reaches
                        // onNext, which then adds nothing.
                        return purchaseHistoryList.getJsonResult().isSuccess() ? purchaseHistoryList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<PurchaseHistoryList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<PurchaseHistoryList.JsonResultBean.DataBean>>(getActivity()) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // On error, only the spinner is stopped. The empty image is not shown, so
                        // a failed refresh leaves an empty list with no image.
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(List<PurchaseHistoryList.JsonResultBean.DataBean> list) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A null list (unsuccessful response) or an empty list leaves mList and
                        // the adapter untouched.
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        // This tests the accumulated mList, not the delivered list, so the image
                        // appears only when no rows are held at all. Nothing here hides it again;
                        // onRefresh does that.
                        if (mList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    @Override
    public void onRefresh() {
        // The image is hidden before reloading, so it reappears only if the new load also leaves
        // mList empty.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        // Clearing first keeps onNext's addAll from appending the new rows after the old ones. The
        // notify right after empties the visible list at once, while the request is still running.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

}
