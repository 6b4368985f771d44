/*
 * Replacement for com.zhy.view.flowlayout (a tag layout that no registry serves): only what the
 * app calls. Shows its adapter's tags in rows; a tap selects or clears a tag, keeping at most
 * max_select (from the layout, -1 for any number) selected, and both the tap and the selection are
 * reported.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private int maxSelect = -1;
    private TagAdapter adapter;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnTagClickListener tagClickListener;
    private OnSelectListener selectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("max_select".equals(attrs.getAttributeName(i))) {
                // The stub reads max_select straight from the raw attribute by name, in any
                // namespace, so a value given through a style or theme is not seen. The library
                // reads it from its styled attributes, with -1 as the default.
                maxSelect = attrs.getAttributeIntValue(i, -1);
            }
        }
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        build();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    @SuppressWarnings("unchecked")
    void build() {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    private void toggle(int position) {
        if (selected.remove(position)) {
            getChildAt(position).setSelected(false);
        } else {
            if (maxSelect == 1) {
                for (int old : selected) {
                    getChildAt(old).setSelected(false);
                }
                selected.clear();
            } else if (maxSelect > 0 && selected.size() >= maxSelect) {
                return;
            }
            selected.add(position);
            getChildAt(position).setSelected(true);
        }
        if (selectListener != null) {
            selectListener.onSelected(new LinkedHashSet<>(selected));
        }
    }
}
