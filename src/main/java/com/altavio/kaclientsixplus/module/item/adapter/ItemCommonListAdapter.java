package com.altavio.kaclientsixplus.module.item.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.item.activity.ItemDetails;
import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;
import com.altavio.kaclientsixplus.util.ImageLoader;

import java.util.List;

/**
 * 项目列表：图片、名称、价格，点击进入项目详情
 */
public class ItemCommonListAdapter extends BaseListAdapter<ItemsTypeBean.JsonResultBean.DataBean> {

    public ItemCommonListAdapter(Context context, List<? extends ItemsTypeBean.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_item_list, parent, false);
            convertView.findViewById(R.id.iv_check).setVisibility(View.GONE);
        }
        final ItemsTypeBean.JsonResultBean.DataBean bean = getItem(position);
        ImageLoader.getDefault().loadImage(mContext, bean.getWebmess_productimage(), R.drawable.pic_default_rectangle,
                (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getWebmess_d_title());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + bean.getWebmess_d_price());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(open(bean));
            }
        });
        return convertView;
    }

    /**
     * 点击一行打开的页面
     */
    protected Intent open(ItemsTypeBean.JsonResultBean.DataBean bean) {
        return new Intent(mContext, ItemDetails.class).putExtra("itemId", bean.getId());
    }
}
