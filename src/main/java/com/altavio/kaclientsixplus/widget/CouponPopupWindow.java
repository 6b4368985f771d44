/*
 * Full-screen dimmed popup listing the coupons a user can pick for a project and amount. The
 * constructor inflates the layout, wires the caller's click listener to the two buttons, attaches
 * an adapter over an initially empty list, and immediately requests the coupon list. The response
 * fills that list, or shows the empty image if no coupons arrive. Tapping a row toggles single
 * selection in the adapter's isChecked array and records that row's coupon for getCouponData. A
 * touch released above the popup body closes it.
 */
package com.altavio.kaclientsixplus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.adapter.CouponListAdapter;
import com.altavio.kaclientsixplus.module.home.bean.CouponListBean;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券list
 * <p>
 *
 */
public class CouponPopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView mCancelReview;
    private TextView mPostReview;
    private TextView mUserTips;
    private final ListView mLvCoupon;
    private ImageView mEmptyView;
    private CouponListAdapter mCouponListAdapter;
    private Context mContext;
    private CouponListBean.JsonResultBean.DataBean mCouponListData;
    private List<CouponListBean.JsonResultBean.DataBean> mCouponList = new ArrayList<>();

    /**
     * The constructor needs a logged-in user, because the request reads UserUtils.getUserId, which
     * reads the first stored user row.
     */
    @SuppressLint("InflateParams")
    public CouponPopupWindow(Context context, String projectId, String projectMoney, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_coupon_list, null);
        mContext = context;

        mCancelReview = (TextView) mMenuView.findViewById(R.id.tv_cancelReview);
        mPostReview = (TextView) mMenuView.findViewById(R.id.tv_postReview);
        mUserTips = (TextView) mMenuView.findViewById(R.id.tv_privilege_remind);
        mLvCoupon = (ListView) mMenuView.findViewById(R.id.lv_coupon);
        mEmptyView = (ImageView) mMenuView.findViewById(R.id.iv_emptyView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mCancelReview.setOnClickListener(itemsOnClick);
        mPostReview.setOnClickListener(itemsOnClick);
        // The guard ignores taps made before any coupon has loaded.
        mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCouponList != null && mCouponList.size() > 0) {
                    // This is a radio-style toggle: the tapped index flips between 0 and 1 and
                    // every other index is set to 0, so at most one entry is 1. Tapping the
                    // checked row again leaves none checked.
                    for (int i = 0; i < mCouponListAdapter.isChecked.length; i++) {
                        if (i == position) {
                            if (mCouponListAdapter.isChecked[position] == 0) {
                                mCouponListAdapter.isChecked[position] = 1;
                            } else {
                                mCouponListAdapter.isChecked[position] = 0;
                            }
                        } else {
                            mCouponListAdapter.isChecked[i] = 0;
                        }
                    }
                    // The redraw makes the checkmarks follow isChecked. The tapped row's coupon is
                    // then stored for getCouponData.
                    mCouponListAdapter.notifyDataSetChanged();
                    //把点击的优惠券信息放到BEAN
                    setCouponData(mCouponList.get(position));
                }
            }
        });
        // The adapter is given mCouponList, which onNext later fills before calling
        // notifyDataSetChanged.
        mCouponListAdapter = new CouponListAdapter(context, mCouponList);
        mLvCoupon.setAdapter(mCouponListAdapter);
        // The request starts here, before the popup is shown, so results may arrive before or
        // after it appears.
        requestCouponListData(projectId, projectMoney);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 0xb0000000 is black at alpha 0xb0 (176 of 255), giving the translucent backdrop behind
        // the popup body.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top is its offset within the full-screen root, so a release above
                // it lands on the dimmed area. For example, with a top of 600, a release at y 350
                // dismisses and one at y 800 does not. Returning true consumes every touch on the
                // root.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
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

    private void setCouponData(CouponListBean.JsonResultBean.DataBean data) {
        this.mCouponListData = data;
    }

    public CouponListBean.JsonResultBean.DataBean getCouponData() {
        return mCouponListData;
    }

    /**
     * The user id is passed both as a plain parameter and inside the MD5 signature string, and
     * both read the same stored row.
     */
    private void requestCouponListData(String projectId, String projectMoney) {

        ApiRequest.getApiInstance()
                .getCouponList("altavio", projectId, projectMoney, DefaultDeploy.getInstance().getAgentId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<CouponListBean>switchSchedulers())
                .subscribe(new RxSubscriber<CouponListBean>(mContext) {
                    @Override
                    public void onNext(CouponListBean couponListBean) {

                        //无会员等级时隐藏提示信息
                        if ("".equals(couponListBean.getJsonResult().getExtra().getRole())) {
                            // An empty role hides the membership tip; any other role leaves the
                            // tip as laid out.
                            mUserTips.setVisibility(View.GONE);
                        }

                        List<CouponListBean.JsonResultBean.DataBean> data = couponListBean.getJsonResult().getData();
                        // Rows are added only when the call reports success and returns a
                        // non-empty list. Otherwise the list stays empty and the empty image is
                        // shown below.
                        if (couponListBean.getJsonResult().isSuccess()) {
                            if (data != null && data.size() > 0) {
                                mCouponList.addAll(data);
                                mCouponListAdapter.notifyDataSetChanged();
                            }
                        }
                        if (mCouponList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }
}
