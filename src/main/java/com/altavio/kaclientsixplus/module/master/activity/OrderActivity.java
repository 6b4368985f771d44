/*
 * Books a service with a chosen master: it shows the master passed in the launching intent, loads
 * the shop, lets the user pick an item, date, time and coupon, and submits the order. Picking an
 * item in PickItemActivity fills the item panel and sets resultProductId and resultPrice. It also
 * starts a coupon request that may apply a member price coefficient to the total. Submitting
 * checks the form, posts a signed order, then fetches WeChat pay parameters for the returned order
 * number. The payment outcome arrives as a local broadcast that initView registers and onDestroy
 * unregisters; a success opens the order details using the stored order number.
 */
package com.altavio.kaclientsixplus.module.master.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class OrderActivity extends BaseActivity {

    private ImageView mBack;
    private ImageView mMaster;
    private TextView mName, mDesc, mTimes;

    private TextView mShopName, mShopAddress, mItem;

    private RelativeLayout mResultLayout;
    private ImageView mResultImage;
    private TextView mResultTitle, mResultCost;

    private EditText mCustomer;
    private TextView mTel, mDate, mTime;

    private View mLine;
    private LinearLayout mCouponLayout;
    private TextView mCoupon, mUserTips, mTotal;
    private TextView mOrder;

    private String masterId;
    private String imageUrl;
    private String name;
    private String desc;
    private String times;

    /**
     * Created in registerBroadCastReceiver during initView. onDestroy unregisters this same
     * instance, so it has to be assigned before the activity can be destroyed.
     */
    private BroadcastReceiver broadcastReceiver;//注册接收返回支付结果的广播接收器

    /**
     * Captured once when the activity is built. The date picker uses it for its initial selection
     * and for the end of its range, so it does not advance while the screen stays open.
     */
    private Calendar calendar = Calendar.getInstance();
    private DiscountPopupWindow mPopupWindow;

    /**
     * The only request code this class passes to startActivityForResult, used when the item row is
     * tapped.
     */
    private static final int PICK_ITEM = 1;

    /**
     * Fixed values that go both into the order request fields and into the signed string in
     * toGenerateOrderFromServer. Changing one changes both, which keeps the request and its
     * signature in step.
     */
    private static final int ORDER_TYPE_APPOINT = 0;
    private static final int DEFAULT_SKU_COUNT = 0;
    private static final String DEFAULT_SKU_EFFECT = "";
    private static final String DEFAULT_SKU_CONSUME = "";
    private static final int SERVICE_TYPE_SHOP = 0;//指定服务类型
    private static final int DEFAULT_COUPON_ID = 0;
    private static final int DEFAULT_ORDER_TYPE_APPOINT_COUNT = 0;//预约单

    /**
     * Values compared with SubmitOrderResult.getState(); any other state is silently ignored in
     * the order callback.
     */
    private static final int SUBMIT_ORDER_FAILED = 0;//提交订单失败
    private static final int SUBMIT_ORDER_SUCCEED = 1;//提交订单成功
    private static final int SUBMIT_ORDER_TIME_OUT = -8;//提交订单超时

    /**
     * Zero means no coupon is chosen. It is reset to zero whenever a new item is picked or the
     * popup confirms with no coupon, and otherwise holds the parsed discountId of the chosen
     * coupon.
     */
    private int mCouponId = DEFAULT_COUPON_ID;

    private String TAG = "SubmitOrderActivity";
    private String url = "http://cloud.example/mustlogin/toOrderDetailActionAnd.action";

    /**
     * Both stay null until onActivityResult receives a picked item. The submit path cannot reach
     * the server before then, because the result layout becomes visible only in that callback.
     */
    private String resultProductId;
    private String resultPrice;

    /**
     * Filled from the coupon list response. mCoefficient is a price multiplier such as 0.9, and
     * canShowTips remembers that a member role was returned so the tips can reappear after a
     * coupon is cleared.
     */
    private String mUserRole;
    private String mCoefficient;
    private boolean canShowTips;
    /**
     * Set when the order is created. The payment success dialog later passes it to
     * OrderDetailsActivity, so it must be assigned before the payment broadcast arrives.
     */
    private String wechatOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        masterId = getIntent().getStringExtra("masterId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        name = getIntent().getStringExtra("name");
        desc = getIntent().getStringExtra("desc");
        times = getIntent().getStringExtra("times");
        initView();


    }


    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mMaster = (CircleImageView) findViewById(R.id.iv_master);
        mName = (TextView) findViewById(R.id.tv_name);
        mDesc = (TextView) findViewById(R.id.tv_desc);
        mTimes = (TextView) findViewById(R.id.tv_times);

        mShopName = (TextView) findViewById(R.id.tv_shopName);
        mShopAddress = (TextView) findViewById(R.id.tv_shopAddress);
        mItem = (TextView) findViewById(R.id.tv_item);

        mResultLayout = (RelativeLayout) findViewById(R.id.rl_resultLayout);
        mResultImage = (ImageView) findViewById(R.id.iv_resultImage);
        mResultTitle = (TextView) findViewById(R.id.tv_resultTitle);
        mResultCost = (TextView) findViewById(R.id.tv_resultCost);

        mCustomer = (EditText) findViewById(R.id.et_customer);
        mTel = (TextView) findViewById(R.id.tv_tel);
        mDate = (TextView) findViewById(R.id.tv_date);
        mTime = (TextView) findViewById(R.id.tv_time);

        mLine = findViewById(R.id.div_line);
        mCouponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
        mCoupon = (TextView) findViewById(R.id.tv_coupon);
        mUserTips = (TextView) findViewById(R.id.tv_levelTips);
        mTotal = (TextView) findViewById(R.id.tv_total);
        mOrder = (TextView) findViewById(R.id.tv_order);


        ImageLoader.getDefault().loadImage(this, imageUrl, R.drawable.pic_default_user, mMaster);
        mName.setText(name);
        mDesc.setText(desc);
        mTimes.setText("服务次数: " + times);

        mTel.setText(UserUtils.getTelephone());
        mDate.setText(DateUtils.getCurrentDay(new Date()));

        // Each view registered here has a matching case in onClick below.
        setClickViews(mBack, mDate, mTime, mItem, mCoupon, mOrder, mUserTips);

        // The shop request and the payment receiver are started once per activity creation, as
        // part of view setup.
        getShopInfo();
        registerBroadCastReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_time:
                TimePicker timePicker = new TimePicker(this, TimePicker.HOUR_24);
                // Limits booking times to 9:00 through 21:30 on a 24-hour dial.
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
            case R.id.tv_item:
                startActivityForResult(new Intent(this, PickItemActivity.class), PICK_ITEM);
                break;
            case R.id.tv_date:
                DatePicker datePicker = new DatePicker(this);
                datePicker.setAnimationStyle(R.style.Animation_CustomPopup);
                // Calendar.MONTH is zero-based, so one is added for the picker's one-based month.
                // The range ends on January 1 five years after the current year.
                datePicker.setRangeStart(2016, 8, 29);
                datePicker.setRangeEnd(calendar.get(Calendar.YEAR) + 5, 1, 1);
                datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        mDate.setText(year + "-" + month + "-" + day);
                    }
                });
                datePicker.show();
                break;
            case R.id.tv_coupon:
                if (NetworkUtils.isNetworkAvailable(this)) {//调用优惠卷列表
                    // Without a network the case breaks before a listener is attached, so no popup
                    // is shown.
                    mPopupWindow = new DiscountPopupWindow(this, resultProductId, resultPrice, mCouponId);
                } else {
                    showWarningDialog(R.string.network_not_available);
                    break;
                }
                mPopupWindow.setOnOKClickListener(new DiscountPopupWindow.OnOKClickListener() {
                    @Override
                    public void onClickConfirm(String couponType, String discountAmount, String discountId) {
                        // No coupon chosen: the coupon id and label are cleared, and the total
                        // falls back to the member price or the plain price.
                        if (TextUtils.isEmpty(couponType)) {//没选中优惠券
                            mCouponId = DEFAULT_COUPON_ID;
                            mCoupon.setText("");
                            mCoupon.setHint("请选择优惠券");
                            if (canShowTips) {
                                mUserTips.setVisibility(View.VISIBLE);
                            }

                            // Example: with coefficient 0.9 and price 100, the total becomes 90.0.
                            // DecimalFormat "######0.0" always keeps exactly one decimal place.
                            if (!TextUtils.isEmpty(mCoefficient)) {
                                DecimalFormat df = new DecimalFormat("######0.0");
                                String total = df.format(Double.parseDouble(mCoefficient) * Double.parseDouble(resultPrice));
                                mTotal.setText("\uffe5" + total);
                            } else {
                                mTotal.setText("\uffe5" + resultPrice);
                            }
                        } else {//选中优惠券
                            //0:满减,其他:折扣
                            mCouponId = Integer.parseInt(discountId);
                            mCoupon.setText("0".equals(couponType) ? "省" + discountAmount + "元" : "享" + discountAmount + "折优惠");

                            DecimalFormat df = new DecimalFormat("######0.0");
                            mTotal.setText("0".equals(couponType) ? "\uffe5" + df.format(Double.parseDouble(resultPrice) - Double.parseDouble(discountAmount)) : "\uffe5" + df.format(Double.parseDouble(resultPrice) * Double.parseDouble(discountAmount) / 10));
                            // A chosen coupon is priced without the member coefficient, so the
                            // member tip is hidden while a coupon applies.
                            mUserTips.setVisibility(View.GONE);
                        }
                    }
                });
                mPopupWindow.showAtLocation((View) findViewById(R.id.activity_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_levelTips:
                mUserTips.setVisibility(View.GONE);
                break;
            case R.id.tv_order:
                // The checks run in a fixed order: item chosen, customer name present, no emoji in
                // the name, date, time, then network. Only the first failing check shows a
                // warning.
                if (mResultLayout.getVisibility() != View.VISIBLE) {
                    showWarningDialog(R.string.item_remains_blank);
                    break;
                }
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
                if (NetworkUtils.isNetworkAvailable(this)) {//提交预约单
                    toGenerateOrderFromServer();
                } else {
                    showWarningDialog(R.string.network_not_available);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result intent is treated as a picked item. The request code is not checked,
        // since PICK_ITEM is the only request started here.
        if (data != null) {
            mResultLayout.setVisibility(View.VISIBLE);
            //获取ItemActivity传递过来的数据
            ImageLoader.getDefault().loadImage(this, data.getStringExtra("resultUrl"), R.drawable.pic_default_rectangle, mResultImage);
            mResultTitle.setText(data.getStringExtra("resultTitle"));
            mResultCost.setText(data.getStringExtra("resultPrice"));
            resultProductId = data.getStringExtra("resultProductId");
            resultPrice = data.getStringExtra("resultPrice");
            // A new item makes any earlier coupon invalid, so the coupon is cleared and the total
            // shows the plain price until the coupon response may lower it.
            mCouponId = DEFAULT_COUPON_ID;
            mCoupon.setText("");
            mTotal.setText("\u00a5" + data.getStringExtra("resultPrice"));

            mLine.setVisibility(View.VISIBLE);
            mCouponLayout.setVisibility(View.VISIBLE);

            //请求优惠列表数据
            requestCouponListData(resultProductId, resultPrice);
        }


    }


    private void requestCouponListData(final String projectId, final String projectMoney) {
        // The last argument is an MD5 signature of a fixed prefix followed by the user id; the
        // other arguments identify the agent, user, product and price.
        ApiRequest.getApiInstance().getCouponList("altavio", projectId, projectMoney, DefaultDeploy.getInstance().getAgentId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<CouponListBean>switchSchedulers())
                .subscribe(new RxSubscriber<CouponListBean>(this) {

                    @Override
                    public void onNext(CouponListBean couponListBean) {
                        // Nothing changes on a failed response or one without extra data, so the
                        // plain-price total from onActivityResult stays in place.
                        if (couponListBean.getJsonResult().isSuccess()) {
                            CouponListBean.JsonResultBean.ExtraBean extra = couponListBean.getJsonResult().getExtra();
                            if (extra == null) return;
                            mUserRole = extra.getRole();
                            mCoefficient = extra.getDiscount();
                            if (!TextUtils.isEmpty(mUserRole)) {


                                canShowTips = true;
                                mUserTips.setVisibility(View.VISIBLE);
                                // The coefficient times ten is shown as the member discount: a
                                // coefficient of 0.5 prints 5.0.
                                mUserTips.setText("您是" + setUserLevelTips(mUserRole) + "用户，不选择优惠券即可享受全场无限" + (Float.parseFloat(mCoefficient)) * 10 + "折");

                                DecimalFormat df = new DecimalFormat("######0.0");
                                // The member price replaces the plain total right away. It is
                                // recomputed the same way if a coupon is later cleared.
                                String total = df.format(Double.parseDouble(mCoefficient) * Double.parseDouble(projectMoney));
                                mTotal.setText("\uffe5" + total);
                            }


                        }
                    }
                });

    }


    private void getShopInfo() {
        Subscription subscription = ApiRequest.getApiInstance().getShopInfo(DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId())
                .compose(RxSchedulersHelper.<ShopInfo>switchSchedulers())
                .subscribe(new RxSubscriber<ShopInfo>(this) {
                    @Override
                    public void onNext(ShopInfo shopInfo) {
                        // Only state 1 uses the server's shop name and address. Any other state
                        // shows the defaults from DefaultDeploy, and the address shown here is the
                        // one later sent with the order.
                        if (1 == shopInfo.getState()) {//门店开通
                            mShopName.setText(shopInfo.getName());
                            mShopAddress.setText(shopInfo.getAddress());
                        } else {//门店关闭,使用默认门店
                            mShopName.setText(DefaultDeploy.getInstance().getShopName());
                            mShopAddress.setText(DefaultDeploy.getInstance().getShopAddress());
                        }

                    }
                });
        addSubscription(subscription);
    }

    /**
     * 设置用户等级Tips
     *
     * @param role 用户等级
     * @return 转换后Tips
     */
    private String setUserLevelTips(String role) {
        String result = null;
        // Called only after a non-empty role check, so role is never null here. Roles other than
        // 0, 1 and 2 return null.
        switch (role) {
            case "0":
                result = "银卡";
                break;
            case "1":
                result = "金卡";
                break;
            case "2":
                result = "白银";
                break;
            default:
                break;
        }
        return result;
    }


    private void toGenerateOrderFromServer() {
        // The same values go out both as fields and inside an MD5 signature string, with keys
        // concatenated in alphabetical order and no separators. The address and customer name pass
        // through CharsetUtils.ChineseToString only inside the signature. The appointment time is
        // the date text and the time text joined by one space.
        ApiRequest.getApiInstance().generateComboOrder(DefaultDeploy.getInstance().getShopId(), mShopAddress.getText().toString(), resultProductId, ORDER_TYPE_APPOINT, DEFAULT_SKU_COUNT, SERVICE_TYPE_SHOP, mCustomer.getEditableText().toString(), UserUtils.getTelephone(), mDate.getText().toString() + " " + mTime.getText().toString(), masterId, DEFAULT_ORDER_TYPE_APPOINT_COUNT, mCouponId,
                UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("address=" + CharsetUtils.ChineseToString(mShopAddress.getText().toString())
                                + "cempid=" + masterId
                                + "count=" + DEFAULT_SKU_COUNT
                                + "couponId=" + mCouponId
                                + "id=" + resultProductId
                                + "num=" + DEFAULT_ORDER_TYPE_APPOINT_COUNT
                                + "order_type=" + ORDER_TYPE_APPOINT
                                + "service_type=" + SERVICE_TYPE_SHOP
                                + "shopid=" + DefaultDeploy.getInstance().getShopId()
                                + "uname=" + CharsetUtils.ChineseToString(mCustomer.getEditableText().toString())
                                + "uphone=" + UserUtils.getTelephone()
                                + "userid=" + UserUtils.getUserId()
                                + "yuyue_time=" + mDate.getText().toString() + " " + mTime.getText().toString()
                )
        ).compose(RxSchedulersHelper.<SubmitOrderResult>switchSchedulers())
                .subscribe(new RxSubscriber<SubmitOrderResult>(this) {
                    @Override
                    public void onNext(SubmitOrderResult submitOrderResult) {

                        // Only a successful state leads on to payment. Failure and timeout show a
                        // message, and unknown states do nothing.
                        int statusCode = submitOrderResult.getState();

                        switch (statusCode) {
                            case SUBMIT_ORDER_SUCCEED:
                                // Stored before payment starts because the broadcast receiver
                                // needs it to open the order details.
                                wechatOrderNo = submitOrderResult.getOrderno();
                                if (TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
                                    showWarningDialog(R.string.agent_has_no_wechat_pay);
                                } else {
                                    sendWechatPayRequest(wechatOrderNo);//微信支付
                                }
                                break;
                            case SUBMIT_ORDER_FAILED:
                                showWarningDialog("提交订单失败");
                                break;
                            case SUBMIT_ORDER_TIME_OUT:
                                showWarningDialog("连接服务器超时");
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * 微信支付
     *
     * @param result 订单编号
     */
    private void sendWechatPayRequest(final String result) {
        Subscription subscription = ApiRequest.getApiInstance().getWechatPayParameter(result).compose(RxSchedulersHelper.<OrderWechatParameter>switchSchedulers())
                .subscribe(new RxSubscriber<OrderWechatParameter>(this) {
                    @Override
                    public void onNext(OrderWechatParameter orderWechatParameter) {
                        // The pay request combines the fixed app id and package value with the
                        // partner, prepay, nonce, timestamp and signature returned by the server
                        // for this order number; sendReq hands it to the WeChat client.
                        IWXAPI api = WXAPIFactory.createWXAPI(OrderActivity.this, "YOUR_WECHAT_APP_ID");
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
            public void onReceive(final Context context, Intent intent) {
                //支付结果状态码，1：支付成功，-1：支付失败
                int resultCode = intent.getExtras().getInt("resultCode");

                switch (resultCode) {
                    case 1: //支付成功界面弹出
                        new AlertDialog(context).builder().setMsg("支付成功").setNegativeButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the details for the order just paid, flags it as paid
                                // directly, and finishes this booking screen so going back does
                                // not return to it.
                                Intent intent = new Intent(OrderActivity.this, OrderDetailsActivity.class);
                                intent.putExtra("orderNo", wechatOrderNo);
                                intent.putExtra("isPayDirectly", true);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                        break;
                    case -1: //支付失败则重新支付，
                        showWarningDialog("支付失败，请重新支付");
                        break;
                    default:
                        break;
                }
            }
        };
        // Listens only on the app-local broadcast manager for the action "app_display_update".
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerBroadCastReceiver so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

}
