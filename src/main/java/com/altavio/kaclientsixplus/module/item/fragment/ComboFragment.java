/*
 * Shows a paged list of item entries for the current shop, category 3, in a ListView under a
 * SwipeRefreshLayout. Each page fetched is appended to mList, which the adapter also holds, so the
 * visible rows follow that list after notifyDataSetChanged. onViewCreated fetches page 0,
 * onRefresh clears and starts again at page 0, and onLoadMore requests the next page, reverting
 * pageIndex if that page fails or is empty. A local "app_display_update" broadcast with resultCode
 * 0 sets isUpdate, and the next onResume reloads from page 0. The receiver is registered in
 * onAttach and removed in onDestroy.
 */
package com.altavio.kaclientsixplus.module.item.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.item.adapter.ItemCommonListAdapter;
import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ComboFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/* ================================================================================================
	 * Variable
     * ---------------------------------------------------------------------------------------------*/
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Held by the adapter as well, so it is only ever cleared or appended to, never reassigned.
	 */
	private List<ItemsTypeBean.JsonResultBean.DataBean> mList = new ArrayList<>();

	private ItemCommonListAdapter mAdapter;
	/**
	 * Zero-based page index for the next request, kept in step with the pages actually loaded.
	 */
	private int pageIndex = 0;
	/**
	 * Marks the list as stale after a broadcast; onResume reloads it and clears the flag.
	 */
	private boolean isUpdate;
	/* ================================================================================================
	 * Views
	 * ---------------------------------------------------------------------------------------------*/
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mComboList;
	private ImageView mEmptyView;
	/**
	 * Read by the fetch callbacks to decide on spinner handling and page rollback.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;

	/* ================================================================================================
     * Life  Control
     * ---------------------------------------------------------------------------------------------*/

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registration happens at attach time, before any view exists, so early broadcasts are not
		// lost.
		registerBroadCastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_items_combo, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_blue_light);
		mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

		mComboList = (ListView) view.findViewById(R.id.lv_comboList);

		// The fragment must be an AbsListView.OnScrollListener, which it can only be through
		// BaseFragment.
		mComboList.setOnScrollListener(this);
		mAdapter = new ItemCommonListAdapter(getActivity(), mList);
		mComboList.setAdapter(mAdapter);
		mEmptyView = (ImageView) view.findViewById(R.id.iv_emptyView);
		// Runs the first load with both flags false, so a failed first page changes no state.
		fetchData();
	}

	/* ================================================================================================
     * Methods for/from SuperClass/Interface
     * ---------------------------------------------------------------------------------------------*/


	private void fetchData() {
		// Requests category 3 for the shop and current page; the map sends null on an unsuccessful
		// result so onNext handles that case.
		Subscription subscription = ApiRequest.getApiInstance().getItemsTypeList(DefaultDeploy.getInstance().getShopId(), "item", 3, pageIndex)
				.map(new Func1<ItemsTypeBean, List<ItemsTypeBean.JsonResultBean.DataBean>>() {
					@Override
					public List<ItemsTypeBean.JsonResultBean.DataBean> call(ItemsTypeBean bean) {

						return bean.getJsonResult().isSuccess() ? bean.getJsonResult().getData() : null;

					}
				}).compose(RxSchedulersHelper.<List<ItemsTypeBean.JsonResultBean.DataBean>>switchSchedulers())
				.subscribe(new RxSubscriber<List<ItemsTypeBean.JsonResultBean.DataBean>>(getActivity()) {
					@Override
					public void onError(Throwable error) {
						super.onError(error);
						if (isRefresh)
							mSwipeRefreshLayout.setRefreshing(false);
						// Reverts the page advanced by onLoadMore, e.g. a failed page 1 resets
						// pageIndex to 0.
						if (isLoadMore) {
							pageIndex--;
						}

					}

					@Override
					public void onNext(List<ItemsTypeBean.JsonResultBean.DataBean> data) {
						if (isRefresh)
							mSwipeRefreshLayout.setRefreshing(false);
						// With load-more, an empty or null page restores the previous index and
						// shows a toast, leaving the rows untouched.
						if (isLoadMore && (data == null || data.size() == 0)) {
							pageIndex--;
							showToast("没有数据了");
						} else {
							// Appends a non-empty page; the empty view shows only when no rows
							// have been loaded at all.
							if (data != null && data.size() > 0) {
								mList.addAll(data);
								mAdapter.notifyDataSetChanged();
							}
							if (mList.size() == 0) {
								mEmptyView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		((BaseActivity) getActivity()).addSubscription(subscription);
	}

	@Override
	protected void onLoadMore() {
		// isRefresh makes the callbacks stop the spinner when this page arrives.
		isRefresh = true;
		isLoadMore = true;
		++pageIndex;
		fetchData();
	}

	@Override
	public void onRefresh() {
		// Hides the empty view before reloading; it returns only if the new result is empty as
		// well.
		if (mEmptyView.getVisibility() == View.VISIBLE) {
			mEmptyView.setVisibility(View.GONE);
		}
		isRefresh = true;
		isLoadMore = false;
		pageIndex = 0;
		// Clears the rows before fetching so page 0 starts the list afresh.
		mList.clear();
		mAdapter.notifyDataSetChanged();
		fetchData();
	}

	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				// A resultCode of 0 marks the list for reload; all other codes are ignored.
				switch (b.getInt("resultCode")) {

					case 0:
						isUpdate = true;
						break;
					default:
						break;
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();

		// The receiver fires only for broadcasts sent with this exact action.
		intentFilter.addAction("app_display_update");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onAttach.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isUpdate) {
			if (mEmptyView.getVisibility() == View.VISIBLE) {
				mEmptyView.setVisibility(View.GONE);
			}
			// With isRefresh false, this reload leaves the spinner alone.
			isRefresh = false;
			isLoadMore = false;
			pageIndex = 0;
			mList.clear();
			mAdapter.notifyDataSetChanged();
			fetchData();
			// Resets isUpdate to false so the same broadcast does not cause another reload.
			isUpdate = !isUpdate;
		}
	}
}
