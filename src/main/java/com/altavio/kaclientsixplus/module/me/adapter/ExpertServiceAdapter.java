/*
 * Lists the user's questions in the shared record row, showing title and time, and opens the
 * question's detail page on tap.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.me.activity.ExpertDetailsActivity;
import com.altavio.kaclientsixplus.module.me.bean.ExpertService;

import java.util.List;

/**
 * 专家服务：我的提问，点击查看详情
 */
public class ExpertServiceAdapter extends BaseListAdapter<ExpertService.JsonResultBean.DataBean> {

    public ExpertServiceAdapter(Context context, List<ExpertService.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpertService.JsonResultBean.DataBean bean = getItem(position);
        // An empty description is passed so a recycled row does not keep text from another list
        // entry.
        convertView = ExpendHistoryListAdapter.bindRecord(mContext, convertView, parent, bean.getTitle(), "", bean.getTime());
        // The listener is replaced on every bind so the tap uses this position's bean, and the id,
        // title and time go along as extras.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ExpertDetailsActivity.class)
                        .putExtra("questionId", bean.getId())
                        .putExtra("title", bean.getTitle())
                        .putExtra("time", bean.getTime()));
            }
        });
        return convertView;
    }
}
