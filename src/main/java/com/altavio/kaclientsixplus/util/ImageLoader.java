/*
 * Wraps Glide for two uses: asynchronous loading of a URL into an ImageView, and a blocking fetch
 * of a 120x120 center-cropped Bitmap that falls back to the bundled share icon. One lazily
 * created, stateless instance is handed out by getDefault.
 */
package com.altavio.kaclientsixplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.altavio.kaclientsixplus.R;

import java.util.concurrent.ExecutionException;

/**
 * 图片加载
 * <p>
 *
 */
public class ImageLoader {

    /**
     * This field is volatile so that the double-checked locking in getDefault publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ImageLoader imageLoader;

    private ImageLoader() {
    }

    public static ImageLoader getDefault(){
        if (imageLoader == null) {
            synchronized (ImageLoader.class) {
                if (imageLoader == null) {
                    imageLoader = new ImageLoader();
                }
            }
        }
        return imageLoader;
    }

    /**
     * The same resource serves as placeholder and error image, so the view shows it while loading
     * and keeps it if loading fails. dontAnimate makes the swap immediate.
     */
    public void loadImage(Context context,String url, int errorImage, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(errorImage)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(errorImage)
                .into(imageView);
    }

    /**
     * get() blocks the calling thread until Glide finishes. If the thread is interrupted or the
     * load fails, the bundled share icon is decoded and returned instead.
     */
    public Bitmap loadImageAsBitmap(Context context, String iconUrl) {
        Bitmap bitmap;
        try {
            bitmap = Glide.with(context)
                    .load(iconUrl)
                    .asBitmap()
                    .centerCrop()
                    .into(120, 120)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_share);
        } catch (ExecutionException e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_share);
        }
        return bitmap;
    }
}
