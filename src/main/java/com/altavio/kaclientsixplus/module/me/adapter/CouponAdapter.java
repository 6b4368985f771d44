/*
 * Adapts a coupon list to a ListView with two row layouts. getItemViewType maps couponType "0" to
 * the money layout and every other value to the discount layout. getViewTypeCount lets the
 * ListView recycle each kind separately, so a convertView always matches its type's layout. Both
 * kinds show amount, threshold text, name and deadline. Their share label opens
 * ShareCouponActivity with the coupon's id, amount and type as extras.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.me.activity.ShareCouponActivity;
import com.altavio.kaclientsixplus.module.me.bean.CouponResult;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context mContext;
    private List<CouponResult.JsonResultBean.DataBean> mList;
    /**
     * Holds the row most recently bound; it is only meaningful inside the current getView call.
     */
    private CouponResult.JsonResultBean.DataBean mDataBean;
    public static final int TYPE_MONEY = 0;// 代表现金优惠券
    public static final int TYPE_DISCOUNT = 1;// 代表折扣优惠券

    public CouponAdapter(Context context, List<CouponResult.JsonResultBean.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is decided before the recycle check. Because the ListView hands back only a
        // convertView of the same type, the tagged holder has that layout's fields.
        int type = getItemViewType(position);
        mDataBean = mList.get(position);
        ViewHolder viewHolder;
        if (type == TYPE_MONEY) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_coupon_money, null, false);
                viewHolder.mMoney = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.mExplain = (TextView) convertView.findViewById(R.id.tv_explain);
                viewHolder.mDeadTime = (TextView) convertView.findViewById(R.id.tv_deadTime);
                viewHolder.mTvShareYellow= (TextView) convertView.findViewById(R.id.tv_share_yellow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mMoney.setText(mDataBean.getCouponMoney());
            // A limit of "0" shows "no threshold" text. Any other value gives a spend-at-least
            // text, so "100" yields "满100元使用".
            String desc = "0".equals(mDataBean.getLimitMoney()) ? "无门槛即可使用" : "满" + mDataBean.getLimitMoney() + "元使用";
            viewHolder.mDesc.setText(desc);
            viewHolder.mExplain.setText(mDataBean.getCouponName());
            viewHolder.mDeadTime.setText(mDataBean.getDeadLineDate());
        } else {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_coupon_discount, null, false);
                viewHolder.mMoney = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.mExplain = (TextView) convertView.findViewById(R.id.tv_explain);
                viewHolder.mDeadTime = (TextView) convertView.findViewById(R.id.tv_deadTime);
                viewHolder.mTvShareRed= (TextView) convertView.findViewById(R.id.tv_share_red);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mMoney.setText(mDataBean.getCouponMoney());
            String desc = "0".equals(mDataBean.getLimitMoney()) ? "无门槛即可使用" : "满" + mDataBean.getLimitMoney() + "元使用";
            viewHolder.mDesc.setText(desc);
            viewHolder.mExplain.setText(mDataBean.getCouponName());
            viewHolder.mDeadTime.setText(mDataBean.getDeadLineDate());
        }
        //分享优惠券点击事件
        shareCoupon(type == TYPE_MONEY ? viewHolder.mTvShareYellow : viewHolder.mTvShareRed,position);
        return convertView;
    }

    private void shareCoupon(TextView tvShare, final int position) {
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareCouponActivity.class);
                // ShareCouponActivity reads these extras as strings and parses couponId as an int.
                intent.putExtra("couponId",mList.get(position).getId());
                intent.putExtra("couponAmount",mList.get(position).getCouponMoney());
                intent.putExtra("couponType",mList.get(position).getCouponType());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * One holder class serves both layouts, with a share field for each colour.
     */
    static class ViewHolder {
        TextView mMoney;
        TextView mDesc;
        TextView mExplain;
        TextView mDeadTime;
        TextView mTvShareYellow;
        TextView mTvShareRed;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares strings, so a null or unexpected couponType falls to TYPE_DISCOUNT.
        return "0".equals(mList.get(position).getCouponType()) ? TYPE_MONEY : TYPE_DISCOUNT;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values from getItemViewType (0 and 1), since ListView
        // requires each type to lie in 0 up to this count minus one.
        return 2;
    }

}
