/*
 * Replacement for com.zhy.view.flowlayout (a tag layout that no registry serves): only what the
 * app calls. Makes one view per entry of its list for a TagFlowLayout.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> data;
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Rebuilds the tags after the list changed. */
    public void notifyDataChanged() {
        if (layout != null) {
            layout.build();
        }
    }

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
