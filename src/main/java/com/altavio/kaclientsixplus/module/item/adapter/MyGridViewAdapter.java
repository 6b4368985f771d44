/*
 * Supplies grid cells that show each name string as a tag, drawing the cell at the stored selected
 * position with the selected background and white text and every other cell with the plain
 * background and a red color list. setSelection only records the position, and the highlight
 * appears when getView next binds the cells. Each new cell is inflated once and keeps an ItemTag
 * holder as its view tag, so recycled cells reach their TextView without another lookup.
 */
package com.altavio.kaclientsixplus.module.item.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;

import java.util.ArrayList;

public class MyGridViewAdapter extends BaseAdapter {


    private ArrayList<String> mNameList;
    private Context mContext;
    /**
     * -1 matches no cell because list positions start at 0, so nothing is highlighted until
     * setSelection is called.
     */
    private int clickTemp = -1;
    /**
     * Overwritten on every getView call, it holds the holder of whichever cell is being bound at
     * the moment.
     */
    private ItemTag mItemTag;

    public MyGridViewAdapter(Context context, ArrayList<String> Names) {
        this.mNameList = Names;
        this.mContext = context;
    }

    /**
     * Stores the position without redrawing; cells keep their old look until the list calls
     * getView for them again.
     */
    public void setSelection(int position) {
        clickTemp = position;

    }


    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list yields 0 cells.
        return mNameList.size() == 0 ? 0 : mNameList.size();
    }

    @Override
    public Object getItem(int position) {
        // TextUtils.isEmpty is true for null and "", so such entries come back as null; an index
        // outside the list throws from ArrayList.get.
        return TextUtils.isEmpty(mNameList.get(position)) ? null : mNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A negative position maps to 0 and any other position is its own id, e.g. 3 gives 3.
        return position < 0 ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated cell gets a new holder; a recycled cell already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_search_tag_item, parent, false);
            mItemTag = new ItemTag((TextView) convertView.findViewById(R.id.tv_tagItem));
            convertView.setTag(mItemTag);
        } else {
            mItemTag = (ItemTag) convertView.getTag();
        }


        // Looks up the same TextView the holder already keeps, here to set its background.
        View mTagBg = convertView.findViewById(R.id.tv_tagItem);
        // Both branches set background and text color, because a recycled cell still shows the
        // look it was last bound with.
        if (clickTemp == position) {
            mTagBg.setBackgroundResource(R.drawable.main_tag_selected_bg);
            mItemTag.mName.setTextColor(Color.WHITE);

        } else {
            mTagBg.setBackgroundResource(R.drawable.main_tag_bg);
            ColorStateList mColorStateList = AppCompatResources.getColorStateList(mContext, R.color.items_red_ff6499);
            mItemTag.mName.setTextColor(mColorStateList);

        }
        mItemTag.mName.setText(mNameList.get(position));
        return convertView;
    }

    /**
     * View holder kept in each cell's tag, holding the tag name TextView.
     */
    private class ItemTag {

        private final TextView mName;


        private ItemTag(TextView name) {
            mName = name;
        }
    }
}
