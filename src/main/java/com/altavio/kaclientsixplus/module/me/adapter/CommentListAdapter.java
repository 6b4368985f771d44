/*
 * Shows replies in the shared three-line record row from ExpendHistoryListAdapter, with the
 * nickname as title, the content as description and the time as time.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.ExpertDetail;

import java.util.List;

/**
 * 回复列表：昵称、内容、时间
 */
public class CommentListAdapter extends BaseListAdapter<ExpertDetail.JsonResultBean.DataBean.ReplyBean> {

    public CommentListAdapter(Context context, List<ExpertDetail.JsonResultBean.DataBean.ReplyBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertDetail.JsonResultBean.DataBean.ReplyBean bean = getItem(position);
        // Row inflation and recycling are left to bindRecord, so this adapter only picks the three
        // fields.
        return ExpendHistoryListAdapter.bindRecord(mContext, convertView, parent, bean.getNickname(), bean.getContent(), bean.getTime());
    }
}
