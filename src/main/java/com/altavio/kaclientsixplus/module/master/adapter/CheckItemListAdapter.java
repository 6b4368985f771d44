/*
 * Binds each item row with its product image, title and price; ItemCommonListAdapter builds on
 * this row, hiding its check icon and adding a click.
 */
package com.altavio.kaclientsixplus.module.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;
import com.altavio.kaclientsixplus.util.ImageLoader;

import java.util.List;

/**
 * 项目列表：one row per shop item, in the list's order. The list is single-choice, so the checked
 * row shows through its activated state.
 */
public class CheckItemListAdapter extends BaseListAdapter<CheckItemList.JsonResultBean.DataBean> {

    /**
     * The wildcard list type lets lists of subclass rows, such as ItemsTypeBean's rows, be passed
     * in directly.
     */
    public CheckItemListAdapter(Context context, List<? extends CheckItemList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(convertView, parent, R.layout.item_check_item_list);
        CheckItemList.JsonResultBean.DataBean bean = getItem(position);
        // The image URL goes to the shared loader, with a rectangle default picture passed as the
        // placeholder.
        ImageLoader.getDefault().loadImage(mContext, bean.getWebmess_productimage(), R.drawable.pic_default_rectangle,
                (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getWebmess_d_title());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + bean.getWebmess_d_price());
        // Price is text from the server, shown after a yuan sign; for example "99" shows as ￥99.
        return convertView;
    }
}
