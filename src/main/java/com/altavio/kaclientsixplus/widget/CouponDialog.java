/*
 * Dialog announcing how many coupons the user received, using a no-title layout whose text inserts
 * the count string given to every constructor. The close icon only dismisses. The view link starts
 * CouponActivity from the stored context and then dismisses.
 */
package com.altavio.kaclientsixplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.me.activity.CouponActivity;

/**
 * 获取优惠券dialog
 * <p>
 *
 */
public class CouponDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private ImageView mClose;
    private TextView mDiscount;
    private TextView mViewDiscount;
    private String couponCount;


    public CouponDialog(Context context,String count) {
        super(context);
        mContext = context;
        couponCount =count;
    }

    public CouponDialog(Context context, int themeResId,String count) {
        super(context, themeResId);
        mContext = context;
        couponCount =count;

    }

    protected CouponDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,String count) {
        super(context, cancelable, cancelListener);
        mContext = context;
        couponCount =count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout_coupon);

        mClose = (ImageView) findViewById(R.id.iv_close);
        mDiscount = (TextView) findViewById(R.id.tv_discount);
        mViewDiscount = (TextView) findViewById(R.id.tv_viewDiscount);
        // For example, a count of "3" shows 获得3张优惠券. The string is inserted as given, without
        // parsing.
        mDiscount.setText("获得"+couponCount+"张优惠券");

        mClose.setOnClickListener(this);
        mViewDiscount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_viewDiscount:
                mContext.startActivity(new Intent(mContext, CouponActivity.class));
                dismiss();
                break;
        }
    }
}
