/*
 * Shows a product catalogue as tabs, one pager page per tab. The tab list comes from a request
 * made with the agent id from DefaultDeploy. initComponent must run before getTabCounts: the
 * network callback appends to tabList, which is the same list instance the adapter was built with,
 * and then notifies the adapter and shows the tab strip. Back and search clicks reach onClick once
 * setClickViews has registered both views.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.ProductTabPagerAdapter;
import com.altavio.kaclientsixplus.module.home.bean.ProductTab;
import com.altavio.kaclientsixplus.module.item.activity.SearchActivity;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ProductActivity extends BaseActivity
{
    private ImageView               mBack;
    private ImageView               mSearch;
    private TabLayout               mTabLayout;
    private ViewPager               mProductPager;
    private ProductTabPagerAdapter  mAdapter;

    /**
     * Shared with mAdapter by reference. It starts empty, so the pager has no pages until the tab
     * request succeeds, and it is only ever appended to.
     */
    private List<ProductTab.JsonResultBean.DataBean> tabList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        initComponent();

        getTabCounts();

        setClickViews(mBack, mSearch);
    }

    private void initComponent()
    {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSearch = (ImageView) findViewById(R.id.iv_search);
        mTabLayout = (TabLayout) findViewById(R.id.tl_productTabs);
        mProductPager = (ViewPager) findViewById(R.id.vp_productPager);

        // The adapter keeps this same list, so the later addAll in getTabCounts becomes visible to
        // it once notifyDataSetChanged is called.
        mAdapter = new ProductTabPagerAdapter(getSupportFragmentManager(), tabList);
        mProductPager.setAdapter(mAdapter);
        // Tab titles are taken from the pager's adapter, so tabs appear as soon as the adapter
        // gains pages.
        mTabLayout.setupWithViewPager(mProductPager);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back: // 返回
                onBackPressed();
                break;
            case R.id.iv_search: // 搜索
                startActivity(new Intent(this,SearchActivity.class));
                break;
        }
    }

    /**
     * Requests the tab list for the configured agent. A reply whose result is not successful maps
     * to null, which onNext treats like an empty list, leaving the screen unchanged.
     */
    private void getTabCounts()
    {
        Subscription subscription = ApiRequest.getApiInstance()
                .getProductTab(DefaultDeploy.getInstance().getAgentId())
                .map(new Func1<ProductTab, List<ProductTab.JsonResultBean.DataBean>>()
                {
                    @Override
                    public List<ProductTab.JsonResultBean.DataBean> call(ProductTab productTab)
                    {
                        return productTab.getJsonResult().isSuccess() ? productTab.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<ProductTab.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<ProductTab.JsonResultBean.DataBean>>(this)
                {
                    @Override
                    public void onNext(List<ProductTab.JsonResultBean.DataBean> dataBeen)
                    {
                        // A null or empty list leaves the tab strip at the visibility set in the
                        // layout; only a non-empty list adds pages and makes the strip visible.
                        if(dataBeen != null && dataBeen.size() > 0)
                        {
                            tabList.addAll(dataBeen);
                            mAdapter.notifyDataSetChanged();

                            mTabLayout.setVisibility(View.VISIBLE);
                        }
                    }
                })
                ;
        // The Subscription is handed to the base activity through addSubscription rather than
        // being kept here.
        addSubscription(subscription);
    }
}
