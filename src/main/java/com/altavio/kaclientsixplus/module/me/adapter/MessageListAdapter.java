package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altavio.kaclientsixplus.module.me.bean.MessageList;

import java.util.List;

/**
 * 我的消息：标题、内容、时间
 */
public class MessageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageList.JsonResultBean.DataBean> mList;

    public MessageListAdapter(Context context, List<MessageList.JsonResultBean.DataBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MessageList.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageList.JsonResultBean.DataBean bean = getItem(position);
        return ExpendHistoryListAdapter.bindRecord(mContext, convertView, parent, bean.getTitle(), bean.getContent(), bean.getCreatetime());
    }
}
