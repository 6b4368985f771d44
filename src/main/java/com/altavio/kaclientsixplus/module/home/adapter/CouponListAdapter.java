/*
 * Binds coupon records to list rows, each showing the amount, the spending threshold, the coupon
 * kind, the expiry date and a check box. Each check box takes its state from the public isChecked
 * array, indexed by position. getView creates that array on its first call, with one zero per item
 * then in the list. Callers can read or set its entries and then refresh the list to change which
 * boxes appear ticked. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.home.bean.CouponListBean;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<CouponListBean.JsonResultBean.DataBean> mList = new ArrayList<>();
    /**
     * One entry per list position: 0 shows the box unchecked and any other value shows it checked.
     * The array stays null until the first getView call.
     */
    public int[] isChecked;

    public CouponListAdapter(Context context, List<CouponListBean.JsonResultBean.DataBean> list) {
        mContext = context;
        mList = list;
        layoutInflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when the list offers no recycled view. A recycled view
        // already carries its ViewHolder as its tag, so the findViewById lookups are skipped.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_coupon_list, null);
            viewHolder.llCoupon = convertView.findViewById(R.id.ll_coupon);
            viewHolder.tvCouponMoney = convertView.findViewById(R.id.tv_coupon_money);
            viewHolder.tvCouponLimit = convertView.findViewById(R.id.tv_coupon_limit);
            viewHolder.tvCouponType = convertView.findViewById(R.id.tv_coupon_type);
            viewHolder.tvCouponValidity = convertView.findViewById(R.id.tv_coupon_validity);
            viewHolder.cbCouponSelector = convertView.findViewById(R.id.cb_coupon_selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initializeViews(getItem(position), viewHolder);

        // The array is allocated once, sized to the list at that moment. Java already zero-fills a
        // new int array, so every box starts unchecked.
        if (mList.size() > 0 && isChecked == null) {
            isChecked = new int[mList.size()];
            for (int i = 0; i < isChecked.length; i++) {
                isChecked[i] = 0;
            }
        }
        if (isChecked.length > 0) {
            if (isChecked[position] == 0) {
                viewHolder.cbCouponSelector.setChecked(false);
            } else {
                viewHolder.cbCouponSelector.setChecked(true);
            }
        }

        return convertView;
    }

    /**
     * Coupon type "0" gets the yellow background and the yuan-coupon label, and every other type
     * value gets the red background and the discount-coupon label. For example, limit money "100"
     * is shown as "满100元使用", meaning usable on spending 100 yuan.
     */
    private void initializeViews(CouponListBean.JsonResultBean.DataBean object, final ViewHolder holder) {
        String couponType = object.getCouponType();
        holder.llCoupon.setBackground(mContext.getResources().getDrawable("0".equals(couponType) ? R.drawable.coupon_yellow_bg : R.drawable.coupon_red_bg));

        holder.tvCouponMoney.setText(object.getCouponMoney());
        holder.tvCouponLimit.setText("满" + object.getLimitMoney() + "元使用");
        holder.tvCouponType.setText("0".equals(couponType) ? "元优惠券" : "折优惠券");
        holder.tvCouponValidity.setText("有限期至：" + object.getDeadLineDate());
    }


    private static class ViewHolder {
        private LinearLayout llCoupon;
        private TextView tvCouponMoney;
        private TextView tvCouponLimit;
        private TextView tvCouponType;
        private TextView tvCouponValidity;
        private CheckBox cbCouponSelector;
    }
}
