/*
 * Lets the user start an item search either by typing a keyword or by tapping a hot-search tag
 * loaded from the server. Both paths open the results screen with the same two extras. A keyword
 * search sends checkedTag -1 and the trimmed text. A tag tap sends an empty keyword and the tag's
 * numeric id. The tag list is fetched once in onCreate and either fills the grid or, if empty,
 * shows a no-tags message.
 */
package com.altavio.kaclientsixplus.module.item.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.item.adapter.TagGridViewAdapter;
import com.altavio.kaclientsixplus.module.item.bean.HotSearchResult;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Search type sent with the hot-tag request; it matches the type the results screen uses.
     */
    public static final int SEARCH_TYPE_ITEM = 2;
    private ImageView mBack;
    private EditText mSearchBar;
    private TextView mSearch;
    private LinearLayout mHotTagLayout;
    private TextView mNoHotTag;
    private GridView mHotTag;
    /**
     * -1 means no tag is selected; it is the value sent for keyword searches.
     */
    private int checkedTag = -1;//选中的热搜标签
    private String keyWord = "";//搜索词
    /**
     * Backing list shared with the tag adapter; its positions match the grid positions used in
     * onItemClick.
     */
    private List<HotSearchResult.JsonResultBean.DataBean> mList = new ArrayList<>();
    private TagGridViewAdapter mTagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSearchBar = (EditText) findViewById(R.id.et_searchBar);
        mSearch = (TextView) findViewById(R.id.tv_search);
        mHotTagLayout = (LinearLayout) findViewById(R.id.ll_hotTagLayout);
        mNoHotTag = (TextView) findViewById(R.id.tv_noHotTag);
        mHotTag = (GridView) findViewById(R.id.gv_hotTag);
        mHotTag.setOnItemClickListener(this);
        mTagAdapter = new TagGridViewAdapter(this, mList);
        mHotTag.setAdapter(mTagAdapter);
        setClickViews(mBack, mSearch);
        getHotSearchTag();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // The checks run in order: empty after trimming, then emoji in the raw text, then
                // network availability. Only the first failing check shows its warning.
                if (TextUtils.isEmpty(mSearchBar.getText().toString().trim())) {
                    showWarningDialog("请输入关键字");
                } else if (RegexMatches.hasEmoji(mSearchBar.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    // 检测网络是否可用
                    showWarningDialog(R.string.network_not_available);
                } else {
                    // Reset to -1 so a keyword search never carries a tag chosen earlier.
                    checkedTag = -1;
                    keyWord = mSearchBar.getText().toString().trim();
                    Intent openSearchResult = new Intent(this, SearchResultActivity.class);
                    openSearchResult.putExtra("checkedTag", checkedTag);
                    openSearchResult.putExtra("keyWord", keyWord);
                    startActivity(openSearchResult);
                }
                break;
        }
    }

    private void getHotSearchTag() {
        Subscription subscription = ApiRequest
                .getApiInstance()
                .getHotSearchTag(DefaultDeploy.getInstance().getShopId(), SEARCH_TYPE_ITEM)
                .map(new Func1<HotSearchResult, List<HotSearchResult.JsonResultBean.DataBean>>() {
                    @Override
                    public List<HotSearchResult.JsonResultBean.DataBean> call(HotSearchResult hotSearchResult) {
                        // A response not marked successful becomes null, which onNext shows as no
                        // tags.
                        if (hotSearchResult.getJsonResult().isSuccess()) {
                            return hotSearchResult.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .compose(RxSchedulersHelper.<List<HotSearchResult.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<HotSearchResult.JsonResultBean.DataBean>>(this) {
                    @Override
                    public void onNext(List<HotSearchResult.JsonResultBean.DataBean> beanList) {
                        // The section is revealed on any emitted result, and exactly one of the
                        // grid or the no-tags text is made visible with it.
                        mHotTagLayout.setVisibility(View.VISIBLE);
                        if (beanList != null && beanList.size() > 0) {
                            // Rows are appended, not replaced; this relies on getHotSearchTag
                            // running only once, from onCreate.
                            mList.addAll(beanList);
                            mTagAdapter.notifyDataSetChanged();
                            mHotTag.setVisibility(View.VISIBLE);
                        } else {
                            mNoHotTag.setVisibility(View.VISIBLE);
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        keyWord = "";//查询热搜标签时,把搜索词赋值为空
        // The tag id arrives as a string; a value that is not a number makes parseInt throw
        // NumberFormatException.
        checkedTag = Integer.parseInt(mList.get(position).getId());
        Intent openSearchResult = new Intent(SearchActivity.this, SearchResultActivity.class);
        openSearchResult.putExtra("checkedTag", checkedTag);
        openSearchResult.putExtra("keyWord", keyWord);
        startActivity(openSearchResult);
    }
}
