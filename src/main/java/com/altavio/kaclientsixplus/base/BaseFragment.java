/*
 * Fragment version of BaseActivity's click and paging helpers, without its Handler or
 * subscriptions. Clicks on views passed to setClickViews reach onClick, and stopping at the last
 * row calls onLoadMore. Both are empty here for subclasses to override.
 */
package com.altavio.kaclientsixplus.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.altavio.kaclientsixplus.util.WarningDialog;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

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
            // Example: 10 rows, last visible position 9, scroll idle, so onLoadMore runs; the
            // count check skips empty lists, where the last visible position is -1.
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected void onLoadMore() {
    }

    public void showToast(String msg) {
        // getActivity supplies the context, so call this only while the fragment is attached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showWarningDialog(int resId) {
        WarningDialog.showDialog(getActivity(), resId);
    }
}
