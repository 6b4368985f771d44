package com.altavio.kaclientsixplus.module.item.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.item.bean.HotSearchResult;

import java.util.List;

/**
 * 热门搜索标签
 */
public class TagGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<HotSearchResult.JsonResultBean.DataBean> mList;

    public TagGridViewAdapter(Context context, List<HotSearchResult.JsonResultBean.DataBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HotSearchResult.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_search_tag_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tagItem)).setText(getItem(position).getName());
        return convertView;
    }
}
