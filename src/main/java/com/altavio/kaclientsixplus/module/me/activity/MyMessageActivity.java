/*
 * Shows the user's messages as a paged, pull-to-refresh list. onCreate wires the views, the
 * activity itself becomes the refresh listener, and the first fetch requests page 0. fetchData
 * requests the page in pageIndex and appends its rows to mList, which the MessageListAdapter
 * shares by reference. onRefresh clears the list and restarts at page 0, while onLoadMore advances
 * pageIndex. The isRefresh and isLoadMore flags, set before each fetch, decide whether the
 * callbacks stop the spinner, roll the page back or show the empty image.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.adapter.MessageListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.MessageList;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class MyMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView mBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mMessageList;
    private MessageListAdapter mAdapter;
    private ImageView mEmptyView;
    /**
     * 是否下拉刷新
     */
    private boolean isRefresh;

    /**
     * 列表开始加载的页数
     */
    private int pageIndex = 0;
    /**
     * mList---消息列表
     */
    private List<MessageList.JsonResultBean.DataBean> mList = new ArrayList<>();
    /**
     * 是否是上拉加载
     */
    private boolean isLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        mBack = (ImageView) findViewById(R.id.iv_back);

        //refreshLayout更新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);  //设置进度的大小

        mMessageList = (ListView) findViewById(R.id.lv_messageList);
        // The activity is passed as the scroll listener without implementing one itself, so scroll
        // handling comes from BaseActivity.
        mMessageList.setOnScrollListener(this);
        // The adapter holds the same mList instance, so addAll or clear followed by
        // notifyDataSetChanged is how list changes reach the screen.
        mAdapter = new MessageListAdapter(this, mList);
        mMessageList.setAdapter(mAdapter);
        mEmptyView = (ImageView) findViewById(R.id.iv_emptyView);

        setClickViews(mBack);

        fetchData();
    }

    private void fetchData() {
        // pageIndex is read when the request is built, so callers must adjust it before calling.
        // The last argument is a signature from EncryptUtils.encryptByMD5 over a string that
        // includes the user id.
        Subscription subscription = ApiRequest.getApiInstance().getMyMessage("altavio",pageIndex, UserUtils.getUserId(),EncryptUtils.encryptByMD5("appName=altavio"+"userid="+UserUtils.getUserId()))
                //检查MessageList.JsonResultBean的数据是否获取成功
                .map(new Func1<MessageList,List<MessageList.JsonResultBean.DataBean>>(){
                    @Override
                    public List<MessageList.JsonResultBean.DataBean> call(MessageList messageList) {
                        // An unsuccessful response becomes null rather than an error, so onNext
                        // must cope with a null list.
                        return messageList.getJsonResult().isSuccess() ? messageList.getJsonResult().getData() : null;
                    }
                }).compose(RxSchedulersHelper.<List<MessageList.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<MessageList.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A failed load-more undoes onLoadMore's increment, so the same page is
                        // asked for again. For example, page 2 fails, pageIndex returns to 1, and
                        // the next load-more requests 2 again.
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onNext(List<MessageList.JsonResultBean.DataBean> messageList) {
                          if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Only non-empty pages are appended; null and empty results leave mList
                        // and the adapter untouched.
                        if (messageList != null && messageList.size() > 0) {
                            mList.addAll(messageList);
                            mAdapter.notifyDataSetChanged();
                        }
                        // An empty page during load-more means the end was reached: the page is
                        // stepped back and a "no more data" toast is shown. Otherwise, after a
                        // refresh or the first load, an empty mList reveals the empty image.
                        if (isLoadMore && (messageList == null || messageList.size() == 0)) {
                            pageIndex--;
                            showToast("没有数据了");
                        }
                        else if (mList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Hands the subscription to BaseActivity's addSubscription.
        addSubscription(subscription);
    }

    @Override
    protected void onLoadMore() {
        // isRefresh is set here as well, so the callbacks also call setRefreshing(false) after a
        // load-more.
        isRefresh = true;
        isLoadMore = true;
        pageIndex++;
        fetchData();
    }

    @Override
    public void onRefresh() {
        // The empty image is hidden before reloading; it reappears only if the reload yields no
        // rows.
        if(mEmptyView.getVisibility()== View.VISIBLE)
        {
            mEmptyView.setVisibility(View.GONE);
        }
        isRefresh = true;
        isLoadMore = false;
        // Page and list are reset before the fetch so the new rows replace the old ones instead of
        // being appended after them.
        pageIndex = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        fetchData();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; it acts like the system back key.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
