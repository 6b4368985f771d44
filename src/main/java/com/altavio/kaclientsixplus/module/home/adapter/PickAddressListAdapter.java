/*
 * Shows saved addresses so the user can pick one and return it to the screen that opened the list.
 * Each row shows the name, the phone number, and the area joined with the detail address. The
 * address flagged as default gets a coloured "[默认地址]" (default address) prefix built by
 * setRichText. Tapping a row puts the name, phone and combined address into a result Intent with
 * RESULT_OK and finishes the hosting activity, so the Context passed in must be a BaseActivity.
 */
package com.altavio.kaclientsixplus.module.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.module.me.bean.AddressList;

import java.util.ArrayList;
import java.util.List;

public class PickAddressListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<AddressList.JsonResultBean.DataBean> mList = new ArrayList<>();

    public PickAddressListAdapter(Context context, List<AddressList.JsonResultBean.DataBean> list) {
        mContext = context;
        mList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AddressList.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pick_address_list, null, false);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvTelephone = convertView.findViewById(R.id.tv_telephone);
            viewHolder.tvAddress = convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Area and detail are joined with no separator, so area "A" and detail "B 5" display as
        // "AB 5". The click result uses the same join.
        viewHolder.tvName.setText(mList.get(position).getAdd_name());
        viewHolder.tvTelephone.setText(mList.get(position).getAdd_tel());
        // Only add_ischeck equal to 1 marks the default address. Any other value shows the plain
        // joined text with no prefix or colour.
        if (1 == mList.get(position).getAdd_ischeck()) {
            viewHolder.tvAddress.setText(Html.fromHtml(setRichText("[默认地址]", mList.get(position).getAdd_area() + mList.get(position).getAdd_detail())));
        } else {
            viewHolder.tvAddress.setText(mList.get(position).getAdd_area() + mList.get(position).getAdd_detail());
        }

        // The listener is set on each bind so that a recycled row returns the entry at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets the picked address back under the extras keys resultName,
                // resultTel and resultAddress.
                Intent intent = new Intent();
                intent.putExtra("resultName", mList.get(position).getAdd_name());
                intent.putExtra("resultTel", mList.get(position).getAdd_tel());
                intent.putExtra("resultAddress", mList.get(position).getAdd_area() + mList.get(position).getAdd_detail());
                ((BaseActivity)mContext).setResult(Activity.RESULT_OK, intent);
                ((BaseActivity) mContext).finish();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private TextView tvName;
        private TextView tvTelephone;
        private TextView tvAddress;
    }

    /**
     * Only str2 is HTML-escaped, so str1 must already be valid markup text. For example, str2
     * "A&B" becomes "A&amp;B" inside the second font tag, so Html.fromHtml shows "A&B" literally.
     */
    private String setRichText(String str1, String str2) {
        // str1:#FF6499   str2:#333333
        return String.format("<font color=\"#FF6499\">%s</font>", str1) + String.format("<font color=\"#333333\">%s</font>", TextUtils.htmlEncode(str2));
    }
}
