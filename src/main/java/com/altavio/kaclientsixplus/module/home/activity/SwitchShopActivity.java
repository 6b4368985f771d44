/*
 * Lets the user pick one of the agent's shops and hands the choice back to the calling screen. The
 * shop list is loaded once on create into mList, which the adapter shares. The row whose shop id
 * equals the "extra" Intent value is checked in advance and its index is kept in defaultPosition.
 * On confirm, a checked row different from that default is returned as RESULT_OK with its id, name
 * and phone, and a resultCode-0 local broadcast is sent. The screen then finishes either way.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.Intent;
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
import com.altavio.kaclientsixplus.module.home.adapter.ShopListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.ShopList;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 路径:com.altavio.kaclientsixplus.module.home.activity
 * 功能:切换店铺
 */

public class SwitchShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView mBack;
    private TextView mChoose;
    private ListView mShopList;
    /**
     * Filled only by the single load in onCreate; notifyDataSetChanged must follow any change
     * because the adapter reads this list.
     */
    private List<ShopList.JsonResultBean.DataBean> mList = new ArrayList<>();
    private ShopListAdapter adapter;
    /**
     * Stays 0 when no shop matches the default, so confirming row 0 then counts as no change.
     */
    private int defaultPosition;
    private String defaultShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_shop);
        defaultShop = getIntent().getStringExtra("extra");
        mBack = (ImageView) findViewById(R.id.iv_back);
        mChoose = (TextView) findViewById(R.id.tv_choose);
        mShopList = (ListView) findViewById(R.id.lv_shopList);
        adapter = new ShopListAdapter(SwitchShopActivity.this, mList);
        mShopList.setAdapter(adapter);
        setClickViews(mBack, mChoose);
        Subscription subscription = ApiRequest.getApiInstance().getShopList(DefaultDeploy.getInstance().getAgentId())
                .map(new Func1<ShopList, List<ShopList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ShopList.JsonResultBean.DataBean> call(ShopList shopList) {
                        // A failed response becomes null, which onNext treats the same as an empty
                        // list.
                        return shopList.getJsonResult().isSuccess() ? shopList.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ShopList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ShopList.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onNext(List<ShopList.JsonResultBean.DataBean> list) {
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Every row is compared, so if several share the default id the last
                            // match is the one checked and recorded.
                            for (ShopList.JsonResultBean.DataBean bean : mList) {
                                if (defaultShop.equals(bean.getShop_id())) {
                                    defaultPosition = mList.indexOf(bean);
                                    mShopList.setItemChecked(defaultPosition, true);
                                }
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_choose:
                int checkedPosition = mShopList.getCheckedItemPosition();
                // nothing checked (e.g. list empty) means no shop change
                if (checkedPosition != ListView.INVALID_POSITION && defaultPosition != checkedPosition) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", mList.get(checkedPosition).getShop_id());
                    intent.putExtra("name", mList.get(checkedPosition).getName());
                    intent.putExtra("phone", mList.get(checkedPosition).getPhone());
                    // With no setResult call (no change), the caller receives the default
                    // RESULT_CANCELED.
                    setResult(RESULT_OK, intent);
                    // Sends resultCode 0 on "app_display_update"; SubmitSkuActivity's receiver on
                    // that action reacts only to 1 and -1.
                    sendBroadCast(0, "");
                }
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * The values are packed into a Bundle because receivers read them back through getExtras(),
     * under the keys "resultCode" and "message".
     */
    public void sendBroadCast(int resultCode, String message) {
        Intent intent = new Intent("app_display_update");
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
