/*
 * Shows messages in the shared record row from ExpendHistoryListAdapter, with title, content and
 * createtime filling the title, description and time fields.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.MessageList;

import java.util.List;

/**
 * 我的消息：标题、内容、时间
 */
public class MessageListAdapter extends BaseListAdapter<MessageList.JsonResultBean.DataBean> {

    public MessageListAdapter(Context context, List<MessageList.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageList.JsonResultBean.DataBean bean = getItem(position);
        // Binding is delegated entirely, so layout and recycling match the expense history rows.
        return ExpendHistoryListAdapter.bindRecord(mContext, convertView, parent, bean.getTitle(), bean.getContent(), bean.getCreatetime());
    }
}
