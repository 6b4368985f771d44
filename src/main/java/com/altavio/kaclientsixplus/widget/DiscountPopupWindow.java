/*
 * Full-screen dimmed popup for choosing at most one usable coupon for a project and amount,
 * optionally preselecting a coupon id. The constructor builds the views and an adapter over two
 * lists (the coupons and a parallel list of CouponCheckedBean flags), then requests the coupon
 * list. The response fills both lists, marks the preselected id, and sets a membership tip.
 * Confirm scans the flags and passes the chosen coupon's type, money and id, or three empty
 * strings, to the OnOKClickListener, so setOnOKClickListener must be called before confirm is
 * tapped.
 */
package com.altavio.kaclientsixplus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.DiscountAdapter;
import com.altavio.kaclientsixplus.module.home.bean.CouponCheckedBean;
import com.altavio.kaclientsixplus.module.home.bean.CouponListBean;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可使用优惠券
 * <p>
 *
 */
public class DiscountPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mContentView;
    private TextView mCancel;
    private TextView mConfirm;
    private TextView mUserTips;
    private final ListView mLvCoupon;
    private ImageView mEmptyView;
    private DiscountAdapter mCouponListAdapter;
    private Context mContext;
    /**
     * This is the coupon id to preselect; 0 means no preselection.
     */
    private int checkedCouponId;
    private OnOKClickListener listener;
    private CouponListBean.JsonResultBean.DataBean mCouponListData;
    private List<CouponListBean.JsonResultBean.DataBean> mCouponList = new ArrayList<>();
    /**
     * This list runs parallel to mCouponList: entry i holds position i and whether row i is
     * checked.
     */
    private List<CouponCheckedBean> mCouponCheckedList = new ArrayList<>();

    /**
     * The constructor needs a logged-in user, because the request reads UserUtils.getUserId.
     */
    @SuppressLint("InflateParams")
    public DiscountPopupWindow(Context context, String projectId, String projectMoney, int couponId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.popup_discount, null);
        mContext = context;
        checkedCouponId = couponId;

        mCancel = (TextView) mContentView.findViewById(R.id.tv_cancel);
        mConfirm = (TextView) mContentView.findViewById(R.id.tv_confirm);

        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mUserTips = (TextView) mContentView.findViewById(R.id.tv_userTips);
        mLvCoupon = (ListView) mContentView.findViewById(R.id.lv_coupon);
        mEmptyView = (ImageView) mContentView.findViewById(R.id.iv_emptyView);

        mCouponListAdapter = new DiscountAdapter(context, mCouponList, mCouponCheckedList);
        mLvCoupon.setAdapter(mCouponListAdapter);
        requestCouponListData(projectId, projectMoney);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);//设置可以根据点击事件进行改变
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        mContentView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A release above pop_layout's top lands on the dimmed backdrop and dismisses the
                // popup. Returning true consumes every touch on the root.
                int height = mContentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void requestCouponListData(String projectId, String projectMoney) {

        ApiRequest.getApiInstance()
                .getCouponList("altavio", projectId, projectMoney, DefaultDeploy.getInstance().getAgentId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<CouponListBean>switchSchedulers())
                .subscribe(new RxSubscriber<CouponListBean>(mContext) {
                    @Override
                    public void onNext(CouponListBean couponListBean) {

                        //给提示信息赋值
                        if (!"".equals(couponListBean.getJsonResult().getExtra().getRole())) {
                            // The discount is parsed as a float and multiplied by 10 for the 折
                            // figure, so "0.9" prints 9.0. A non-numeric discount throws
                            // NumberFormatException here.
                            mUserTips.setText("您是" + setUserLevelTips(couponListBean.getJsonResult().getExtra().getRole()) + "用户，不选择优惠券即可享受全场无限" + Float.parseFloat(couponListBean.getJsonResult().getExtra().getDiscount())*10 + "折");
                            mUserTips.setVisibility(View.VISIBLE);
                        }

                        List<CouponListBean.JsonResultBean.DataBean> data = couponListBean.getJsonResult().getData();
                        if (couponListBean.getJsonResult().isSuccess()) {
                            if (data != null && data.size() > 0) {
                                // mCouponList starts empty and is filled only here, so flag index
                                // i lines up with coupon index i.
                                mCouponList.addAll(data);

                                //将数据放到checkedList中
                                for (int i = 0; i < data.size(); i++) {
                                    CouponCheckedBean mCouponCheckedBean = new CouponCheckedBean(i, false);
                                    mCouponCheckedList.add(mCouponCheckedBean);
                                }

                                // Ids are compared as strings, so checkedCouponId 12 matches an id
                                // of "12". If several coupons match, the last one wins, and an id
                                // that is not in the list leaves every flag false.
                                if (checkedCouponId!= 0) {
                                    int preCheckedPos = -1;//适配器选中item的position
                                    for (CouponListBean.JsonResultBean.DataBean bean : couponListBean.getJsonResult().getData()) {
                                        if (("" + checkedCouponId).equals(bean.getId())) {//判断后台返回的优惠券列表中是否有用户预选择的优惠券，如果有，则给响应的position赋值为主动选择
                                            preCheckedPos = mCouponList.indexOf(bean);
                                        }
                                    }

                                    if (preCheckedPos != -1) {
                                        mCouponCheckedList.set(preCheckedPos, new CouponCheckedBean(preCheckedPos, true));
                                    }
                                }

                                mCouponListAdapter.notifyDataSetChanged();
                            }
                        }
                        if (mCouponList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // If more than one flag is true, the last one in the list decides. A value of -1
                // means nothing is checked.
                int checkedPosition = -1;
                List<CouponCheckedBean> resultList = mCouponListAdapter.getmCheckedList();
                for (CouponCheckedBean bean : resultList) {//判断活动是否真的被用户点击选中
                    if (bean.isChecked()) {
                        checkedPosition = bean.getPosition();
                    }
                }

                if (checkedPosition != -1) {//即确实有选中的优惠
                    // The bean's position indexes mCouponList, which works because both lists were
                    // filled together in onNext.
                    listener.onClickConfirm(mCouponList.get(checkedPosition).getCouponType(), mCouponList.get(checkedPosition).getCouponMoney(), mCouponList.get(checkedPosition).getId());
                } else {//没有选中的优惠
                    // Three empty strings tell the caller that no coupon was chosen.
                    listener.onClickConfirm("", "", "");
                }

                dismiss();
                break;
        }
    }

    public void setOnOKClickListener(OnOKClickListener onOKClickListener) {
        listener = onOKClickListener;

    }


    public interface OnOKClickListener {
        void onClickConfirm(String couponType, String couponMoney, String couponId);
    }

    /**
     * Maps the role codes "0", "1" and "2" to level names; any other code yields null.
     */
    private String setUserLevelTips(String type) {
        String result = null;
        switch (type) {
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
}
