/*
 * Shows one shop order's details, taken entirely from the launching Intent's extras, and lets the
 * user pay a pending order through WeChat. onCreate binds and fills the views, then registers a
 * local broadcast receiver. Tapping pay asks the API for the order's payment parameters and hands
 * a PayReq to the WeChat SDK. The outcome comes back later as an "app_display_update" local
 * broadcast whose resultCode picks a failure or a success dialog, and success closes the screen.
 * The receiver is registered in onCreate and unregistered in onDestroy, so those two steps must
 * stay paired.
 */
package com.altavio.kaclientsixplus.module.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.order.bean.OrderWechatParameter;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.widget.AlertDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Subscription;

/**
 * Description: 商城订单详情
 */

public class ShopOrderDetailsActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mOrderStatus,
            mBooker,
            mBookerTel,
            mCost,
            mProductCount,
            mTotalPrice,
            mOrderNo,
            mOrderTime,
            mDesc,
            mPay;
    private LinearLayout mPayLayout;
    private ImageView mImage;
    private String orderNo;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Defaults to 1 when the caller passes no "productCount" extra, which renders as "x1" for
     * product orders.
     */
    private int productCount;
    /**
     * Chooses product wording (consignee, delivery address, quantity shown) or appointment wording
     * (booker, appointment address, appointment time shown).
     */
    private boolean isProduct;
    private TextView mBookAddress, mBookTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_details);
        isProduct = getIntent().getBooleanExtra("isProduct", false);
        productCount = getIntent().getIntExtra("productCount", 1);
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
        mTotalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        mOrderNo = (TextView) findViewById(R.id.tv_orderNo);
        mOrderTime = (TextView) findViewById(R.id.tv_orderTime);
        mPayLayout = (LinearLayout) findViewById(R.id.ll_payLayout);
        mPay = (TextView) findViewById(R.id.tv_pay);
        mOrderStatus.setText(Html.fromHtml(setRichText("订单状态: ", setOrderState(getIntent().getIntExtra("orderStatus", 1)))));
        mBooker.setText((isProduct ? "收货人: " : "预约人: ") + getIntent().getStringExtra("booker"));
        mBookerTel.setText("联系电话: " + getIntent().getStringExtra("bookerTel"));
        // The appointment time is made visible only for non-product orders. For products its
        // visibility is left as the layout defines it.
        if (!isProduct) {
            mBookTime.setVisibility(View.VISIBLE);
            mBookTime.setText("预约时间: " + getIntent().getStringExtra("bookerTime"));
        }

        mBookAddress.setText((isProduct ? "收货地址: " : "预约地址: ") + getIntent().getStringExtra("bookerAddress"));

        ImageLoader.getDefault().loadImage(this, getIntent().getStringExtra("imageUrl"), R.drawable.pic_default_square, mImage);
        mDesc.setText(getIntent().getStringExtra("desc"));
        mCost.setText(getIntent().getStringExtra("cost"));
        if (isProduct) {
            mProductCount.setVisibility(View.VISIBLE);
            mProductCount.setText("x" + productCount);
        }
        // For example, a totalPrice of "12.50" renders as a grey "合计: " (total) followed by a pink
        // "￥12.50".
        mTotalPrice.setText(Html.fromHtml(setRichText("合计: ", "￥" + getIntent().getStringExtra("totalPrice"))));
        mOrderNo.setText("订单编号: " + orderNo);
        mOrderTime.setText("下单时间: " + getIntent().getStringExtra("orderTime"));
        // The pay bar shows only for status 0, pending payment, which matches the label that
        // setOrderState gives code 0.
        mPayLayout.setVisibility(getIntent().getIntExtra("orderStatus", 1) == 0 ? View.VISIBLE : View.GONE);
        setClickViews(mBack, mPay);
        //注册广播
        registerBroadCastReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_pay:
                // orderNo comes from the launching Intent. The payment result is not handled here
                // but in the receiver set up by registerBroadCastReceiver.
                sendWechatPayRequest(orderNo);
                break;
        }
    }

    /**
     * Maps a numeric order state to its label: 0 pending payment, 1 paid, 2 cancelled, 3
     * completed, 4 awaiting use. Any other code yields a single space, so the status line shows an
     * empty-looking value.
     */
    private String setOrderState(int orderState) {
        String str_orderState = " ";
        switch (orderState) {
            case 0:
                str_orderState = "待支付";
                break;
            case 1:
                str_orderState = "已支付";
                break;
            case 2:
                str_orderState = "已取消";
                break;
            case 3:
                str_orderState = "已完成";
                break;
            case 4:
                str_orderState = "待消费";
                break;
        }
        return str_orderState;
    }

    /**
     * Builds an HTML fragment for Html.fromHtml, with str1 in dark grey #333333 followed by str2
     * in pink #FF6499.
     */
    private String setRichText(String str1, String str2) {
        String highColor = "#333333";
        String highColor2 = "#FF6499";
        String formatHigh = String.format("<font color=\"%s\">%s</font>", highColor, str1) +
                String.format("<font color=\"%s\">%s</font>", highColor2, str2);
        return formatHigh;
    }

    /**
     * 发送微信支付请求
     */
    private void sendWechatPayRequest(String orderNo) {
        // Requests this order's payment parameters from the API, and the resulting subscription is
        // passed to addSubscription. Nothing below runs until the response arrives in onNext.
        Subscription subscription = ApiRequest.getApiInstance().getWechatPayParameter(orderNo)
                .compose(RxSchedulersHelper.<OrderWechatParameter>switchSchedulers())
                .subscribe(new RxSubscriber<OrderWechatParameter>(this) {
                    @Override
                    public void onNext(OrderWechatParameter orderWechatParameter) {
                        // Each response creates and registers a new API object before sending.
                        // sendReq only launches WeChat; the payment outcome arrives later through
                        // the broadcast registered below.
                        IWXAPI api = WXAPIFactory.createWXAPI(ShopOrderDetailsActivity.this, "YOUR_WX_APP_ID");
                        api.registerApp("YOUR_WX_APP_ID");
                        PayReq request = new PayReq();
                        request.appId = "YOUR_WX_APP_ID";
                        request.partnerId = orderWechatParameter.getPartnerid(); //商户号
                        request.prepayId = orderWechatParameter.getPrepayid(); //预支付交易会话ID
                        // packageValue is fixed, while partnerId, prepayId, nonceStr, timeStamp
                        // and sign are copied from the server response unchanged.
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr = orderWechatParameter.getNoncestr(); //随机字符串
                        request.timeStamp = orderWechatParameter.getTimesimpe(); //时间戳
                        request.sign = orderWechatParameter.getSigns(); //签名
                        api.sendReq(request);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 注册广播
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A resultCode of -1 shows a failure warning. A resultCode of 1 shows a success
                // dialog whose button finishes this activity. Any other code is ignored.
                switch (intent.getExtras().getInt("resultCode")) {
                    case -1:
                        showWarningDialog("支付失败");
                        break;
                    case 1:
                        new AlertDialog(context).builder().setMsg("支付成功").setNegativeButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }).show();
                        break;
                }
            }
        };
        // Only broadcasts with the action "app_display_update" that are sent through
        // LocalBroadcastManager reach this receiver.
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        //注册筛选器
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Unregistering pairs with the registration in onCreate. Without it the receiver, which
     * references this activity, would stay registered after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
