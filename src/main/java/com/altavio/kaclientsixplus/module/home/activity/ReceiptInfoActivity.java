/*
 * Shows a purchase confirmation screen for one product, where the user can change the quantity and
 * delivery address, submit the order to the server and start a WeChat payment. onCreate reads the
 * product fields from the Intent, fills the views, loads the user's default address and registers
 * a local broadcast receiver. The address can also come back from PickAddressActivity. A
 * successful order submission stores the order number in wechatOrderNo and requests payment
 * parameters. The receiver then reads a payment resultCode and, on success, uses that same stored
 * number to open OrderDetailsActivity.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.bean.ShopDetails;
import com.altavio.kaclientsixplus.module.home.bean.SubmitOrderResult;
import com.altavio.kaclientsixplus.module.order.activity.OrderDetailsActivity;
import com.altavio.kaclientsixplus.module.order.bean.OrderWechatParameter;
import com.altavio.kaclientsixplus.util.CharsetUtils;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.AlertDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import rx.Subscription;

public class ReceiptInfoActivity extends BaseActivity {

    /**
     * Handler message code for recalculating the total. A fresh Message has what equal to 0, so
     * this value is also what onClick sends on paths that set nothing.
     */
    private static final int UPDATE_PRICE = 0;
    /**
     * Request code passed to startActivityForResult for PickAddressActivity. onActivityResult does
     * not check it.
     */
    private static final int PICK_ADDRESS = 1;

    /**
     * Fixed order parameters sent with every order. They also go into the signed string in
     * toGenerateOrderFromServer, so a change here must stay the same in both places.
     */
    private static final int DEFAULT_COUPON_ID = 0;
    //经纪人ID，默认是0，代表没有经管人
    private static final String DEFAULT_MASTER_ID = "0";
    //默认订单类型为配送
    private static final int ORDER_TYPE_DELIVERY = 1;
    //默认预约数量为0
    private static final int DEFAULT_ORDER_TYPE_APPOINT_COUNT = 0;
    //默认服务类型为配送,值为-1
    private static final int SERVICE_TYPE_DELIVERY = -1;

    //条目数量为0
    private static final int DEFAULT_SKU_COUNT = 0;

    //条目使用期限为空
    private static final String DEFAULT_SKU_EFFECT = "";

    //条目使用细则为空
    private static final String DEFAULT_SKU_CONSUME = "";

    /**
     * Values of SubmitOrderResult.getState() handled in toGenerateOrderFromServer. Any other state
     * is ignored and shows nothing.
     */
    private static final int SUBMIT_ORDER_TIME_OUT = -8;
    private static final int SUBMIT_ORDER_FAILED = 0;
    private static final int SUBMIT_ORDER_SUCCEED = 1;

    //微信开放平台应用ID
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Product fields read from the launching Intent. price must parse as a double, because
     * dealWithMessage multiplies it by the quantity.
     */
    private String productId;
    private String imageUrl;
    private String title;
    private String price;

    /**
     * Views bound in initView. mResultLayout being visible is the only check onClick uses to
     * decide that an address has been chosen.
     */
    private ImageView mBack;
    private ImageView mContent;
    private TextView mTitle;
    private TextView mPrice;
    private ImageView mIconMinus;
    private TextView mAmount;
    private ImageView mIconPlus;
    private TextView mPickAddress;
    private RelativeLayout mResultLayout;
    private TextView mResultName;
    private TextView mResultTel;
    private TextView mResultAddress;
    private TextView mTotal;
    private TextView mOrder;

    //微信订单号
    private String wechatOrderNo;

    /**
     * Kept in a field so that onDestroy can unregister the same instance that was registered in
     * onCreate.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void dealWithMessage(Message message) {
        switch (message.what) {
            // Total = price × quantity, with one decimal place under DecimalFormat's default
            // half-even rounding. For example, price "12.5" and amount 3 give 37.5 and show
            // "￥37.5", while 9.99 × 2 = 19.98 shows "￥20.0".
            case UPDATE_PRICE:
                DecimalFormat df = new DecimalFormat("######0.0");
                String total = df.format(Double.parseDouble(price) * Integer.parseInt(mAmount.getText().toString()));
                mTotal.setText("￥" + total);
                break;
            default:
                break;
        }
        // The base handler still gets every message after the local switch.
        super.dealWithMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_info);

        // This must run before initView, which reads imageUrl, title and price from these fields.
        getIntentData();

        initView();

        setEventListener();

        // The request is asynchronous, so the address section stays hidden until it returns a
        // non-empty address.
        getUserDefaultAddress();

        // The receiver stays registered for the activity's whole life, until onDestroy.
        registerBroadCastReceiver();
    }

    /**
     * 获取intent信息
     */
    private void getIntentData() {
        productId = getIntent().getStringExtra("productId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mContent = (ImageView) findViewById(R.id.iv_content);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mIconMinus = (ImageView) findViewById(R.id.iv_minus);
        mAmount = (TextView) findViewById(R.id.tv_amount);
        mIconPlus = (ImageView) findViewById(R.id.iv_plus);
        mPickAddress = (TextView) findViewById(R.id.tv_pickAddress);
        mResultLayout = (RelativeLayout) findViewById(R.id.rl_resultLayout);
        mResultName = (TextView) findViewById(R.id.tv_resultName);
        mResultTel = (TextView) findViewById(R.id.tv_resultTel);
        mResultAddress = (TextView) findViewById(R.id.tv_resultAddress);
        mTotal = (TextView) findViewById(R.id.tv_total);
        mOrder = (TextView) findViewById(R.id.tv_order);

        ImageLoader.getDefault().loadImage(this, imageUrl, R.drawable.pic_default_square, mContent);
        mTitle.setText(title);
        mPrice.setText("￥" + price);
        // The quantity starts at the layout's value, and the total shows the single price until
        // the first recalculation.
        mTotal.setText("￥" + price);
    }

    private void setEventListener() {
        setClickViews(mBack, mIconMinus, mIconPlus, mPickAddress, mOrder);
    }

    @Override
    public void onClick(View v) {
        // obtainMessage leaves what at 0 (UPDATE_PRICE). So every branch that reaches sendMessage,
        // and not only minus and plus, ends in a total recalculation.
        Message message = mHandler.obtainMessage();
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_minus:
                // The quantity cannot go below 1. This branch returns before sendMessage, so the
                // total stays the same.
                if ("1".equals(mAmount.getText().toString())) {
                    showWarningDialog(R.string.min_purchase_count_be_one);
                    return;
                }
                mAmount.setText((Integer.parseInt(mAmount.getText().toString()) - 1) + "");
                message.what = UPDATE_PRICE;
                break;
            case R.id.iv_plus:
                mAmount.setText((Integer.parseInt(mAmount.getText().toString()) + 1) + "");
                message.what = UPDATE_PRICE;
                break;
            case R.id.tv_pickAddress:
                startActivityForResult(new Intent(this, PickAddressActivity.class), PICK_ADDRESS);
                break;
            case R.id.tv_order:
                // An order needs an address, taken either from the default-address request or from
                // PickAddressActivity. Both of them make this layout visible.
                if (mResultLayout.getVisibility() != View.VISIBLE) {
                    showWarningDialog(R.string.address_remains_blank);
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                    return;
                }

                // The request runs asynchronously. Execution falls through to sendMessage right
                // away, which recalculates the total with the current quantity.
                toGenerateOrderFromServer();
                break;
            default:
                break;
        }
        mHandler.sendMessage(message);
    }

    /**
     * 从网络获取用户默认地址
     */
    private void getUserDefaultAddress() {
        Subscription subscription = ApiRequest.getApiInstance().getDefaultAddress(UserUtils.getUserId(),
                DefaultDeploy.getInstance().getShopId())
                .compose(RxSchedulersHelper.<ShopDetails>switchSchedulers())
                .subscribe(new RxSubscriber<ShopDetails>(this) {
                    @Override
                    public void onNext(ShopDetails shopDetails) {
                        // An empty address leaves the section hidden, and the user must then pick
                        // one before ordering.
                        if (!TextUtils.isEmpty(shopDetails.getUseraddress())) {
                            mPickAddress.setText("更改地址");
                            mResultLayout.setVisibility(View.VISIBLE);
                            mResultName.setText(shopDetails.getUsername());
                            mResultTel.setText(shopDetails.getUserphone());
                            mResultAddress.setText(shopDetails.getUseraddress());
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with non-null data fills the address, whatever requestCode or resultCode
        // says. A cancelled pick that returns no data leaves the current address as it was.
        if (data != null) {
            mPickAddress.setText("更改地址");
            mResultLayout.setVisibility(View.VISIBLE);
            mResultName.setText(data.getStringExtra("resultName"));
            mResultTel.setText(data.getStringExtra("resultTel"));
            mResultAddress.setText(data.getStringExtra("resultAddress"));
        }
    }

    /**
     * 向服务器端请求生成订单
     */
    private void toGenerateOrderFromServer() {
        // Sends the shown address, name, phone and quantity together with the fixed constants. The
        // last argument is an MD5 of all the parameters, given as key=value pairs in alphabetical
        // key order with no separators (address, cempid, count, couponId, id, num, order_type,
        // service_type, shopid, uname, uphone, userid). Name and address are passed through
        // CharsetUtils.ChineseToString only inside that signed string. Adding or renaming a
        // parameter means updating both the argument list and this string in the same key order.
        Subscription subscription = ApiRequest.getApiInstance().generateProductOrder(
                DefaultDeploy.getInstance().getShopId(), mResultAddress.getText().toString(), productId, ORDER_TYPE_DELIVERY,
                SERVICE_TYPE_DELIVERY, Integer.parseInt(mAmount.getText().toString()),
                mResultName.getText().toString(), mResultTel.getText().toString(), DEFAULT_MASTER_ID, DEFAULT_ORDER_TYPE_APPOINT_COUNT,
                DEFAULT_COUPON_ID, UserUtils.getUserId(), EncryptUtils.encryptByMD5("address=" + CharsetUtils.ChineseToString(mResultAddress.getText().toString())
                        + "cempid=" + DEFAULT_MASTER_ID + "count=" + DEFAULT_ORDER_TYPE_APPOINT_COUNT + "couponId=" + DEFAULT_COUPON_ID
                        + "id=" + productId + "num=" + mAmount.getText().toString() + "order_type=" + ORDER_TYPE_DELIVERY
                        + "service_type=" + SERVICE_TYPE_DELIVERY + "shopid=" + DefaultDeploy.getInstance().getShopId()
                        + "uname=" + CharsetUtils.ChineseToString(mResultName.getText().toString()) + "uphone=" + mResultTel.getText().toString()
                        + "userid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<SubmitOrderResult>switchSchedulers()).subscribe(new RxSubscriber<SubmitOrderResult>(this) {
                    @Override
                    public void onNext(SubmitOrderResult submitOrderResult) {
                        switch (submitOrderResult.getState()) {
                            case SUBMIT_ORDER_TIME_OUT:
                                showWarningDialog("连接服务器超时");
                                break;
                            case SUBMIT_ORDER_FAILED:
                                showWarningDialog("提交订单失败");
                                break;
                            case SUBMIT_ORDER_SUCCEED:
                                //存储微信订单号并拉起微信支付
                                wechatOrderNo = submitOrderResult.getOrderno();
                                // Payment is only attempted when an app ID is configured.
                                // Otherwise the user is warned and the order number stays stored
                                // without any payment.
                                if (TextUtils.isEmpty(WECHAT_APP_ID)) {
                                    showWarningDialog(R.string.agent_has_no_wechat_pay);
                                } else {
                                    sendWechatPayRequest(wechatOrderNo);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 向服务器请求微信支付参数并发起微信支付请求
     *
     * @param order 后台订单号
     */
    private void sendWechatPayRequest(String order) {
        Subscription subscription = ApiRequest.getApiInstance().getWechatPayParameter(order)
                .compose(RxSchedulersHelper.<OrderWechatParameter>switchSchedulers())
                .subscribe(new RxSubscriber<OrderWechatParameter>(this) {
                    @Override
                    public void onNext(OrderWechatParameter orderWechatParameter) {
                        // A new API object is created and registered with the app ID on each call,
                        // and is then used to send the request.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(ReceiptInfoActivity.this, WECHAT_APP_ID);
                        msgApi.registerApp(WECHAT_APP_ID);
                        PayReq payReq = new PayReq();
                        payReq.appId = WECHAT_APP_ID;//appid
                        payReq.partnerId = orderWechatParameter.getPartnerid();//商户号
                        payReq.prepayId = orderWechatParameter.getPrepayid();//预支付交易会话ID
                        // This fixed package value goes into the request along with the
                        // server-supplied fields. The server computed the signature, so these
                        // fields must be sent exactly as received.
                        payReq.packageValue = "Sign=WXPay";//扩展字段,暂填写固定值Sign=WXPay
                        payReq.nonceStr = orderWechatParameter.getNoncestr();//随机字符串
                        payReq.timeStamp = orderWechatParameter.getTimesimpe();//时间戳
                        payReq.sign = orderWechatParameter.getSigns();//签名
                        msgApi.sendReq(payReq);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 注册广播接收者
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the payment outcome: 1 shows the success dialog, -1 shows a retry warning,
                // and any other value, including a missing key read as 0, does nothing.
                int resultCode = intent.getExtras().getInt("resultCode");
                switch (resultCode) {
                    case 1:
                        new AlertDialog(context).builder()
                                .setMsg("支付成功")
                                .setNegativeButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the order details for the order number saved at
                                        // submission, with isPayDirectly set to false. It then
                                        // finishes this screen so that Back does not return to the
                                        // submitted order.
                                        Intent jump = new Intent(ReceiptInfoActivity.this, OrderDetailsActivity.class);
                                        jump.putExtra("orderNo", wechatOrderNo);
                                        jump.putExtra("isPayDirectly", false);
                                        startActivity(jump);

                                        finish();
                                    }
                                })
                                .show();
                        break;
                    case -1:
                        showWarningDialog("支付失败，请重新支付");
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered with LocalBroadcastManager, so it only receives broadcasts sent through
        // LocalBroadcastManager inside this app on the "app_display_update" action.
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the manager would keep a reference
        // to this destroyed activity and still deliver broadcasts to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
