package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altavio.kaclientsixplus.module.me.bean.ExpertDetail;

import java.util.List;

/**
 * 回复列表：昵称、内容、时间
 */
public class CommentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExpertDetail.JsonResultBean.DataBean.ReplyBean> mList;

    public CommentListAdapter(Context context, List<ExpertDetail.JsonResultBean.DataBean.ReplyBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ExpertDetail.JsonResultBean.DataBean.ReplyBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertDetail.JsonResultBean.DataBean.ReplyBean bean = getItem(position);
        return ExpendHistoryListAdapter.bindRecord(mContext, convertView, parent, bean.getNickname(), bean.getContent(), bean.getTime());
    }
}
