/*
 * Lets a user book a product: it shows the product passed in the launching intent, fills in shop
 * details and any member discount from the server, and collects a customer name, date, time,
 * master and optional coupon. Tapping the order button checks the inputs, then calls
 * toGenerateOrderFromServer, whose success response starts sendWechatPayRequest, which hands the
 * returned parameters to the WeChat SDK. The payment outcome comes back as a local broadcast
 * caught by the receiver set up in registerBroadCastReceiver, which opens the order details on
 * success. The order number in wechatOrderNo links the order request, the payment request and that
 * final screen.
 */
package com.altavio.kaclientsixplus.module.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.bean.CouponListBean;
import com.altavio.kaclientsixplus.module.home.bean.ShopInfo;
import com.altavio.kaclientsixplus.module.home.bean.SubmitOrderResult;
import com.altavio.kaclientsixplus.module.order.activity.OrderDetailsActivity;
import com.altavio.kaclientsixplus.module.order.bean.OrderWechatParameter;
import com.altavio.kaclientsixplus.util.CharsetUtils;
import com.altavio.kaclientsixplus.util.DateUtils;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.AlertDialog;
import com.altavio.kaclientsixplus.widget.DiscountPopupWindow;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Subscription;

public class SubmitOrderActivity extends BaseActivity {

    /**
     * Request code used when starting PickMasterActivity; onActivityResult does not compare
     * against it.
     */
    private static final int PICK_MASTER = 1;

    /**
     * Values of SubmitOrderResult.getState() handled in toGenerateOrderFromServer; any other state
     * gets no response in the UI.
     */
    private static final int SUBMIT_ORDER_FAILED = 0;
    private static final int SUBMIT_ORDER_SUCCEED = 1;
    private static final int SUBMIT_ORDER_TIME_OUT = -8;

    /**
     * Fixed values sent both as request parameters and inside the signed string of the order
     * request, so both uses must change together.
     */
    private static final int ORDER_TYPE_APPOINT = 0;
    private static final int SERVICE_TYPE_SHOP = 0;
    private static final int DEFAULT_ORDER_TYPE_APPOINT_COUNT = 0;
    private static final int DEFAULT_SKU_COUNT = 0;

    private static final String DEFAULT_SKU_EFFECT = "";
    private static final String DEFAULT_SKU_CONSUME = "";

    private ImageView mBack;
    private ImageView mContent;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mShopName;
    private TextView mShopAddress;
    private EditText mCustomer;
    private TextView mTel;
    private TextView mDate;
    private TextView mTime;
    private CircleImageView mMasterImage;
    private TextView mMaster;
    private TextView mCoupon;
    private TextView mTotal;
    private TextView mOrder;
    private TextView mUserTips;

    private DiscountPopupWindow mPopupWindow;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Id of the chosen master; "0" is sent when the user never picks one.
     */
    private String checkedMasterId = "0";
    /**
     * Captured once when the activity is created and used only to seed and bound the date picker.
     */
    private Calendar calendar = Calendar.getInstance();

    private String productId;
    private String imageUrl;
    private String title;
    private String price;
    private String mUserRole;
    private String mCoefficient;
    private float mCouponMoney;
    private boolean canShowTips;

    /**
     * Id of the selected coupon, 0 meaning none; reset to 0 when the popup is confirmed with no
     * discount type.
     */
    private int mCouponId = 0;

    private String TAG = "SubmitOrderActivity";

    /**
     * Set when the order succeeds and read later by the payment-success dialog to open the
     * matching order details.
     */
    private String wechatOrderNo;

    private String url = "http://cloud.example/mustlogin/toOrderDetailActionAnd.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);

        // All four extras are read without defaults; price must parse as a number because the
        // discount math calls Double.parseDouble on it.
        productId = getIntent().getStringExtra("productId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");

        //请求优惠券列表数据
        requestCouponListData(productId, price);
        //获取店铺信息
        getShopInfo();

