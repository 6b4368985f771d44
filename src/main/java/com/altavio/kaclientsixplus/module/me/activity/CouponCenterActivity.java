/*
 * Shows a paged list of coupons the server offers for the configured agent and lets the user claim
 * one by tapping it. onRefresh and onLoadMore set pageIndex and the isRefresh/isLoadMore flags,
 * then call fetchData, whose subscriber reads those flags to decide how the reply is merged into
 * mList. A successful claim removes that row and sets hasNewCoupon. When the user leaves,
 * onBackPressed sends a local broadcast with result code -9 only if at least one claim succeeded.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.adapter.CouponCenterAdapter;
import com.altavio.kaclientsixplus.module.me.bean.AcquireCouponResult;
import com.altavio.kaclientsixplus.module.me.bean.CouponCenterResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class CouponCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView mBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mCouponList;
    private ImageView mEmptyView;

    /**
     * Zero-based page number sent to the server. onLoadMore increments it before fetching, and it
     * is stepped back when that page fails or comes back empty, so it keeps naming the last page
     * that actually loaded.
     */
    private int pageIndex = 0;

    private boolean isLoadMore;
    private boolean isRefresh;
    /**
     * Set on the first successful claim and never cleared, so it covers every claim made while
     * this screen is open.
     */
    private boolean hasNewCoupon;

    private CouponCenterAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private List<CouponCenterResult.JsonResultBean.DataBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mCouponList = (ListView) findViewById(R.id.lv_couponList);
        mCouponList.setOnScrollListener(this);
        mAdapter = new CouponCenterAdapter(this, mList);
        mCouponList.setAdapter(mAdapter);
        mCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap on an empty list sends no request. Otherwise position indexes mList
                // directly, because the adapter shows this same list in the same order.
                if (mList.size() != 0) {
                    // The row position is passed along so that the success handler can remove
                    // exactly that row.
                    emitAcquireCouponRequest(mList.get(position).getId(), position);
                }
            }
        });

        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);

        setClickViews(mBack);

        // The first load runs with both flags false, so its result goes through the append branch
        // and can show the empty view.
        fetchData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The broadcast is sent after super.onBackPressed, and only when a claim succeeded.
        if (hasNewCoupon) {
            sendBroadCast(-9);
        }
    }

    /**
     * Requests page pageIndex for the agent id and user id, signed with a value built from the app
     * name and user id. Results are always appended, so a refresh must clear mList before calling
     * this.
     */
    private void fetchData() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getAgentCoupon("altavio", DefaultDeploy.getInstance().getAgentId(),
                        pageIndex, UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=" + "altavio" + "userid=" + UserUtils.getUserId()))
                .map(new Func1<CouponCenterResult, List<CouponCenterResult.JsonResultBean.DataBean>>() {
                    @Override
                    public List<CouponCenterResult.JsonResultBean.DataBean> call(CouponCenterResult couponCenterResult) {
                        // A failed response is mapped to null, so onNext treats it like an empty
                        // page instead of an error.
                        return couponCenterResult.getJsonResult().isSuccess() ? couponCenterResult.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<CouponCenterResult.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<CouponCenterResult.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // If a load-more request fails at page 2, this moves back to 1, so the
                        // next load-more requests page 2 again.
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<CouponCenterResult.JsonResultBean.DataBean> dataBeen) {
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (isLoadMore && (dataBeen == null || dataBeen.size() == 0)) {
                            // No further page: step back to the last loaded one
                            pageIndex--;
                            showToast("没有数据了");
                        } else {
                            // A refresh or first load that returns nothing adds no rows but still
                            // reaches the empty-view check below.
                            if (dataBeen != null && dataBeen.size() > 0) {
                                mList.addAll(dataBeen);
                                mAdapter.notifyDataSetChanged();
                            }

                            // The empty view is shown only when nothing at all is loaded.
                            // onRefresh hides it again before the next fetch.
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Claims one coupon by id. position is final so that the callback can remove the claimed row
     * after the reply arrives.
     */
    private void emitAcquireCouponRequest(String couponId, final int position) {
        Subscription subscription = ApiRequest.getApiInstance()
                .emitCouponRequest("altavio", couponId,
                        UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=" + "altavio" + "userid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<AcquireCouponResult>switchSchedulers())
                .subscribe(new RxSubscriber<AcquireCouponResult>(this) {
                    @Override
                    public void onNext(AcquireCouponResult acquireCouponResult) {
                        if (acquireCouponResult.getJsonResult().isSuccess()) {
                            hasNewCoupon = true;
                            mList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            showToast("领取优惠卷成功");
                            if (mList.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On failure the server's own message is shown, and the list is left
                            // unchanged.
                            showWarningDialog(acquireCouponResult.getJsonResult().getMsg());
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

    /**
     * Sends the action "app_display_update" through LocalBroadcastManager, so only receivers in
     * this process registered for that action see it. The target value is carried in the int extra
     * "resultCode".
     */
    public void sendBroadCast(int target) {
        Intent intent = new Intent("app_display_update");
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", target);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
