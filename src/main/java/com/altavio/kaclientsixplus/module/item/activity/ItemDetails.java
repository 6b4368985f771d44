/*
 * Shows the detail screen for a single item, identified by the "itemId" intent extra. On creation
 * it wires the views, sets up the WebView and requests the item's details. The first returned row
 * fills the image, title, prices and HTML description, and its image URL, title and price are kept
 * in fields. The submit button later forwards those fields to the order screen. The like checkbox
 * sends a collect or uncollect request, but only for a logged-in user; otherwise it opens the
 * login screen.
 */
package com.altavio.kaclientsixplus.module.item.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.activity.SubmitOrderActivity;
import com.altavio.kaclientsixplus.module.home.bean.ProductDetails;
import com.altavio.kaclientsixplus.module.home.bean.SetCollectionResult;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 说明：项目详情<br>
 */
public class ItemDetails extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView mBack;
    private CheckBox mLike;
    private ImageView mArticle;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mPrePrice;
    private TextView mSubmit;
    private WebView mIntro;
    /**
     * These three fields are filled from the first detail row and passed on to the order screen;
     * until the details arrive they stay null and would be sent as null extras.
     */
    private String imageUrl;
    private String title;
    private String price;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        initView();
        initWebView();
        setClickViews(mBack, mSubmit);
        // The same extra is read again later as the item id for the collection request and as the
        // order's productId.
        String itemId = getIntent().getStringExtra("itemId");
        fetchData(itemId);
    }

    private void initWebView() {
        WebSettings webSettings = mIntro.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Cached pages are used whenever they exist, even if stale, and the network is used only
        // on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mIntro.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each clicked link in this same view; returning true marks the URL as
                // handled, so it is not passed to any other app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mLike = (CheckBox) findViewById(R.id.rb_like);
        mLike.setOnCheckedChangeListener(this);
        mArticle = (ImageView) findViewById(R.id.iv_article);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mPrePrice = (TextView) findViewById(R.id.tv_prePrice);
        // Adds the strike-through flag to the view's existing paint, so the original price appears
        // crossed out.
        mPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
        mSubmit = (TextView) findViewById(R.id.tv_submit);
        mIntro = (WebView) findViewById(R.id.wv_intro);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When logged out, the checked state is undone and the login screen opens. The
        // setChecked(false) call fires this listener again with isChecked false, and that call
        // returns here without a request.
        if (!UserUtils.isLoggedIn()) {
            if (isChecked) {
                buttonView.setChecked(false);
                startActivity(new Intent(this, LoginActivity.class).putExtra("isFromStart", false));
            }
            return;
        }
        // Checking sends 0 and unchecking sends 1. The last argument is an MD5 of a fixed prefix
        // followed by the user id, computed fresh for each call.
        addSubscription(ApiRequest.getApiInstance().setGoodCollection("altavio", getIntent().getStringExtra("itemId"), isChecked ? 0 : 1,
                UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<SetCollectionResult>switchSchedulers())
                .subscribe(new RxSubscriber<SetCollectionResult>(this) {
                    @Override
                    public void onNext(SetCollectionResult result) {
                        // The server's message is shown whether or not the request succeeded; the
                        // checkbox is not reverted on failure.
                        showToast(result.getJsonResult().getMsg());
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // Ordering requires a login; unlike the like box, this case only shows a toast and
                // does not open the login screen.
                if (!UserUtils.isLoggedIn()) {
                    showToast("未登录，无法预约！");
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), SubmitOrderActivity.class);
                intent.putExtra("productId", getIntent().getStringExtra("itemId"));
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("title", title);
                intent.putExtra("price", price);
                startActivity(intent);
                break;
        }
    }

    private void fetchData(String itemId) {
        Subscription subscription = ApiRequest
                .getApiInstance()
                .getProductDetail(itemId, 0)
                .map(new Func1<ProductDetails, List<ProductDetails.JsonResultBean.DataBean>>() {
                    @Override
                    public List<ProductDetails.JsonResultBean.DataBean> call(ProductDetails serviceList) {
                        // A response not marked successful is mapped to null, which onNext
                        // ignores, leaving the screen unfilled.
                        if (serviceList.getJsonResult().isSuccess()) {
                            return serviceList.getJsonResult().getData();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ProductDetails.JsonResultBean.DataBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.toString());
                    }

                    @Override
                    public void onNext(List<ProductDetails.JsonResultBean.DataBean> list) {
                        // A null or empty list changes nothing. Only the first row is read; any
                        // others are ignored.
                        if (list != null && list.size() > 0) {
                            imageUrl = list.get(0).getWebmess_productimage();
                            title = list.get(0).getWebmess_d_title();
                            price = list.get(0).getWebmess_d_price();
                            ImageLoader.getDefault().loadImage(getApplicationContext(), imageUrl, R.drawable.pic_default_square, mArticle);
                            mTitle.setText(title);
                            mPrice.setText("￥" + price);
                            mPrePrice.setText("￥" + list.get(0).getWebmess_d_pub_price());
                            // The description is HTML from the response, rendered with no base
                            // URL.
                            mIntro.loadDataWithBaseURL(null, list.get(0).getWebmess_d_content(), "text/html", "utf-8", null);
                        }
                    }
                });
        // Registered with the activity like the collection request in onCheckedChanged.
        addSubscription(subscription);
    }
}
