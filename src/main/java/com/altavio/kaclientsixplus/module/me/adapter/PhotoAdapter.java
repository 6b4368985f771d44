/*
 * RecyclerView adapter showing one image per path in the given list, each loaded into an ImageView
 * with a square default picture.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.util.ImageLoader;

import java.util.ArrayList;

/**
 * 选中的照片
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private Context mContext;
    private ArrayList<String> mPhotos;

    public PhotoAdapter(Context context, ArrayList<String> photos) {
        mContext = context;
        // The list reference is kept, not copied, so changes the caller makes to it show up on the
        // next bind or count.
        mPhotos = photos;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of item_photo is cast to ImageView, so that layout must be a bare ImageView.
        return new PhotoViewHolder((ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        ImageLoader.getDefault().loadImage(mContext, mPhotos.get(position), R.drawable.pic_default_square, (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        // Item count follows the list size at the time RecyclerView asks.
        return mPhotos.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoViewHolder(ImageView view) {
            super(view);
        }
    }
}
