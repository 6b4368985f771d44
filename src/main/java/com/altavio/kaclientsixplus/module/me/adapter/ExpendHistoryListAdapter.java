/*
 * Expense history rows with name, money and time; its bindRecord helper is the row binder shared
 * by the comment, expert question and message lists in this package.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.ExpendHistoryList;

import java.util.List;

/**
 * 消费记录：名称、金额、时间
 */
public class ExpendHistoryListAdapter extends BaseListAdapter<ExpendHistoryList.JsonResultBean.DataBean> {

    public ExpendHistoryListAdapter(Context context, List<? extends ExpendHistoryList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Money is prefixed with a yuan sign, so a money value of 12.5 shows as ￥12.5.
        return bindRecord(mContext, convertView, parent, getItem(position).getName(), "￥" + getItem(position).getMoney(), getItem(position).getTime());
    }

    /**
     * 一行记录：标题、内容、时间
     */
    static View bindRecord(Context context, View convertView, ViewGroup parent, String title, String content, String time) {
        // A row is inflated only when no recycled view is given; otherwise the old view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(content);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(time);
        // All three texts are set on every call, so a recycled row never shows a previous record's
        // values.
        return convertView;
    }
}