        mBack = (ImageView) findViewById(R.id.iv_back);
        mContent = (ImageView) findViewById(R.id.iv_content);

        mTitle = (TextView) findViewById(R.id.tv_title);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mShopName = (TextView) findViewById(R.id.tv_shopName);
        mShopAddress = (TextView) findViewById(R.id.tv_shopAddress);

        mCustomer = (EditText) findViewById(R.id.et_customer);
        mTel = (TextView) findViewById(R.id.tv_tel);
        mDate = (TextView) findViewById(R.id.tv_date);
        mTime = (TextView) findViewById(R.id.tv_time);
        mMasterImage = (CircleImageView) findViewById(R.id.iv_masterImage);
        mMaster = (TextView) findViewById(R.id.tv_master);
        mCoupon = (TextView) findViewById(R.id.tv_coupon);
        mUserTips = (TextView) findViewById(R.id.tv_levelTips);
        mTotal = (TextView) findViewById(R.id.tv_total);
        mOrder = (TextView) findViewById(R.id.tv_order);

        //设置图片
        ImageLoader.getDefault().loadImage(this, imageUrl, R.drawable.pic_default_square, mContent);
        //设置标题
        mTitle.setText(title);
        //设置商品价格
        mPrice.setText("￥" + price);
        //默认填充用户电话号码
        mTel.setText(UserUtils.getTelephone());
        //默认填充当前约定时间
        mDate.setText(DateUtils.getCurrentDay(new Date()));
        //默认总价填充商品价格
        mTotal.setText("￥" + price);

        // Routes taps on these views to onClick, which dispatches on the view id.
        setClickViews(mBack, mDate, mTime, mMaster, mCoupon, mOrder, mUserTips);

