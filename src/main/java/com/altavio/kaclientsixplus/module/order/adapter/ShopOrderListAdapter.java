/*
 * Binds a list of shop orders to item_shop_order_list rows, reusing row views through a ViewHolder
 * stored in each view's tag. Each row shows the order number, state label, product image, name,
 * unit price and total. A pay label is visible only for pending orders. Tapping a row starts
 * OrderDetailsActivity with only the order number as an extra.
 */
package com.altavio.kaclientsixplus.module.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.order.activity.OrderDetailsActivity;
import com.altavio.kaclientsixplus.module.order.bean.ShopOrder;
import com.altavio.kaclientsixplus.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopOrderListAdapter extends BaseAdapter {

    /**
     * This empty list is replaced by the constructor's list. That list is held by reference, so
     * changes the caller makes show up after notifyDataSetChanged.
     */
    private List<ShopOrder.JsonResultBean.DataBean> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;
    private boolean isProduct;

    public ShopOrderListAdapter(Context context, List<ShopOrder.JsonResultBean.DataBean> mList) {
        super();
        this.mContext = context;
        this.mList = mList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ShopOrder.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself and is not derived from the order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder is inflated and attached only for new rows. Recycled rows reuse the holder
        // from their tag, so initializeViews must rebind every field on each call.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_shop_order_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews((getItem(position)), (ViewHolder) convertView.getTag());

        // The listener is replaced on every bind, so a recycled row opens the order at its current
        // position, not the order it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OrderDetailsActivity.class);
                intent.putExtra("orderNo",getItem(position).getOrderno());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private void initializeViews(final ShopOrder.JsonResultBean.DataBean bean, ViewHolder holder) {
        holder.tvOrderNo.setText("订单编号:" + bean.getOrderno());
        holder.tvOrderState.setText(setOrderState(bean.getOrderstate()));
        // The product image path from the bean is appended to a fixed host prefix to form the load
        // URL.
        ImageLoader.getDefault().loadImage(mContext, "http://cloud.example/" + bean.getProductImage(), R.drawable.pic_default_square, holder.ivImage);
        holder.tvDesc.setText(bean.getProductName());
        holder.tvCost.setText("￥" + bean.getPrice());
        holder.tvPrice.setText("合计:￥" + bean.getTotalamount());
        // INVISIBLE keeps the pay label's space, so row layout stays the same whether or not the
        // order is pending.
        holder.tvPay.setVisibility(bean.getOrderstate() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Uses the same codes as the details screen but different labels for 2 (payment cancelled) and
     * 4 (awaiting receipt). Unknown codes give a single space.
     */
    private String setOrderState(int orderState) {
        String str_orderState = " ";
        switch (orderState) {
            case 0:
                str_orderState = "待支付";
                break;
            case 1:
                str_orderState = "已支付";
                break;
            case 2:
                str_orderState = "取消支付";
                break;
            case 3:
                str_orderState = "已完成";
                break;
            case 4:
                str_orderState = "待收货";
                break;
        }
        return str_orderState;
    }

    /**
     * Caches the row's subviews once per inflated row, so a rebind does not repeat findViewById.
     */
    protected class ViewHolder {
        private TextView tvDesc, tvCost, tvPrice;
        private ImageView ivImage;
        private TextView tvOrderNo, tvOrderState, tvPay;

        public ViewHolder(View view) {
            tvOrderNo = (TextView) view.findViewById(R.id.tv_orderNo);
            tvOrderState = (TextView) view.findViewById(R.id.tv_orderState);
            ivImage = (ImageView) view.findViewById(R.id.iv_image);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvCost = (TextView) view.findViewById(R.id.tv_cost);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvPay = (TextView) view.findViewById(R.id.tv_pay);
        }
    }
}
