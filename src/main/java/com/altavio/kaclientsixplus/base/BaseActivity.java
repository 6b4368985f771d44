/*
 * Base for screens that ties a main-thread Handler, a set of Rx subscriptions and list paging to
 * the activity's life. Messages posted to mHandler reach dealWithMessage on the UI thread.
 * Subscriptions passed to addSubscription are cancelled in onDestroy, together with any pending
 * messages. Subclasses override onClick, dealWithMessage and onLoadMore, which are empty here.
 */
package com.altavio.kaclientsixplus.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.altavio.kaclientsixplus.interf.IHandleMessage;
import com.altavio.kaclientsixplus.interf.IUnsubscribe;
import com.altavio.kaclientsixplus.util.WarningDialog;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, IHandleMessage, IUnsubscribe {

    /**
     * Once unsubscribed, a CompositeSubscription cancels anything added later at once, so adding
     * after onDestroy starts nothing lasting.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dealWithMessage(msg);
        }
    };

    @Override
    public void dealWithMessage(Message msg) {
    }

    /**
     * Each view gets this activity as its listener, so clicks on any of them reach onClick, where
     * a subclass tells them apart by id.
     */
    public void setClickViews(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到最后一行并停下时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Example: 20 rows, last visible position 19, scroll stopped, so onLoadMore runs. The
            // count check matters because on an empty list the last visible position is -1, which
            // equals count minus one.
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected void onLoadMore() {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showWarningDialog(String msg) {
        WarningDialog.showDialog(this, msg);
    }

    public void showWarningDialog(int resId) {
        WarningDialog.showDialog(this, resId);
    }

    public void addSubscription(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped before teardown, so dealWithMessage never runs on a
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        unsubscribe();
        super.onDestroy();
    }
}
