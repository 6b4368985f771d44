/*
 * Lists coupons in two row layouts, one for fixed-amount coupons (type "0") and one for discount
 * coupons, and lets the user pick at most one of them. The selection lives in a separate list of
 * CouponCheckedBean objects, matched to the coupons by position. The caller supplies that list and
 * can read it back through getmCheckedList to see which coupon is picked. Tapping a row's check
 * image updates those beans and calls notifyDataSetChanged, so the list calls getView again and
 * redraws every image from the bean state.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.home.bean.CouponCheckedBean;
import com.altavio.kaclientsixplus.module.home.bean.CouponListBean;

import java.util.ArrayList;
import java.util.List;

public class DiscountAdapter extends BaseAdapter {

    private Context mContext;
    private List<CouponListBean.JsonResultBean.DataBean> mList = new ArrayList<>();
    /**
     * Parallel to mList: entry i holds the selection state of coupon i. It must have at least as
     * many entries as mList, or the lookup in getView fails.
     */
    private List<CouponCheckedBean> mCheckedList = new ArrayList<>();
    public static final int TYPE_MONEY = 0;
    public static final int TYPE_DISCOUNT = 1;

    public static class ViewHolder {
        public TextView mMoney;
        public TextView mDesc;
        public TextView mExplain;
        public ImageView mCheckbox;
    }

    public DiscountAdapter(Context mContext, List<CouponListBean.JsonResultBean.DataBean> mList, List<CouponCheckedBean> checkedList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mCheckedList = checkedList;
    }

    /**
     * Returns the same list the adapter changes on each tap, so it reflects the current selection.
     */
    public List<CouponCheckedBean> getmCheckedList() {
        return mCheckedList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CouponListBean.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // getItemViewType only returns TYPE_MONEY or TYPE_DISCOUNT. Since getViewTypeCount is 2,
        // a non-null convertView in each branch was inflated from that branch's layout, so its tag
        // holds this ViewHolder.
        if (type == TYPE_MONEY) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_discount_money, null, false);
                holder.mMoney = (TextView) convertView.findViewById(R.id.tv_money);
                holder.mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.mExplain = (TextView) convertView.findViewById(R.id.tv_explain);
                holder.mCheckbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mMoney.setText(mList.get(position).getCouponMoney());
            // A limit of "0" shows the no-threshold text, meaning usable with no minimum spend.
            // Otherwise, for example with limit "50", it shows "满50元使用", meaning usable on
            // spending 50 yuan.
            holder.mDesc.setText("0".equals(mList.get(position).getLimitMoney()) ? "无门槛即可使用" : "满" + mList.get(position).getLimitMoney() + "元使用");
            holder.mExplain.setText("有效期至：" + mList.get(position).getDeadLineDate());

            // The bean is captured and the listener replaced on every bind, so a recycled view
            // always acts on the bean for the position it now shows.
            final CouponCheckedBean couponCheckedBean = mCheckedList.get(position);
            if (couponCheckedBean.isChecked()) {
                holder.mCheckbox.setImageResource(R.drawable.coupon_yellow_selected);
            } else {
                holder.mCheckbox.setImageResource(R.drawable.coupon_yellow_unselected);
            }
            holder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picked coupon clears it and leaves nothing picked. Tapping any
                    // other coupon clears all beans first and then sets that one. For example,
                    // with three coupons and the second picked, tapping the first leaves only the
                    // first picked.
                    if (couponCheckedBean.isChecked()) {
                        couponCheckedBean.setChecked(!couponCheckedBean.isChecked());
                    } else {
                        for (CouponCheckedBean bean : mCheckedList) {
                            bean.setChecked(false);
                        }
                        couponCheckedBean.setChecked(!couponCheckedBean.isChecked());
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_discount_discount, null, false);
                holder.mMoney = (TextView) convertView.findViewById(R.id.tv_money);
                holder.mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.mExplain = (TextView) convertView.findViewById(R.id.tv_explain);
                holder.mCheckbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binds the text exactly as the fixed-amount branch does. Only the inflated layout
            // differs, and the check images use the same drawables.
            holder.mMoney.setText(mList.get(position).getCouponMoney());
            holder.mDesc.setText("0".equals(mList.get(position).getLimitMoney()) ? "无门槛即可使用" : "满" + mList.get(position).getLimitMoney() + "元使用");
            holder.mExplain.setText("有效期至：" + mList.get(position).getDeadLineDate());

            final CouponCheckedBean couponCheckedBean = mCheckedList.get(position);
            if (couponCheckedBean.isChecked()) {
                holder.mCheckbox.setImageResource(R.drawable.coupon_yellow_selected);
            } else {
                holder.mCheckbox.setImageResource(R.drawable.coupon_yellow_unselected);
            }
            holder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the same single-choice toggle as the fixed-amount branch.
                    if (couponCheckedBean.isChecked()) {
                        couponCheckedBean.setChecked(!couponCheckedBean.isChecked());
                    } else {
                        for (CouponCheckedBean bean : mCheckedList) {
                            bean.setChecked(false);
                        }
                        couponCheckedBean.setChecked(!couponCheckedBean.isChecked());
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Any coupon type other than "0", including null, maps to TYPE_DISCOUNT.
        return "0".equals(mList.get(position).getCouponType()) ? TYPE_MONEY : TYPE_DISCOUNT;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every value getItemViewType returns so the list keeps recycled
        // rows of the two layouts apart.
        return 2;
    }

}
