/*
 * Binds coupon records to list rows using one of two layouts, chosen per item by its coupon type:
 * type "0" gets the money layout and any other type gets the discount layout. getItemViewType and
 * getViewTypeCount together make the list recycle a row only into a slot of the same type. That
 * lets getView trust that a recycled row's tag holds a ViewHolder for the matching layout. Both
 * branches fill the same four text fields in the same way; only the inflated layout differs. The
 * list passed in is stored, not copied, so later changes to it show after a data-set notification.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.me.bean.CouponCenterResult;

import java.util.List;

public class CouponCenterAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must lie between 0 and getViewTypeCount() -
     * 1, which is why they are 0 and 1.
     */
    public static final int TYPE_MONEY = 0;
    public static final int TYPE_DISCOUNT = 1;

    private List<CouponCenterResult.JsonResultBean.DataBean> mList;
    private Context mContext;

    public CouponCenterAdapter(Context context,
                               List<CouponCenterResult.JsonResultBean.DataBean> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever rows before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        switch (type){

            case TYPE_MONEY:

                ViewHolder viewHolder_money = null;

                // A row is inflated only when there is nothing to recycle; the four lookups run
                // once and are cached in the holder stored as the view's tag, so later binds skip
                // findViewById.
                if(convertView == null){
                    viewHolder_money = new ViewHolder();

                    // Inflated with no parent, so the layout parameters on the XML root are not
                    // resolved against the list here.
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_layout_coupon_center_money,
                                    null,false);

                    viewHolder_money.mMoney = (TextView)convertView.findViewById(R.id.tv_money);
                    viewHolder_money.mDesc = (TextView)convertView.findViewById(R.id.tv_desc);
                    viewHolder_money.mExplain = (TextView)convertView.findViewById(R.id.tv_explain);
                    viewHolder_money.mDeadTime = (TextView)convertView.findViewById(R.id.tv_deadTime);

                    convertView.setTag(viewHolder_money);
                }else {
                    // The cast holds because the list only hands back rows that were created for
                    // this same view type.
                    viewHolder_money = (ViewHolder) convertView.getTag();
                }

                viewHolder_money.mMoney.setText(mList.get(position).getCouponMoney());

                String desc_money = null;

                // Only a limit of exactly the string "0" gets the fixed no-minimum text; any other
                // value goes into the 满…元使用 label, so a limit of "100" shows 满100元使用.
                if("0".equals(mList.get(position).getLimitMoney())){
                    desc_money = "无门槛即可使用";
                }else {
                    desc_money = "满" + mList.get(position).getLimitMoney() + "元使用";
                }

                viewHolder_money.mDesc.setText(desc_money);
                viewHolder_money.mExplain.setText(mList.get(position).getCouponName());
                viewHolder_money.mDeadTime.setText(mList.get(position).getDeadLine());

                break;

            case TYPE_DISCOUNT:

                ViewHolder viewHolder_discount = null;

                // Same binding as the money branch, but against the discount layout; both holders
                // share one class while coming from different layouts.
                if(convertView == null){
                    viewHolder_discount = new ViewHolder();

                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_layout_coupon_center_discount,
                                    null,false);

                    viewHolder_discount.mMoney = (TextView)convertView.findViewById(R.id.tv_money);
                    viewHolder_discount.mDesc = (TextView)convertView.findViewById(R.id.tv_desc);
                    viewHolder_discount.mExplain = (TextView)convertView.findViewById(R.id.tv_explain);
                    viewHolder_discount.mDeadTime = (TextView)convertView.findViewById(R.id.tv_deadTime);

                    convertView.setTag(viewHolder_discount);
                }else {
                    viewHolder_discount = (ViewHolder) convertView.getTag();
                }

                viewHolder_discount.mMoney.setText(mList.get(position).getCouponMoney());

                String desc_discount = null;

                if("0".equals(mList.get(position).getLimitMoney())){
                    desc_discount = "无门槛即可使用";
                }else {
                    desc_discount = "满" + mList.get(position).getLimitMoney() + "元使用";
                }

                viewHolder_discount.mDesc.setText(desc_discount);
                viewHolder_discount.mExplain.setText(mList.get(position).getCouponName());
                viewHolder_discount.mDeadTime.setText(mList.get(position).getDeadLine());

                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the exact string "0" selects the money layout; any other coupon type, including
        // null, falls through to the discount layout.
        if("0".equals(mList.get(position).getCouponType())){
            return TYPE_MONEY;
        }else {
            return TYPE_DISCOUNT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, since the list
        // keeps one pool of recycled rows per type.
        return 2;
    }

    /**
     * Caches the four text views of one row so they are looked up only when that row is inflated.
     */
    static class ViewHolder{
        TextView mMoney;
        TextView mDesc;
        TextView mExplain;
        TextView mDeadTime;
    }

}