        // Registered here and unregistered in onDestroy so the receiver lives exactly as long as
        // the activity.
        registerBroadCastReceiver();
    }

    /**
     * 发送获取优惠券的网络请求
     */
    private void requestCouponListData(String id, String money) {
        // The last argument is an MD5 signature over the app name and user id, built from the same
        // user id passed as a parameter.
        ApiRequest.getApiInstance().getCouponList("altavio", id, money, DefaultDeploy.getInstance().getAgentId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=altavio" + "userid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<CouponListBean>switchSchedulers()).subscribe(new RxSubscriber<CouponListBean>(this) {
            @Override
            public void onNext(CouponListBean couponListBean) {
                // Only a successful result with a non-null extra changes the screen; otherwise the
                // total keeps the list price set in onCreate.
                if (couponListBean.getJsonResult().isSuccess()) {
                    CouponListBean.JsonResultBean.ExtraBean extra = couponListBean.getJsonResult().getExtra();
                    if (extra != null) {
                        mUserRole = extra.getRole();
                        mCoefficient = extra.getDiscount();

                        // A non-empty role marks a member: the tip becomes visible and canShowTips
                        // lets the coupon popup restore it later.
                        if (!TextUtils.isEmpty(mUserRole)) {
                            canShowTips = true;
                            mUserTips.setVisibility(View.VISIBLE);
                            // The coefficient is shown times ten as the discount figure, so a
                            // coefficient of 0.8 is shown as 8.0.
                            mUserTips.setText("您是" + setUserLevelTips(mUserRole) + "用户，不选择优惠券即可享受全场无限" + Float.parseFloat(mCoefficient) * 10 + "折");

                            //对消费保留一位小数
                            DecimalFormat df = new DecimalFormat("######0.0");
                            // Total is coefficient times list price with one decimal, for example
                            // 0.8 times 150 gives "120.0"; mCoefficient must parse as a number
                            // whenever a role is present.
                            String total = df.format(Double.parseDouble(mCoefficient) * Double.parseDouble(price));
                            mTotal.setText("￥" + total);
                        }
                    }
                }
            }
        });
    }

    private void getShopInfo() {
        // The subscription is handed to addSubscription so the base activity can manage it.
        Subscription subscription = ApiRequest.getApiInstance().getShopInfo(DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId())
                .compose(RxSchedulersHelper.<ShopInfo>switchSchedulers())
                .subscribe(new RxSubscriber<ShopInfo>(this) {
                    @Override
                    public void onNext(ShopInfo shopInfo) {
                        // State 1 means the server returned shop data; any other state falls back
                        // to the name and address from DefaultDeploy.
                        if (1 == shopInfo.getState()) {
                            mShopName.setText(shopInfo.getName());
                            mShopAddress.setText(shopInfo.getAddress());
                        } else {
                            mShopName.setText(DefaultDeploy.getInstance().getShopName());
                            mShopAddress.setText(DefaultDeploy.getInstance().getShopAddress());
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 设置用户级别提示信息
     */

    private String setUserLevelTips(String mUserRole) {
        // Maps role codes "0", "1" and "2" to a level label for the tip text; any other code
        // returns null, which the caller concatenates as is.
        String result = null;
        switch (mUserRole) {
            case "0":
                result = "银卡";
                break;
            case "1":
                result = "金卡";
                break;
            case "2":
                result = "白银";
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_coupon:
                // The popup is only built when the network is available, so a failed check leaves
                // the current coupon unchanged.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                    return;
                }
                // A new popup is created on every tap and given the product, price and current
                // coupon id.
                mPopupWindow = new DiscountPopupWindow(this, productId, price, mCouponId);
                mPopupWindow.setOnOKClickListener(new DiscountPopupWindow.OnOKClickListener() {
                    @Override
                    public void onClickConfirm(String discountType, String couponMoney, String couponId) {
                        // An empty discount type means the user cleared the coupon: the id, text
                        // and hint are reset and the total falls back to the member price or the
                        // list price.
                        if (TextUtils.isEmpty(discountType)) {
                            mCouponId = 0;
                            mCoupon.setText("");
                            mCoupon.setHint("请选择优惠券");
                            // The tip returns only if the coupon request earlier found a member
                            // role.
                            if (canShowTips) {
                                mUserTips.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(mCoefficient)) {
                                //对消费保留一位小数
                                DecimalFormat df = new DecimalFormat("######0.0");
                                String total = df.format(Double.parseDouble(mCoefficient) * Double.parseDouble(price));
                                mTotal.setText("￥" + total);
                            } else {
                                mTotal.setText("￥" + price);
                            }
                        } else {
                            // couponId must be a numeric string here, since it is parsed with
                            // Integer.parseInt.
                            mCouponId = Integer.parseInt(couponId);
                            // Type "0" is a fixed amount off; any other type is a rate in tenths,
                            // matching the two branches of the total below.
                            mCoupon.setText("0".equals(discountType)?"省"+couponMoney+"元":"享"+couponMoney+"折优惠");

                            //对消费保留一位小数
                            DecimalFormat df = new DecimalFormat("######0.0");
                            // Fixed amount: 150 minus 20 gives "130.0"; rate: 150 times 8 divided
                            // by 10 gives "120.0". The member coefficient is not applied on top of
                            // a coupon.
                            mTotal.setText("0".equals(discountType)?"￥"+ df.format(Double.parseDouble(price)-Double.parseDouble(couponMoney)):"￥"+df.format(Double.parseDouble(price)*Double.parseDouble(couponMoney)/10) );
                            // Hidden because, as the tip text states, the member discount applies
                            // only when no coupon is chosen.
                            mUserTips.setVisibility(View.GONE);
                        }
                    }
                });
                // Anchored to the root layout and shown at the bottom centre of the screen.
                mPopupWindow.showAtLocation((View) findViewById(R.id.activity_submit_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_levelTips:
                mUserTips.setVisibility(View.GONE);
                break;
            case R.id.tv_order:
                // Checks run in order and stop at the first failure, each showing its own warning;
                // the request is sent only when all pass.
                if (TextUtils.isEmpty(mCustomer.getEditableText().toString())) {
                    showWarningDialog(R.string.customer_remains_blank);
                    return;
                }
                // Names containing emoji are rejected before they reach the order request and its
                // signature.
                if (RegexMatches.hasEmoji(mCustomer.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                    return;
                }
                // The date is prefilled in onCreate, but the time starts empty, so a time must be
                // picked before ordering.
                if (TextUtils.isEmpty(mDate.getText().toString())) {
                    showWarningDialog(R.string.date_remains_blank);
                    return;
                }
                if (TextUtils.isEmpty(mTime.getText().toString())) {
                    showWarningDialog(R.string.time_remains_blank);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                    return;
                }

                //发送提交订单的网络请求
                toGenerateOrderFromServer();
                break;
            case R.id.tv_date:
                DatePicker datePicker = new DatePicker(this);
                datePicker.setAnimationStyle(R.style.Animation_CustomPopup);
                // Dates range from the fixed start up to January 1 five years after the year the
                // activity was created.
                datePicker.setRangeStart(2016, 8, 29);
                datePicker.setRangeEnd(calendar.get(Calendar.YEAR) + 5, 1, 1);
                // Calendar months are zero-based while the picker takes one-based months, hence
                // the plus one.
                datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The picked strings are joined as year-month-day and later combined with
                        // the time into the appointment field.
                        mDate.setText(year + "-" + month + "-" + day);
                    }
                });
                datePicker.show();
                break;
            case R.id.tv_time:
                TimePicker timePicker = new TimePicker(this, TimePicker.HOUR_24);
                // Only times from 09:00 to 21:30 can be picked, on a 24-hour clock.
                timePicker.setRangeStart(9, 0);
                timePicker.setRangeEnd(21, 30);
                timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        mTime.setText(hour + ":" + minute);
                    }
                });
                timePicker.show();
                break;
            case R.id.tv_master:
                startActivityForResult(new Intent(this, PickMasterActivity.class), PICK_MASTER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent with data updates the master, regardless of request or result code;
        // a cancelled pick with no data leaves the previous choice.
        if (null != data) {
            // The intent is expected to carry imageUrl, name and id extras; the id replaces
            // checkedMasterId for the next order.
            ImageLoader.getDefault().loadImage(this, data.getStringExtra("imageUrl"), R.drawable.pic_default_user, mMasterImage);
            mMaster.setText(data.getStringExtra("name"));
            checkedMasterId = data.getStringExtra("id");
        }
    }

    /**
     * 根据用户选择的商品信息向服务器发送获取订单号的网络请求
     */
    private void toGenerateOrderFromServer() {
        // The appointment is date plus space plus time, and the phone sent is the stored user
        // phone, not the text shown in mTel.
        Subscription subscription = ApiRequest.getApiInstance()
                .generateComboOrder(DefaultDeploy.getInstance().getShopId(), mShopAddress.getText().toString(),
                        productId, DEFAULT_SKU_COUNT, SERVICE_TYPE_SHOP,
                        DEFAULT_ORDER_TYPE_APPOINT_COUNT, mCustomer.getEditableText().toString(), UserUtils.getTelephone(),
                        mDate.getText().toString() + " " + mTime.getText().toString(), checkedMasterId,
                        ORDER_TYPE_APPOINT, mCouponId, UserUtils.getUserId(), EncryptUtils.encryptByMD5("address=" + CharsetUtils.ChineseToString(mShopAddress.getText().toString())
                                + "cempid=" + checkedMasterId + "count=" + DEFAULT_SKU_COUNT + "couponId=" + mCouponId + "id=" + productId + "num="
                                + DEFAULT_ORDER_TYPE_APPOINT_COUNT + "order_type=" + ORDER_TYPE_APPOINT + "service_type=" + SERVICE_TYPE_SHOP + "shopid=" + DefaultDeploy.getInstance().getShopId()
                                + "uname=" + CharsetUtils.ChineseToString(mCustomer.getEditableText().toString()) + "uphone=" + UserUtils.getTelephone()
                                + "userid=" + UserUtils.getUserId() + "yuyue_time=" + mDate.getText().toString() + " " + mTime.getText().toString()))
                .compose(RxSchedulersHelper.<SubmitOrderResult>switchSchedulers()).subscribe(new RxSubscriber<SubmitOrderResult>(this) {

                    @Override
                    public void onNext(SubmitOrderResult submitOrderResult) {
                        switch (submitOrderResult.getState()) {
                            case SUBMIT_ORDER_FAILED:
                                showWarningDialog("提交订单失败");
                                break;
                            case SUBMIT_ORDER_TIME_OUT:
                                showWarningDialog("连接服务器超时");
                                break;
                            case SUBMIT_ORDER_SUCCEED:
                                // The order number is kept before requesting payment so the
                                // success broadcast can open this order's details.
                                wechatOrderNo = submitOrderResult.getOrderno();
                                //有微信支付
                                if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
                                    sendWechatPayRequest(wechatOrderNo);
                                } else {
                                    showWarningDialog(R.string.agent_has_no_wechat_pay);
                                }
                                break;
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 根据支付方式 向服务端发送获取支付参数的网络请求
     *
     * @param orderNo 订单号
     */
    private void sendWechatPayRequest(String orderNo) {
        // Fetches the server-side payment parameters for the order; the WeChat request is only
        // built once they arrive.
        Subscription subscription = ApiRequest.getApiInstance().getWechatPayParameter(orderNo)
                .compose(RxSchedulersHelper.<OrderWechatParameter>switchSchedulers()).subscribe(new RxSubscriber<OrderWechatParameter>(this) {
                    @Override
                    public void onNext(OrderWechatParameter orderWechatParameter) {
                        // The API object is created and registered with the same app id set on the
                        // request below.
                        IWXAPI api = WXAPIFactory.createWXAPI(SubmitOrderActivity.this, "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq payRequest = new PayReq();
                        payRequest.appId = "YOUR_WECHAT_APP_ID";
                        payRequest.partnerId = orderWechatParameter.getPartnerid();
                        payRequest.prepayId = orderWechatParameter.getPrepayid();
                        // The SDK expects this fixed package value; the remaining fields are
                        // copied unchanged from the server response.
                        payRequest.packageValue = "Sign=WXPay";
                        payRequest.nonceStr = orderWechatParameter.getNoncestr();
                        payRequest.timeStamp = orderWechatParameter.getTimesimpe();
                        payRequest.sign = orderWechatParameter.getSigns();
                        // Sending the request hands control to WeChat; the result returns through
                        // the local broadcast registered in registerBroadCastReceiver.
                        api.sendReq(payRequest);
                    }
                });
        addSubscription(subscription);
    }

    private void registerBroadCastReceiver() {
        //注册广播接收器
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // The outcome is an int extra: 1 shows a success dialog, -1 shows a retry warning,
                // and any other value, including 0 when the extra is absent, is ignored.
                switch (extras.getInt("resultCode")) {
                    case 1: //支付成功
                        new AlertDialog(context)
                                .builder()
                                .setMsg("支付成功")
                                .setNegativeButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the details of the order just paid, marked as paid
                                        // directly, and finishes this screen so back does not
                                        // return to the submitted form.
                                        Intent intent = new Intent(SubmitOrderActivity.this, OrderDetailsActivity.class);
                                        intent.putExtra("orderNo", wechatOrderNo);
                                        intent.putExtra("isPayDirectly", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .show();
                        break;
                    case -1: //支付失败
                        showWarningDialog("支付失败，请重新支付");
                        break;
                }
            }
        };

        //注册intentFilter
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        // A local broadcast manager is used, so only broadcasts sent inside this app with the
        // action "app_display_update" reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity it
        // shows dialogs for.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
