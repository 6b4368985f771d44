/*
 * Shows the detail page of one item whose id arrives in the "productId" intent extra. fetchData
 * loads the item's details once and fills the image, title, intro web page, price range, option
 * tags and coupon tags. Tapping an option tag stores its efficacy, consumable, count and price,
 * then posts UPDATE_SELECTED_PRICE to mHandler, and dealWithMessage shows that price. Submit needs
 * a selected tag and a logged-in user before it forwards the chosen values to SubmitSkuActivity.
 * Share opens a popup whose item click builds a link and loads the item bitmap on a worker thread
 * before sharing to WeChat.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.DiscountTagAdapter;
import com.altavio.kaclientsixplus.module.home.bean.SkuDetails;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WechatShareManager;
import com.altavio.kaclientsixplus.widget.HorizontalListView;
import com.altavio.kaclientsixplus.widget.ShareToWechatPopupWindow;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.functions.Func1;

/**
 * Implements OnCheckedChangeListener only so that the like checkbox can report its state through
 * onCheckedChanged.
 */
public class SkuActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView mBack, mIvShare;
    private CheckBox mLike;
    private ImageView mArticle;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mPrePrice;
    private TagFlowLayout mTagFlowLayout;
    private HorizontalListView mDiscountTagListView;
    private com.zhy.view.flowlayout.TagAdapter mTagFlowAdapter;
    private WebView mIntro;
    private TextView mSubmit;
    private DiscountTagAdapter mAdapter;
    private ShareToWechatPopupWindow mShareToWechatPopupWindow;

    private WechatShareManager.ShareContentWebpage mShareContentWebpag;

    private Context mContext;

    /**
     * tagList is the same list instance given to DiscountTagAdapter, so fetchData fills it in
     * place and then notifies the adapter.
     */
    private List<String> tagList = new ArrayList<>();
    private List<String> effectList = new ArrayList<>();
    private List<String> consumeList = new ArrayList<>();
    private List<String> countList = new ArrayList<>();
    /**
     * Backs the option tag adapter, which reads entries by position. A tag position therefore maps
     * straight to a ProjectlistBean here.
     */
    private List<SkuDetails.JsonResultBean.ExtraBean.ProjectlistBean> matchList = new ArrayList<>();
    private String productId;
    private boolean isProduct;
    private String imageUrl;
    private String title;
    private String original;
    private String price;
    /**
     * Kept in step by the tag select listener and checked in onClick before submit is allowed.
     */
    private boolean isTagChecked;

    private String checkedEffect;
    private String checkedConsume;
    /**
     * Stays null until a tag is clicked. dealWithMessage and the submit intent both concatenate it
     * as text.
     */
    private Double checkedPrice;
    private int checkedCount;
    /**
     * The only message code handled in dealWithMessage.
     */
    private static final int UPDATE_SELECTED_PRICE = 0;
    /**
     * Base share link. The click handler appends userid, shopid and goodid query parameters to it.
     */
    private String QRCodeUrl = "http://cloud.beautyshop.example/authforapp/toWechatOpenAction.action";
    private String QRShareCodeUrl = "";
    private String appName = DefaultDeploy.getInstance().getShopName();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows the new checked state as the text "true" or "false".
        showToast(isChecked + "");
    }


    @Override
    public void dealWithMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_SELECTED_PRICE:
                // For a clicked tag whose price is 128.0, the price line reads "￥128.0".
                mPrice.setText("￥" + checkedPrice);
                break;
        }
        // Any other message code skips the switch and only reaches the base handler.
        super.dealWithMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku);
        mContext = this;
        // The same id drives the detail request, the intro page URL, the submit extras and the
        // share link.
        productId = getIntent().getStringExtra("productId");
        isProduct = getIntent().getBooleanExtra("isProduct", false);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mLike = (CheckBox) findViewById(R.id.rb_like);
        mLike.setOnCheckedChangeListener(this);
        mIvShare= (ImageView) findViewById(R.id.iv_share);
        mArticle = (ImageView) findViewById(R.id.iv_article);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mPrePrice = (TextView) findViewById(R.id.tv_prePrice);
        // The price-range line is drawn struck through, while mPrice shows the current price.
        mPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.tfl_chooseLayout);
        // The adapter is built over the matchList instance, so it only shows tags once fetchData
        // adds entries and calls notifyDataChanged.
        mTagFlowAdapter = new com.zhy.view.flowlayout.TagAdapter(matchList) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                TextView view = (TextView) SkuActivity.this.getLayoutInflater().inflate(R.layout.layout_flow_tag, mTagFlowLayout, false);
                // For efficacy "A", consumable "B" and count 3, the tag reads "A B+3次".
                view.setText(matchList.get(position).getEfficacy() + " " + matchList.get(position).getConsumables() + "+" + matchList.get(position).getCount() + "次");
                return view;
            }
        };
        mTagFlowLayout.setAdapter(mTagFlowAdapter);
        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The chosen option's fields are copied here for later use by the submit intent.
                checkedEffect = matchList.get(position).getEfficacy();
                checkedConsume = matchList.get(position).getConsumables();
                checkedCount = matchList.get(position).getCount();
                checkedPrice = matchList.get(position).getPrice();
                // The price update goes through mHandler, so dealWithMessage writes the text.
                Message msg = mHandler.obtainMessage();
                msg.what = UPDATE_SELECTED_PRICE;
                mHandler.sendMessage(msg);
                // Returning true marks the click as consumed by this listener.
                return true;
            }
        });
        mTagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The set is empty once the user deselects the tag, which clears isTagChecked and
                // blocks submit again.
                isTagChecked = selectPosSet.size() > 0;
            }
        });
        mDiscountTagListView = (HorizontalListView) findViewById(R.id.hsl_discountList);

        mAdapter = new DiscountTagAdapter(this, tagList);
        mDiscountTagListView.setAdapter(mAdapter);
        mIntro = (WebView) findViewById(R.id.wv_intro);
        /**支持javascript脚本**/
        /**优先使用缓存**/
        WebSettings ws = mIntro.getSettings();
        // 让网页自适应屏幕宽度
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 使用缓存
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The intro page is loaded with JavaScript enabled and prefers cached content over the
        // network.
        ws.setJavaScriptEnabled(true);
        mIntro.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
                return true;
            }
        });
        mSubmit = (TextView) findViewById(R.id.tv_submit);
        // The three ids of these views are the cases handled by onClick below.
        setClickViews(mBack, mSubmit, mIvShare);
        // Called once per onCreate. The response fills views asynchronously in onNext.
        fetchData(productId);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new popup is created on each tap and wired to itemsOnClick, which dismisses it
            // again.
            case R.id.iv_share:
                //实例化分享弹出窗口
                mShareToWechatPopupWindow = new ShareToWechatPopupWindow(SkuActivity.this, itemsOnClick);
                //显示窗口
                mShareToWechatPopupWindow.showAtLocation((View) SkuActivity.this.findViewById(R.id.activity_sku), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // isTagChecked comes only from the select listener, so a detail page without tags
                // can never submit.
                if (!isTagChecked) {
                    showWarningDialog("请选择功效耗材");
                } else {
                    if (UserUtils.isLoggedIn()) {
                        // Price is passed as a string and count as an int, so the receiving
                        // activity must read them with matching types.
                        Intent submit = new Intent(this, SubmitSkuActivity.class);
                        submit.putExtra("imageUrl", imageUrl);
                        submit.putExtra("title", title);
                        submit.putExtra("price", checkedPrice + "");
                        submit.putExtra("productId", productId);
                        submit.putExtra("effect", checkedEffect);
                        submit.putExtra("consume", checkedConsume);
                        submit.putExtra("count", checkedCount);
                        startActivity(submit);
                    } else {
                        // Unlogged users go to login with isFromStart false, and the selection
                        // stays on this page.
                        startActivity(new Intent(this, LoginActivity.class).putExtra("isFromStart", false));
                    }

                }
                break;
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Runs when a popup item is tapped. The item's view id picks the share target after the
        // popup is dismissed.
        public void onClick(View v) {
            mShareToWechatPopupWindow.dismiss();
            QRShareCodeUrl="";
            // For user 7, shop 3 and product 42 the link ends in "?userid=7&shopid=3&goodid=42".
            QRShareCodeUrl = QRCodeUrl + "?userid=" + UserUtils.getUserId() + "&shopid=" + DefaultDeploy.getInstance().getShopId()+"&goodid="+productId;
            // loadImageAsBitmap returns the bitmap directly, so loading and sharing run off the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                 Bitmap bitmap =  ImageLoader.getDefault().loadImageAsBitmap(mContext,imageUrl);
                    WechatShareManager mShareManager = WechatShareManager.getInstance(mContext);
                     mShareContentWebpag = mShareManager.getShareContentWebpag(appName, title,QRShareCodeUrl, bitmap);
                    // v is the tapped popup item. The friends-group view passes 1 to
                    // shareByWebchat and the single-friend view passes 0, and any other id shares
                    // nothing.
                    switch (v.getId()) {

                        case R.id.ll_wechat_share_to_friends:
                            mShareManager.shareByWebchat(mShareContentWebpag, 1);
                            break;
                        case R.id.ll_wechat_share_to_friend:
                            mShareManager.shareByWebchat(mShareContentWebpag, 0);
                            break;
                        default:
                            break;
                    }
                }
            }).start();
        }
    };

    /**
     * Requests the detail, maps it to its JsonResult, applies the helper's schedulers, and updates
     * views in onNext.
     */
    private void fetchData(String id) {
        Subscription subscribe = ApiRequest.getApiInstance().getSkuDetail(id)
                .map(new Func1<SkuDetails, SkuDetails.JsonResultBean>() {
                    @Override
                    public SkuDetails.JsonResultBean call(SkuDetails skuDetails) {
                        // Only the inner result is passed on, so onNext never sees the outer
                        // wrapper.
                        return skuDetails.getJsonResult();
                    }
                })
                .compose(RxSchedulersHelper.<SkuDetails.JsonResultBean>switchSchedulers())
                .subscribe(new RxSubscriber<SkuDetails.JsonResultBean>(this) {
                    @Override
                    public void onNext(SkuDetails.JsonResultBean resultBean) {
                        // An unsuccessful result leaves every view and list untouched.
                        if (resultBean.isSuccess()) {
                            if (resultBean.getData() != null && resultBean.getData().size() > 0) {
                                // Only the first data entry supplies the image and title. imageUrl
                                // and title are later reused for sharing and submit.
                                imageUrl = resultBean.getData().get(0).getWebmess_productimage();
                                title = resultBean.getData().get(0).getWebmess_d_title();

                                ImageLoader.getDefault().loadImage(SkuActivity.this, imageUrl,R.drawable.pic_default_square,mArticle);
                                mTitle.setText(title);
                                // The intro page is keyed by the same id as the request.
                                mIntro.loadUrl("http://cloud.beautyshop.example/webapp/projectDetail.jsp?id=" + id);
                            }
                            // These lists are appended outside the data check, so they are filled
                            // even when data is empty.
                            effectList.addAll(resultBean.getExtra().getEfficacylist());
                            consumeList.addAll(resultBean.getExtra().getConsumableslist());
                            countList.addAll(resultBean.getExtra().getCountlist());
                            matchList.addAll(resultBean.getExtra().getProjectlist());
                            mTagFlowAdapter.notifyDataChanged();
                            // With project prices 99 first and 299 last, mPrice shows "￥99" and
                            // the struck line "￥99 ~ ￥299". The range takes the first and last
                            // entries, so it depends on the order the server returns.
                            price = "￥" + resultBean.getExtra().getProjectlist().get(0).getPrice();
                            original = "￥" + resultBean.getExtra().getProjectlist().get(0).getPrice()
                                    + " ~ ￥" + resultBean.getExtra().getProjectlist().get(resultBean.getExtra().getProjectlist().size() - 1).getPrice();
                            mPrice.setText(price);
                            mPrePrice.setText(original);

                            // The coupon strip is only made visible when at least one coupon
                            // exists.
                            if (resultBean.getExtra().getCouponList().size() > 0) {
                                mDiscountTagListView.setVisibility(View.VISIBLE);
                                tagList.addAll(resultBean.getExtra().getCouponList());
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
        // Registered with the base activity, which keeps the subscription with its others.
        addSubscription(subscribe);
    }

}
