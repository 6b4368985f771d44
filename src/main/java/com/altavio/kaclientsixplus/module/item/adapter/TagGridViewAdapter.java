/*
 * Fills a grid with one tag per hot search entry, showing only the entry's name; the id in each
 * entry is not read here.
 */
package com.altavio.kaclientsixplus.module.item.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseListAdapter;
import com.altavio.kaclientsixplus.module.item.bean.HotSearchResult;

import java.util.List;

/**
 * 热门搜索标签
 */
public class TagGridViewAdapter extends BaseListAdapter<HotSearchResult.JsonResultBean.DataBean> {

    public TagGridViewAdapter(Context context, List<HotSearchResult.JsonResultBean.DataBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The text is set on every bind, so a recycled cell never keeps the previous tag's name.
        convertView = row(convertView, parent, R.layout.grid_item_search_tag_item);
        ((TextView) convertView.findViewById(R.id.tv_tagItem)).setText(getItem(position).getName());
        return convertView;
    }
}
