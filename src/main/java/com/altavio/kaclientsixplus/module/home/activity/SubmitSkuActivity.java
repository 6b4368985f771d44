/*
 * Runs the order screen for one customised item, from choosing the booking details to handing
 * payment to WeChat. It reads the item's details from the launching Intent and shows them. In
 * parallel it fetches the member discount and the shop info, and the discount response rewrites
 * the tip and the total. Date, time, master and coupon pickers fill shared fields (mDate, mTime,
 * checkedMasterId, mCouponId) that toGenerateOrderFromServer later sends along with an MD5
 * signature. A successful order stores wechatOrderNo, fetches payment parameters and sends a
 * WeChat pay request. The payment outcome comes back as a local "app_display_update" broadcast,
 * which either opens the order details or asks the user to pay again.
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

/**
 * 路径:com.altavio.kaclientsixplus.module.home.activity
 * 功能:定制订单提交
 */

public class SubmitSkuActivity extends BaseActivity {
    /**
     * Used three times in sendWechatPayRequest: to create the API, to register the app and as the
     * request's appId. The order success path checks it is non-empty before asking the server for
     * payment parameters.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private String productId;
    private String imageUrl;
    private String title;
    private String price;
    private String effect;
    private String consume;
    /**
     * Defaults to 1 when the Intent has no "count" extra; it is sent both as an order argument and
     * inside the signed string.
     */
    private int count;
    private ImageView mBack;
    private ImageView mContent;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mCount;
    private TextView mShopName;
    private TextView mShopAddress;
    private EditText mCustomer;
    private TextView mTel;
    private TextView mDate;
    private TextView mTime;
    private TextView mCoupon;
    private CircleImageView mMasterImage;
    private TextView mMaster;
    private TextView mUserTips;
    private TextView mTotal;
    private TextView mOrder;
    private DiscountPopupWindow mPopupWindow;
    /**
     * Captured once when the activity is created; the date picker preselects this day and sets its
     * upper limit from this year.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Sent as cempid when the user never picks a master; onActivityResult replaces it with the
     * picked master's id.
     */
    private String checkedMasterId = "0";
    /**
     * Sent as couponId with the order and handed to DiscountPopupWindow each time it opens; a
     * confirm with an empty coupon type resets it to 0.
     */
    private int mCouponId = 0;
    /**
     * These three order constants go into the request both as arguments and inside the MD5 string,
     * so both uses read the same value.
     */
    private static final int SERVICE_TYPE_SHOP = 0;
    private static final int ORDER_TYPE_APPOINT = 0;
    private static final int DEFAULT_ORDER_TYPE_APPOINT_COUNT = 0;
    private static final int PICK_MASTER = 1;
    private static final String DEFAULT_SKU_EFFECT = "";
    private static final String DEFAULT_SKU_CONSUME = "";
    private static final int DEFAULT_SKU_COUNT = 0;
    /**
     * Role codes that setUserLevelTips turns into a label; GUEST_FOR_HONOR has no case there.
     */
    private static final String GOLD_CARD = "1";
    private static final String SILVER_CARD = "0";
    private static final String WHITE_SILVER_CARD = "2";
    private static final String GUEST_FOR_HONOR = "-1";
    /**
     * State codes returned by the order request; any other state falls to the default branch and
     * shows nothing.
     */
    private static final int SUBMIT_ORDER_SUCCEED = 1;
    private static final int SUBMIT_ORDER_FAILED = 0;
    private static final int SUBMIT_ORDER_TIME_OUT = -8;
    /**
     * Role code from the coupon response; a non-empty role is what turns on the member tip.
     */
    private String mUserRole;
    /**
     * Discount multiplier as text, for example "0.8", which shows as "8.0折" and scales the total
     * to 80% of price.
     */
    private String mCoefficient;
    /**
     * Set once a role arrives, so clearing a coupon later can show the member tip again.
     */
    private boolean canShowTips;
    /**
     * Order number from a successful submit; it is used to fetch payment parameters and later
     * passed to OrderDetailsActivity when payment succeeds.
     */
    private String wechatOrderNo;
    private float mCouponMoney;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_sku);
        //商品Id
        productId = getIntent().getStringExtra("productId");
        //Sku商品图片Url
        imageUrl = getIntent().getStringExtra("imageUrl");
        //Sku商品标题
        title = getIntent().getStringExtra("title");
        //Sku商品价格
        price = getIntent().getStringExtra("price");
        //Sku商品功效
        effect = getIntent().getStringExtra("effect");
        //Sku商品耗材
        consume = getIntent().getStringExtra("consume");
        //Sku商品数量
        count = getIntent().getIntExtra("count", 1);
        // Both callbacks write to view fields assigned below, so those fields must be bound before
        // either result is handled.
        requestCouponListData(productId, price);
        getShopInfo();
        mBack = (ImageView) findViewById(R.id.iv_back);
        mContent = (ImageView) findViewById(R.id.iv_content);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mCount = (TextView) findViewById(R.id.tv_count);
        mShopName = (TextView) findViewById(R.id.tv_shopName);
        mShopAddress = (TextView) findViewById(R.id.tv_shopAddress);
        mCustomer = (EditText) findViewById(R.id.et_customer);
        mTel = (TextView) findViewById(R.id.tv_tel);
        mDate = (TextView) findViewById(R.id.tv_date);
        mTime = (TextView) findViewById(R.id.tv_time);
        mCoupon = (TextView) findViewById(R.id.tv_coupon);
        mMasterImage = (CircleImageView) findViewById(R.id.iv_masterImage);
        mMaster = (TextView) findViewById(R.id.tv_master);
        mUserTips = (TextView) findViewById(R.id.tv_levelTips);
        mTotal = (TextView) findViewById(R.id.tv_total);
        mOrder = (TextView) findViewById(R.id.tv_order);
        ImageLoader.getDefault().loadImage(this, imageUrl, R.drawable.pic_default_square, mContent);
        mTitle.setText(title);
        mPrice.setText("￥" + price);
        mCount.setText(count + "");
        mTel.setText(UserUtils.getTelephone());
        // The date starts as today, but the time starts empty, so the order check forces the user
        // to pick a time.
        mDate.setText(DateUtils.getCurrentDay(new Date()));
        // The full price is shown until a member discount or a coupon replaces it.
        mTotal.setText("￥" + price);
        // These are exactly the views handled in onClick; an id missing here never reaches its
        // case.
        setClickViews(mBack, mDate, mTime, mMaster, mCoupon, mUserTips, mOrder);
        registerBroadCastReceiver();
    }

    /**
     * Only the response's role and discount are used here, not any coupon list. The user id is
     * sent both as an argument and inside the signed string.
     */
    private void requestCouponListData(String projectId, String projectMoney) {
        ApiRequest.getApiInstance().getCouponList(
                "altavio",
                projectId,
                projectMoney,
                DefaultDeploy.getInstance().getAgentId(),
                UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<CouponListBean>switchSchedulers())
                .subscribe(new RxSubscriber<CouponListBean>(this) {
                    @Override
                    public void onNext(CouponListBean couponListBean) {
                        // The tip and the total change only for a successful response whose extra
                        // is present and whose role is non-empty; otherwise the full price stays.
                        if (couponListBean.getJsonResult().isSuccess()) {
                            CouponListBean.JsonResultBean.ExtraBean extra = couponListBean.getJsonResult().getExtra();
                            if (extra != null) {
                                mUserRole = extra.getRole();
                                mCoefficient = extra.getDiscount();
                                if (!TextUtils.isEmpty(mUserRole)) {
                                    canShowTips = true;
                                    mUserTips.setVisibility(View.VISIBLE);
                                    // With mCoefficient "0.8", Float.parseFloat gives 0.8 and
                                    // times 10 the tip reads "8.0折".
                                    mUserTips.setText("您是" + setUserLevelTips(mUserRole)
                                            + "用户，不选择优惠券即可享受全场无限" + Float.parseFloat(mCoefficient) * 10 + "折");
                                    DecimalFormat df = new DecimalFormat("######0.0");
                                    // The total is the multiplier times the price with one decimal
                                    // place; for "0.8" and a price of "200" that is 0.8 × 200,
                                    // shown as "￥160.0".
                                    String total = df.format(Double.parseDouble(mCoefficient) * Double.parseDouble(price));
                                    mTotal.setText("￥" + total);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The shop name and address come from the server when its state is 1, and otherwise from the
     * values configured in DefaultDeploy. The address shown this way is the one sent with the
     * order and hashed into its signature.
     */
    private void getShopInfo() {
        Subscription subscription = ApiRequest.getApiInstance().getShopInfo(DefaultDeploy.getInstance().getShopId(),
                UserUtils.getUserId())
                .compose(RxSchedulersHelper.<ShopInfo>switchSchedulers())
                .subscribe(new RxSubscriber<ShopInfo>(this) {
                    @Override
                    public void onNext(ShopInfo shopInfo) {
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
     * Returns the label for a card role, and null for any other code, GUEST_FOR_HONOR included,
     * which then appears in the tip text as "null".
     */
    private String setUserLevelTips(String role) {
        String result = null;
        switch (role) {
            case WHITE_SILVER_CARD:
                result = "白银";
                break;
            case GOLD_CARD:
                result = "金卡";
                break;
            case SILVER_CARD:
                result = "银卡";
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_time:
                // The 24-hour picker limits choices to 9:00–21:30; for example hour "10" and
                // minute "30" become "10:30".
                TimePicker timePicker = new TimePicker(this, TimePicker.HOUR_24);
                timePicker.setRangeStart(9, 00);
                timePicker.setRangeEnd(21, 30);
                timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        mTime.setText(hour + ":" + minute);
                    }
                });
                timePicker.show();
                break;
            case R.id.tv_date:
                DatePicker datePicker = new DatePicker(this);
                datePicker.setAnimationStyle(R.style.Animation_CustomPopup);
                // Dates run from the fixed start to January 1 five years after the current year.
                datePicker.setRangeStart(2016, 8, 29);
                datePicker.setRangeEnd(calendar.get(Calendar.YEAR) + 5, 1, 1);
                // Calendar.MONTH is zero-based, so adding 1 gives the picker's 1–12 month.
                datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The date is stored as year-month-day; toGenerateOrderFromServer joins it
                        // with the time by a space to make yuyue_time.
                        mDate.setText(year + "-" + month + "-" + day);
                    }
                });
                datePicker.show();
                break;
            case R.id.tv_coupon:
                // The coupon popup is only opened when a network is available.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                    break;
                }
                mPopupWindow = new DiscountPopupWindow(this, productId, price, mCouponId);
                mPopupWindow.setOnOKClickListener(new DiscountPopupWindow.OnOKClickListener() {
                    @Override
                    public void onClickConfirm(String couponType, String discountAmount, String discountId) {
                        // An empty coupon type means no coupon. The total then goes back to the
                        // member-discounted price if a multiplier is known, and to the full price
                        // if not. The tip reappears only if a role was received.
                        if (TextUtils.isEmpty(couponType)) {
                            //弃用指定的优惠券使用，选用默认的优惠，传couponId=0
                            mCouponId = 0;
                            mCoupon.setText("");
                            mCoupon.setHint("请选择优惠券");
                            if (canShowTips) {
                                mUserTips.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(mCoefficient)) {
                                DecimalFormat df = new DecimalFormat("######0.0");
                                String total = df.format(Double.parseDouble(mCoefficient) * Double.parseDouble(price));
                                mTotal.setText("￥" + total);
                            } else {
                                mTotal.setText("￥" + price);
                            }
                        } else {
                            // A coupon replaces the member discount and is always applied to the
                            // base price. Type "0" is an amount off: price "200" with "30" shows
                            // "省30元" and a total of 170.0. Any other type is a rate in tenths:
                            // "8.5" shows "享8.5折优惠" and a total of 200 × 8.5 / 10 = 170.0.
                            mCouponId = Integer.parseInt(discountId);
                            mCoupon.setText("0".equals(couponType) ? "省" + discountAmount + "元" : "享" + discountAmount + "折优惠");
                            DecimalFormat df = new DecimalFormat("######0.0");
                            mTotal.setText("0".equals(couponType) ?
                                    "￥" + df.format(Double.parseDouble(price) - Double.parseDouble(discountAmount)) :
                                    "￥" + df.format(Double.parseDouble(price) * Double.parseDouble(discountAmount) / 10));
                            mUserTips.setVisibility(View.GONE);
                        }
                    }
                });
                // The popup is anchored to the bottom centre of the screen's root layout.
                mPopupWindow.showAtLocation((View) findViewById(R.id.activity_submit_sku), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//位置可调
                break;
            case R.id.tv_levelTips:
                mUserTips.setVisibility(View.GONE);
                break;
            case R.id.tv_order:
                // Checks run in this order and stop at the first failure with a warning: customer
                // name empty, emoji in the name, date empty, time empty, no network. The order is
                // sent only when all of them pass.
                if (TextUtils.isEmpty(mCustomer.getEditableText().toString())) {
                    showWarningDialog(R.string.customer_remains_blank);
                    break;
                }
                if (RegexMatches.hasEmoji(mCustomer.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                    break;
                }
                if (TextUtils.isEmpty(mDate.getText().toString())) {
                    showWarningDialog(R.string.date_remains_blank);
                    break;
                }
                if (TextUtils.isEmpty(mTime.getText().toString())) {
                    showWarningDialog(R.string.time_remains_blank);
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                    break;
                }
                toGenerateOrderFromServer();
                break;
            case R.id.tv_master:
                // The result comes back through onActivityResult.
                startActivityForResult(new Intent(this, PickMasterActivity.class), PICK_MASTER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any returned Intent carrying data is
        // treated as a master pick.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            ImageLoader.getDefault().loadImage(this, data.getStringExtra("imageUrl"), R.drawable.pic_default_user, mMasterImage);
            mMaster.setText(data.getStringExtra("name"));
            // This id is sent as cempid both in the order and in its signature.
            checkedMasterId = data.getStringExtra("id");
        }
    }

    /**
     * Every value goes both into the request arguments and into the string hashed by encryptByMD5,
     * in the key order written there. Any change to a parameter therefore has to be made in both
     * places. Chinese text is passed through CharsetUtils.ChineseToString only inside the hashed
     * string, and the phone number comes from UserUtils rather than from mTel.
     */
    private void toGenerateOrderFromServer() {
        ApiRequest.getApiInstance().generateSkuOrder(
                DefaultDeploy.getInstance().getShopId(),
                mShopAddress.getText().toString(),
                productId,
                ORDER_TYPE_APPOINT,
                DEFAULT_ORDER_TYPE_APPOINT_COUNT,
                SERVICE_TYPE_SHOP,
                mCustomer.getEditableText().toString(),
                UserUtils.getTelephone(),
                mDate.getText().toString() + " " + mTime.getText().toString(),
                checkedMasterId,
                count,
                mCouponId,
                effect,
                consume,
                UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("address=" + CharsetUtils.ChineseToString(mShopAddress.getText().toString())
                        + "cempid=" + checkedMasterId
                        + "consumables=" + CharsetUtils.ChineseToString(consume)
                        + "count=" + count
                        + "couponId=" + mCouponId
                        + "efficacy=" + CharsetUtils.ChineseToString(effect)
                        + "id=" + productId
                        + "num=" + DEFAULT_ORDER_TYPE_APPOINT_COUNT
                        + "order_type=" + ORDER_TYPE_APPOINT
                        + "service_type=" + SERVICE_TYPE_SHOP
                        + "shopid=" + DefaultDeploy.getInstance().getShopId()
                        + "uname=" + CharsetUtils.ChineseToString(mCustomer.getEditableText().toString())
                        + "uphone=" + UserUtils.getTelephone()
                        + "userid=" + UserUtils.getUserId()
                        + "yuyue_time=" + mDate.getText().toString() + " " + mTime.getText().toString()))
                .compose(RxSchedulersHelper.<SubmitOrderResult>switchSchedulers())
                .subscribe(new RxSubscriber<SubmitOrderResult>(this) {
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
                                // The order number is stored before payment starts, so the
                                // broadcast receiver can open this order's details later.
                                wechatOrderNo = submitOrderResult.getOrderno();
                                // With no app id the order still exists on the server, but no
                                // payment parameters are requested.
                                if (TextUtils.isEmpty(WECHAT_APP_ID)) {
                                    showWarningDialog(R.string.agent_has_no_wechat_pay);
                                    break;
                                }
                                sendWechatPayRequest(wechatOrderNo);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches the server-prepared payment fields for the order and copies them into a PayReq with
     * the fixed package value "Sign=WXPay". The request is sent only after registerApp. The
     * payment outcome does not come back here; it arrives through the broadcast receiver.
     */
    private void sendWechatPayRequest(String orderNo) {
        Subscription subscription = ApiRequest.getApiInstance().getWechatPayParameter(orderNo)
                .compose(RxSchedulersHelper.<OrderWechatParameter>switchSchedulers())
                .subscribe(new RxSubscriber<OrderWechatParameter>(this) {
                    @Override
                    public void onNext(OrderWechatParameter orderWechatParameter) {
                        IWXAPI api = WXAPIFactory.createWXAPI(SubmitSkuActivity.this, WECHAT_APP_ID);
                        api.registerApp(WECHAT_APP_ID);
                        PayReq payRequest = new PayReq();
                        payRequest.appId = WECHAT_APP_ID;
                        payRequest.partnerId = orderWechatParameter.getPartnerid();
                        payRequest.prepayId = orderWechatParameter.getPrepayid();
                        payRequest.packageValue = "Sign=WXPay";
                        payRequest.nonceStr = orderWechatParameter.getNoncestr();
                        payRequest.timeStamp = orderWechatParameter.getTimesimpe();
                        payRequest.sign = orderWechatParameter.getSigns();
                        api.sendReq(payRequest);
                    }
                });
        addSubscription(subscription);
    }

    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, Intent intent) {
                //获取Intent中的Bundle数据
                int resultCode = intent.getExtras().getInt("resultCode");
                // Only 1 (paid) and -1 (failed) are acted on. SwitchShopActivity sends 0 on the
                // same action, which this receiver ignores.
                switch (resultCode) {
                    case 1:
                        new AlertDialog(context).builder()
                                .setMsg("支付成功")
                                .setNegativeButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the details of the order just paid, then finishes
                                        // this screen so Back does not return to the submitted
                                        // form.
                                        Intent intent = new Intent(SubmitSkuActivity.this, OrderDetailsActivity.class);
                                        intent.putExtra("orderNo", wechatOrderNo);
                                        intent.putExtra("isPayDirectly",true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                        break;
                    case -1:
                        showWarningDialog("支付失败，请重新支付");
                        break;
                }
            }
        };

        // The action string must match the one SwitchShopActivity.sendBroadCast and the payment
        // result sender use.
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

}
