package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altavio.kaclientsixplus.module.me.activity.ExpertDetailsActivity;
import com.altavio.kaclientsixplus.module.me.bean.ExpertService;

import java.util.List;

/**
 * 专家服务：我的提问，点击查看详情
 */
public class ExpertServiceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExpertService.JsonResultBean.DataBean> mList;

    public ExpertServiceAdapter(Context context, List<ExpertService.JsonResultBean.DataBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ExpertService.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpertService.JsonResultBean.DataBean bean = getItem(position);
        convertView = ExpendHistoryListAdapter.bindRecord(mContext, convertView, parent, bean.getTitle(), "", bean.getTime());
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
