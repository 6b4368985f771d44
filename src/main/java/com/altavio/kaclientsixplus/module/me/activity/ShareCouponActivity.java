/*
 * Shows a QR code for sharing one coupon and offers sharing the same link through
 * WechatShareManager. onCreate calls initView, initData and initListener in that order: views must
 * exist before initData fills them, and QRShareCodeUrl must be built before the popup listener
 * reads it. initData takes the coupon's id, type and amount from string extras, which
 * CouponAdapter sets when it starts this activity. The share button opens a
 * ShareToWechatPopupWindow whose item clicks go to itemsOnClick.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.util.QRCode;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WechatShareManager;
import com.altavio.kaclientsixplus.widget.ShareToWechatPopupWindow;

/**
 * -> 首页(优惠券) -> 优惠券分享二维码 -> 底部弹出分享优惠券到微信好友或者朋友圈
 */
public class ShareCouponActivity extends BaseActivity {
    private Context mContext;
    private TextView mTvCouponShareClose,mTvShareAmount,mTvCouponShare;
    private ImageView mIvCouponShareQRCode;
    /**
     * 二维码字符串
     */
    private String QRCodeUrl="http://cloud.shop.example/coupon/toShareCouponPage.action";
    /**
     * 分享到微信
     */
    private WechatShareManager mWechatShareManager;
    /**
     * 分享内容
     */
    private WechatShareManager.ShareContentWebpage mShareContentWebpag;
    /**
     * 拼接字符串优惠券分享二维码地址
     */
    private String QRShareCodeUrl="";
    private int mUserId;
    private int mCouponId;
    /**
     * 底部弹出的弹出菜单
     */
    private ShareToWechatPopupWindow mShareToWechatPopupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_coupon);
        mContext = this;
        initView();
        initData();
        initListener();
    }

    public void init() {

    }

    public void initView() {
        mTvCouponShareClose = (TextView) findViewById(R.id.tv_coupon_share_close);
        mIvCouponShareQRCode = (ImageView) findViewById(R.id.iv_coupon_share_QRCode);
        mTvCouponShare = (TextView) findViewById(R.id.tv_coupon_share);
        mTvShareAmount = (TextView) findViewById(R.id.tv_coupon_share_amount);
    }

    public void initData() {
        mUserId = UserUtils.getUserId();
        // The couponId extra must be a numeric string: a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        mCouponId = Integer.parseInt(getIntent().getStringExtra("couponId"));
        String mCouponType= getIntent().getStringExtra("couponType");
        String mCouponAmount= getIntent().getStringExtra("couponAmount");
        // Type "0" is a cash coupon and shows "￥" before the amount ("10" gives "￥10"). Any other
        // type shows the amount followed by " 折" ("8" gives "8 折"), matching CouponAdapter's
        // TYPE_MONEY rule.
        mTvShareAmount.setText("0".equals(mCouponType) ? "￥"+mCouponAmount : mCouponAmount+" 折");

        // For user 5 and coupon 12 this appends "?fromUserId=5&couponId=12"; the same string is
        // both encoded into the QR bitmap and shared.
        QRShareCodeUrl = QRCodeUrl+"?fromUserId="+mUserId+"&couponId="+mCouponId;
        mIvCouponShareQRCode.setImageBitmap(QRCode.createQRCode(QRShareCodeUrl));
    }

    public void initListener() {
        // Clicks on the close and share views both reach this activity's onClick.
        setClickViews(mTvCouponShareClose,mTvCouponShare);
        mTvCouponShareClose.setOnClickListener(this);
        mTvCouponShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_coupon_share_close:
                onBackPressed();
                break;
            case R.id.tv_coupon_share:
                // 实例化分享弹窗
                mShareToWechatPopupWindow = new ShareToWechatPopupWindow(ShareCouponActivity.this, itemsOnClick);
                // 显示窗口
                mShareToWechatPopupWindow.showAtLocation((View) findViewById(R.id.activity_share_coupon),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
        }
    }
    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before sharing, whichever item was tapped.
            mShareToWechatPopupWindow.dismiss();
            // 把分享的实例化
            mWechatShareManager = WechatShareManager.getInstance(mContext);
            // The content is built on each click from string resources, QRShareCodeUrl and the
            // share icon, so the shared page is the one the QR code points to.
            mShareContentWebpag = mWechatShareManager.getShareContentWebpag(
                    mContext.getResources().getString(R.string.coupon_share_title),
                    mContext.getResources().getString(R.string.coupon_share_content),
                    QRShareCodeUrl,
                    R.mipmap.icon_share);
            switch (v.getId()) {
                case R.id.ll_wechat_share_to_friend:
                    // 分享给微信好友
                    mWechatShareManager.shareByWebchat(mShareContentWebpag, 0);
                    break;
                case R.id.ll_wechat_share_to_friends:
                    // 分享到朋友圈
                    mWechatShareManager.shareByWebchat(mShareContentWebpag, 1);
                    break;
                default:
                    break;
            }
            // The activity finishes after any popup item click, including ids not matched above.
            finish();
        }
    };
}
