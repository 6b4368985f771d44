/*
 * Shows one order, identified by the orderNo intent extra, and lets the user pay a pending order
 * through the WeChat Pay SDK. onCreate binds the views and loads the order details. If
 * isPayDirectly is set, it also asks the server for a coupon popup, and it registers a local
 * broadcast receiver. Tapping pay fetches prepay parameters and hands a PayReq to the SDK. The
 * payment outcome comes back as an app_display_update local broadcast whose resultCode drives the
 * receiver. isProduct, set when the details arrive, picks the labels shown and what the receiver
 * does after a successful payment.
 */
package com.altavio.kaclientsixplus.module.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.order.bean.CouponPopupResult;
import com.altavio.kaclientsixplus.module.order.bean.OrderDetails;
import com.altavio.kaclientsixplus.module.order.bean.OrderWechatParameter;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.AlertDialog;
import com.altavio.kaclientsixplus.widget.CouponDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import rx.Subscription;
import rx.functions.Func1;

public class OrderDetailsActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mOrderStatus;
    private TextView mBooker;
    private TextView mBookerTel;
    private TextView mBookTime;
    private TextView mBookAddress;
    private ImageView mImage;
    private TextView mDesc;
    private TextView mCost;
    private TextView mProductCount;
    private View mDivider;
    private LinearLayout mDiscountLayout;
    private TextView mDiscountAmount;
    private TextView mTotalPrice;
    private TextView mOrderNo;
    private TextView mOrderTime;
    private LinearLayout mPayLayout;
    private TextView mPay;

    /**
     * Read once from the intent and reused by the details, coupon and payment requests and by the
     * receiver. It is null if the extra is missing.
     */
    private String orderNo;
    private boolean isPayDirectly;
    /**
     * Stays false until the details response arrives. A payment broadcast received earlier
     * therefore takes the non-product branch.
     */
    private boolean isProduct;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Defaults to false when the extra is absent, and then no coupon request is made on open.
        isPayDirectly = getIntent().getBooleanExtra("isPayDirectly", false);
        orderNo = getIntent().getStringExtra("orderNo");

        mBack = (ImageView) findViewById(R.id.iv_back);
        mOrderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        mBooker = (TextView) findViewById(R.id.tv_booker);
        mBookerTel = (TextView) findViewById(R.id.tv_bookerTel);
        mBookTime = (TextView) findViewById(R.id.tv_bookTime);
        mBookAddress = (TextView) findViewById(R.id.tv_bookAddress);
        mImage = (ImageView) findViewById(R.id.iv_image);
        mDesc = (TextView) findViewById(R.id.tv_desc);
        mCost = (TextView) findViewById(R.id.tv_cost);
        mProductCount = (TextView) findViewById(R.id.tv_productCount);
        mDivider = findViewById(R.id.v_divider);
        mDiscountLayout = (LinearLayout) findViewById(R.id.ll_discountLayout);
        mDiscountAmount = (TextView) findViewById(R.id.tv_discountDesc);
        mTotalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        mOrderNo = (TextView) findViewById(R.id.tv_orderNo);
        mOrderTime = (TextView) findViewById(R.id.tv_orderTime);
        mPayLayout = (LinearLayout) findViewById(R.id.ll_payLayout);
        mPay = (TextView) findViewById(R.id.tv_pay);

        setClickViews(mBack, mPay);

        // The details request and the coupon request start back to back and are not ordered. The
        // coupon dialog may appear before the details fill in.
        getOrderDetails(orderNo);

        if (isPayDirectly) {
            showCouponPopupWindow(orderNo);
        }

        // Registered on every create and unregistered in onDestroy. The two calls must stay
        // paired.
        registerBroadCastReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_pay:
                // With no network, a warning dialog is shown instead of contacting the payment
                // server.
                if (NetworkUtils.isNetworkAvailable(this)) {

                    if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
                        sendWechatPayRequest(orderNo);
                    } else {
                        showWarningDialog(R.string.agent_has_no_wechat_pay);
                    }

                } else {
                    showWarningDialog(R.string.network_not_available);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps the server's order state codes 0 to 4 to fixed display labels and any other code to a
     * single space. Code 0 is also the state that keeps the pay bar visible in getOrderDetails.
     */
    private String setOrderState(int orderState) {
        String state;

        switch (orderState) {
            case 0:
                state = "待支付";
                break;
            case 1:
                state = "已支付";
                break;
            case 2:
                state = "已取消";
                break;
            case 3:
                state = "已完成";
                break;
            case 4:
                state = "待消费";
                break;
            default:
                state = " ";
                break;
        }
        return state;
    }

    /**
     * Builds HTML for Html.fromHtml with the keyword in dark grey and the content in pink. For
     * example, ("A: ", "B") gives <font color="#333333">A: </font><font color="#FF6499">B</font>.
     * Both strings are inserted without escaping.
     */
    private String setRichText(String keywords, String content) {
        StringBuilder richTextBuilder = new StringBuilder();
        richTextBuilder.append(String.format("<font color=\"#333333\">%s</font>", keywords));
        richTextBuilder.append(String.format("<font color=\"#FF6499\">%s</font>", content));
        return richTextBuilder.toString();
    }

    private void getOrderDetails(String orderNo) {
        // The digest is built from "appName=altavio" followed by "userid=" and the user id, in
        // that order. orderNo is sent as a separate argument.
        Subscription subscription = ApiRequest.getApiInstance()
                .getOrderDetails("altavio", orderNo, UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=altavio" + "userid=" + UserUtils.getUserId()))
                .map(new Func1<OrderDetails, OrderDetails.JsonResultBean.DataBean>() {
                    @Override
                    public OrderDetails.JsonResultBean.DataBean call(OrderDetails orderDetails) {
                        // An unsuccessful result becomes null, and onNext skips all view updates
                        // for it.
                        return orderDetails.getJsonResult().isSuccess() ? orderDetails.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<OrderDetails.JsonResultBean.DataBean>switchSchedulers())
                .subscribe(new RxSubscriber<OrderDetails.JsonResultBean.DataBean>(this) {
                    @Override
                    public void onNext(OrderDetails.JsonResultBean.DataBean dataBean) {
                        if (dataBean != null) {
                            // Only order_type 1 counts as a product. Any other value gets the
                            // booking labels, the booking time row and the discount handling
                            // below.
                            isProduct = dataBean.getOrder_type() == 1;

                            mOrderStatus.setText(Html.fromHtml(setRichText("订单状态: ", setOrderState(dataBean.getOrderstate()))));
                            mBooker.setText(isProduct ? "收货人: " + dataBean.getUname() : "预约人: " + dataBean.getUname());
                            mBookerTel.setText("联系电话: " + dataBean.getUphone());

                            if (!isProduct) {
                                mBookTime.setVisibility(View.VISIBLE);
                                mBookTime.setText("预约时间: " + dataBean.getYuyue_time());

                                //显示折扣信息
                                if (!TextUtils.isEmpty(dataBean.getReMoney())) {
                                    // The discount row appears only when reMoney is non-empty.
                                    // When isUseCoupon is "1", it shows the amount as a deduction.
                                    // Otherwise it shows a member-level and discount-rate line,
                                    // but only if role is non-empty; with an empty role the row
                                    // stays visible with the layout's default text.
                                    mDivider.setVisibility(View.VISIBLE);
                                    mDiscountLayout.setVisibility(View.VISIBLE);
                                    if ("1".equals(dataBean.getIsUseCoupon())) {
                                        mDiscountAmount.setText("- ￥" + dataBean.getReMoney());
                                    } else {
                                        if (!TextUtils.isEmpty(dataBean.getRole())) {
                                            mDiscountAmount.setText(setUserLevelTips(dataBean.getRole()) + "用户享" + dataBean.getDiscount() + "折");
                                        }
                                    }
                                }
                            }
                            mBookAddress.setText(isProduct ? "收货地址: " + dataBean.getAddress() : "预约地址: " + dataBean.getAddress());
                            // replaceFirst drops the first path separator before the path is
                            // appended to the image host. For example, "/img/a.jpg" becomes
                            // "img/a.jpg", which avoids a double slash. A placeholder drawable is
                            // shown until the image loads.
                            ImageLoader.getDefault().loadImage(OrderDetailsActivity.this, "http://images.example/" + dataBean.getProductImage().replaceFirst(File.separator, ""), R.drawable.pic_default_square, mImage);
                            mDesc.setText(dataBean.getProductName());
                            // Project type "5" shows the discounted price, and every other type
                            // shows the regular price.
                            mCost.setText(dataBean.getProjectType().equals("5") ? "￥" + dataBean.getDisCountPrice() : "￥" + dataBean.getPrice());

                            if (isProduct) {
                                mProductCount.setVisibility(View.VISIBLE);
                                // Only product orders show a quantity, written as "x" followed by
                                // the number, e.g. x2.
                                mProductCount.setText("x"+dataBean.getNum());
                            }

                            mTotalPrice.setText(Html.fromHtml(setRichText("合计: ", "￥" + dataBean.getTotalamount())));
                            mOrderNo.setText("订单编号: " + dataBean.getOrderno());
                            mOrderTime.setText("下单时间: " + dataBean.getOrdertime());
                            // The pay bar is shown only for state 0 and hidden for every other
                            // state.
                            mPayLayout.setVisibility(dataBean.getOrderstate() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }

                });
        addSubscription(subscription);
    }

    private void showCouponPopupWindow(String orderNo) {
        Subscription subscription = ApiRequest.getApiInstance()
                .getPayCoupon("altavio", orderNo, UserUtils.getUserId(),
                        EncryptUtils.encryptByMD5("appName=altavio" + "userid=" + UserUtils.getUserId()))
                .map(new Func1<CouponPopupResult, CouponPopupResult.JsonResultBean.ExtraBean>() {
                    @Override
                    public CouponPopupResult.JsonResultBean.ExtraBean call(CouponPopupResult couponPopupResult) {
                        return couponPopupResult.getJsonResult().isSuccess() ? couponPopupResult.getJsonResult().getExtra() : null;
                    }
                })
                .compose(RxSchedulersHelper.<CouponPopupResult.JsonResultBean.ExtraBean>switchSchedulers())
                .subscribe(new RxSubscriber<CouponPopupResult.JsonResultBean.ExtraBean>(OrderDetailsActivity.this) {
                    @Override
                    public void onNext(CouponPopupResult.JsonResultBean.ExtraBean extraBean) {
                        if (extraBean != null) {
                            // The dialog is built only for a successful response and receives the
                            // extra's total count.
                            final CouponDialog couponDialog = new CouponDialog(OrderDetailsActivity.this, extraBean.getTotalnum());
                            couponDialog.show();
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void sendWechatPayRequest(String orderNo) {
        Subscription subscription = ApiRequest.getApiInstance()
                .getWechatPayParameter(orderNo)
                .compose(RxSchedulersHelper.<OrderWechatParameter>switchSchedulers())
                .subscribe(new RxSubscriber<OrderWechatParameter>(this) {
                    @Override
                    public void onNext(OrderWechatParameter orderWechatParameter) {

                        // Each tap creates and registers a new API instance, then fills the PayReq
                        // from the server's prepay parameters plus the fixed package value
                        // "Sign=WXPay". sendReq only starts the payment; its outcome arrives later
                        // through the broadcast receiver.
                        IWXAPI api = WXAPIFactory.createWXAPI(OrderDetailsActivity.this, "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.partnerId = orderWechatParameter.getPartnerid();
                        req.prepayId = orderWechatParameter.getPrepayid();
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = orderWechatParameter.getNoncestr();
                        req.timeStamp = orderWechatParameter.getTimesimpe();
                        req.sign = orderWechatParameter.getSigns();
                        api.sendReq(req);
                    }
                });
        addSubscription(subscription);
    }

    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only resultCode -1 (failure) and 1 (success) are handled. Any other code,
                // including an absent one, which getInt reads as 0, does nothing.
                switch (intent.getExtras().getInt("resultCode")) {
                    case -1:
                        showWarningDialog("支付失败");
                        break;

                    case 1:
                        // For a product order, success shows a dialog whose button closes the
                        // activity. For a booking, the status text and pay bar are updated locally
                        // without reloading the details, and the coupon request is sent again.
                        if (isProduct) {
                            new AlertDialog(context).builder()
                                    .setMsg("支付成功")
                                    .setNegativeButton("我知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            showToast("支付成功");
                            mOrderStatus.setText(Html.fromHtml(setRichText("订单状态: ", "已支付")));
                            mPayLayout.setVisibility(View.GONE);
                            showCouponPopupWindow(orderNo);
                        }
                        break;
                }
            }
        };
        // The receiver only gets broadcasts sent through LocalBroadcastManager with exactly this
        // action string.
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Turns role codes "0", "1" and "2" into member-level labels. Any other role returns null.
     */
    private String setUserLevelTips(String role) {
        String level = null;
        switch (role) {
            case "0":
                level = "银卡";
                break;

            case "1":
                level = "金卡";
                break;

            case "2":
                level = "白银";
                break;
        }
        return level;
    }

}
