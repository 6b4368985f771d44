/*
 * Shows one item's detail screen and lets the user buy it, collect it or share it. onCreate reads
 * productId and isProduct from the intent and builds the views. fetchData then loads the title,
 * price, image, intro page, collection state and coupon tags. The submit button and the share
 * handler reuse those fetched fields. isProduct picks the flow: a product gets a buy label and hot
 * icon and opens ReceiptInfoActivity, while any other item opens SubmitOrderActivity and may show
 * coupon tags. Toggling collection flips isCollected only after a successful server reply, then
 * announces the change in a local broadcast.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.DiscountTagAdapter;
import com.altavio.kaclientsixplus.module.home.bean.ProductDetails;
import com.altavio.kaclientsixplus.module.home.bean.SetCollectionResult;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WechatShareManager;
import com.altavio.kaclientsixplus.widget.HorizontalListView;
import com.altavio.kaclientsixplus.widget.ShareToWechatPopupWindow;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class PurchaseActivity extends BaseActivity
{
    private Context                 mContext;
    private ImageView               mBack;
    private ImageView               mLike;
    private ImageView               mIvShare;
    private ImageView               mArticle;
    private ImageView               mType;
    private TextView                mTitle;
    private TextView                mPrice;
    private TextView                mPrePrice;
    private TextView                mSubmit;
    private HorizontalListView      mDiscountTagListView;
    private WebView                 mIntro;
    private DiscountTagAdapter      mAdapter;
    private String                  productId;
    private String                  imageUrl;
    private String                  title;
    private String                  price;
    /**
     * False when the intent carries no isProduct extra, so the non-product flow is the default.
     */
    private boolean                 isProduct;
    /**
     * Set from the detail reply and flipped only after a successful toggle reply, so setLikeAction
     * sends the opposite of the server's last reported state.
     */
    private boolean                 isCollected; // 是否已经被收藏

    /**
     * Backs mAdapter by reference; fetchData fills it with the coupon labels.
     */
    private List<String>            tagList = new ArrayList<>();

    private final static int TO_ADD_COLLECTION = 0; // 执行收藏操作
    private final static int TO_REMOVE_COLLECTION = 1; // 执行取消收藏操作
    /**
     * Sent as the user id in the detail request when nobody is logged in.
     */
    private final static int LOGOUT_USER_ID = 0; // 未登录用户的 ID

    // 分享到朋友圈
    private final String appName = DefaultDeploy.getInstance().getShopName();
    private ShareToWechatPopupWindow mShareToWechatPopupWindow;

    private WechatShareManager.ShareContentWebpage mShareContentWebpag;

    private String QRCodeUrl = "http://cloud.example/authforapp/toWechatOpenAction.action"; //微信登陆二维码链接
    /**
     * Rebuilt on every share click from the current user id, shop id and productId.
     */
    private String QRShareCodeUrl = "";//分享二维码地址
    // 单品分享的二维码
    private View.OnClickListener itemsOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The popup is closed first. The sharing itself runs on a new thread, because
            // loadImageAsBitmap returns the item image as a Bitmap directly rather than through a
            // callback.
            mShareToWechatPopupWindow.dismiss();

            QRShareCodeUrl = "";
            // Example: for user 12, shop 3 and product 45 this yields QRCodeUrl followed by
            // ?userid=12&shopid=3&goodid=45&1=1.
            QRShareCodeUrl = QRCodeUrl + "?userid=" + UserUtils.getUserId() + "&shopid=" + DefaultDeploy.getInstance().getShopId() + "&goodid=" + productId + "&1=1";

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Bitmap logCodeBitmap = ImageLoader.getDefault().loadImageAsBitmap(mContext, imageUrl);
                    WechatShareManager wxShareManager = WechatShareManager.getInstance(mContext);
                    // imageUrl and title come from fetchData, so they are still null if sharing is
                    // tapped before the detail reply arrives.
                    mShareContentWebpag = wxShareManager.getShareContentWebpag(appName,title, QRShareCodeUrl,logCodeBitmap);

                    // The id of the tapped popup row picks the second argument of shareByWebchat:
                    // 0 for the share-to-friend row, 1 for the share-to-friends-circle row.
                    switch (v.getId()){
                        //分享到微信好友
                        case R.id.ll_wechat_share_to_friend:
                            wxShareManager.shareByWebchat(mShareContentWebpag, 0);
                            break;

                        //分享到微信朋友圈
                        case R.id.ll_wechat_share_to_friends:
                            wxShareManager.shareByWebchat(mShareContentWebpag, 1);
                            break;
                    }
                }
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        mContext = this;
        // Passed unchanged to the detail request, the collection request and the intro page URL;
        // it is null if the extra is absent.
        productId = getIntent().getStringExtra("productId");
        // Read before initComponent runs, because initComponent uses it to relabel the submit
        // button and swap the type icon.
        isProduct = getIntent().getBooleanExtra("isProduct",false);

        // 初始化界面组件
        initComponent();

        setClickViews(mBack, mLike, mSubmit,mIvShare);

        // 从网络获取界面所需数据
        fetchData(productId);
    }

    private void initComponent()
    {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mLike = (ImageView) findViewById(R.id.iv_like);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mArticle = (ImageView) findViewById(R.id.iv_article);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mPrePrice = (TextView) findViewById(R.id.tv_prePrice);
        // The strike-through marks the previous price, which is shown beside the current one.
        mPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mType = (ImageView) findViewById(R.id.iv_type);

        mDiscountTagListView = (HorizontalListView) findViewById(R.id.hsl_discountList);
        mAdapter = new DiscountTagAdapter(this, tagList);
        mDiscountTagListView.setAdapter(mAdapter);

        mIntro = (WebView) findViewById(R.id.wv_intro);
        WebSettings webSettings = mIntro.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A cached copy is used when one exists; otherwise the page is loaded from the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        mIntro.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true after loading the URL here keeps every link opened from the intro
                // page inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        mSubmit = (TextView) findViewById(R.id.tv_submit);
        // Only the product flow changes the label and icon; other items keep the ones from the
        // layout.
        if(isProduct)
        {
            mSubmit.setText("立即购买");
            mType.setImageResource(R.drawable.icon_hot);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back: // 点击返回
                onBackPressed();
                break;
            case R.id.iv_share: // 点击分享
                mShareToWechatPopupWindow = new ShareToWechatPopupWindow(PurchaseActivity.this, itemsOnClick);
                mShareToWechatPopupWindow.showAtLocation((View) findViewById(R.id.activity_purchase),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.iv_like: // 点击收藏
                // Collecting needs both the network and a login. Without the network a warning
                // dialog is shown and nothing else happens. Without a login the login screen opens
                // instead of the toggle.
                if(!NetworkUtils.isNetworkAvailable(mContext))
                {
                    showWarningDialog(R.string.network_not_available);
                    return;
                }
                if (!UserUtils.isLoggedIn())
                    startActivity(new Intent(this, LoginActivity.class).putExtra("isFromStart", false));
                else
                    setLikeAction(isCollected);
                break;
            case R.id.tv_submit: // 点击确定

                // 如果没有登录向跳转到登录界面
                if(!UserUtils.isLoggedIn())
                {
                    startActivity(new Intent(this, LoginActivity.class).putExtra("isFromStart", false));
                    return;
                }

                // Forwards the fields fetched by fetchData; before that reply arrives they are
                // null.
                Intent intent = new Intent(mContext, isProduct ? ReceiptInfoActivity.class : SubmitOrderActivity.class);
                intent.putExtra("imageUrl",imageUrl);
                intent.putExtra("title",title);
                intent.putExtra("price",price);
                intent.putExtra("productId", productId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 请求界面所需数据
     */
    private void fetchData(final String productId)
    {
        // Logged-out users are queried with LOGOUT_USER_ID, which is 0.
        int userId = UserUtils.isLoggedIn() ? UserUtils.getUserId() : LOGOUT_USER_ID;

        Subscription subscription = ApiRequest.getApiInstance()
                .getProductDetail(productId, userId)
                .map(new Func1<ProductDetails, ProductDetails.JsonResultBean>()
                {
                    @Override
                    public ProductDetails.JsonResultBean call(ProductDetails serviceList)
                    {
                        return serviceList.getJsonResult();
                    }
                })
                .compose(RxSchedulersHelper.<ProductDetails.JsonResultBean>switchSchedulers())
                .subscribe(new RxSubscriber<ProductDetails.JsonResultBean>(this)
                {
                    @Override
                    public void onNext(ProductDetails.JsonResultBean jsonResultBean)
                    {
                        // A reply that is not successful leaves every view in its initial state;
                        // nothing is shown to the user from here.
                        if (jsonResultBean.isSuccess())
                        {
                            // Only the first data entry is used for the image, title and prices.
                            if(jsonResultBean.getData() != null && jsonResultBean.getData().size() > 0)
                            {
                                // 初始化数据
                                imageUrl = jsonResultBean.getData().get(0).getWebmess_productimage();
                                title = jsonResultBean.getData().get(0).getWebmess_d_title();
                                price = jsonResultBean.getData().get(0).getWebmess_d_price();

                                // 设置界面显示内容
                                ImageLoader.getDefault().loadImage(mContext, imageUrl, R.drawable.pic_default_square, mArticle);
                                mTitle.setText(title);
                                mPrice.setText("￥"+price);
                                mPrePrice.setText("￥"+jsonResultBean.getData().get(0).getWebmess_d_pub_price());
                                // The intro page is loaded from productId alone, not from any
                                // field of the reply.
                                mIntro.loadUrl("http://cloud.example/webapp/projectDetail.jsp?id="+productId);
                            }

                            // 初始化收藏按钮的显示状态
                            isCollected = jsonResultBean.getExtra().isIscollect();
                            // Only the collected case changes the icon; otherwise the image set in
                            // the layout stays.
                            if(isCollected)
                              setLikeButtonImage(isCollected);

                            // 初始化优惠券数据
                            if(!isProduct && jsonResultBean.getExtra().getCouponList().size() > 0)
                            {
                                mDiscountTagListView.setVisibility(View.VISIBLE);

                                tagList.addAll(jsonResultBean.getExtra().getCouponList());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                })
                ;
        addSubscription(subscription);
    }

    /**
     * 列表项收藏或者取消收藏操作
     *
     * @param currentState 当前项的是否被收藏状态
     */
    private void setLikeAction(final boolean currentState)
    {
        // 操作方式
        int operation = currentState ? TO_REMOVE_COLLECTION : TO_ADD_COLLECTION;

        // Besides the product and the operation, the request carries an MD5 digest that
        // EncryptUtils computes from a fixed prefix followed by the user id.
        ApiRequest.getApiInstance()
                .setGoodCollection("altavio", productId, operation, UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .map(new Func1<SetCollectionResult, SetCollectionResult.JsonResultBean>()
                {
                    @Override
                    public SetCollectionResult.JsonResultBean call(SetCollectionResult setCollectionResult)
                    {
                        return setCollectionResult.getJsonResult();
                    }
                })
                .compose(RxSchedulersHelper.<SetCollectionResult.JsonResultBean>switchSchedulers())
                .subscribe(new RxSubscriber<SetCollectionResult.JsonResultBean>(this)
                {
                    @Override
                    public void onNext(SetCollectionResult.JsonResultBean resultBean)
                    {
                        if (resultBean.isSuccess())
                        {
                            // 更新 UI 收藏按钮的状态
                            isCollected = !isCollected;
                            setLikeButtonImage(isCollected);
                            // 当收藏状态改变时发送广播，结果码区分产品与服务
                            final int productId = isProduct ? -7 : -6;
                            sendBroadCast(productId);
                        }
                        // The server's message is shown whether or not the toggle succeeded.
                        showToast(resultBean.getMsg());
                    }
                });
    }

    private void setLikeButtonImage(boolean isCollected)
    {
        mLike.setImageResource(isCollected ? R.drawable.like_checked : R.drawable.like);
    }

    /**
     * Puts the result code in the extras of an app_display_update intent and sends it through
     * LocalBroadcastManager, so only receivers registered there within this app get it.
     */
    public void sendBroadCast(int resultCode)
    {
        Intent intent = new Intent("app_display_update"); // 要发送的一个字符串，用于后续Component接收。
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
