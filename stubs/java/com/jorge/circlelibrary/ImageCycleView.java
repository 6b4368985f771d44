/*
 * Replacement for com.jorge.circlelibrary (a banner carousel that no registry serves): only what
 * the app calls. It shows one image at a time through the listener's displayImage, moves on to the
 * next by itself, and reports a tap with the shown image's position.
 */
package com.jorge.circlelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageCycleView extends FrameLayout {

    /** How long each image shows before the next. */
    private static final long CYCLE_MILLIS = 3000;

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }

    private final ImageView image;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<String> urls = new ArrayList<>();
    private ImageCycleViewListener listener;
    private int position;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((position + 1) % urls.size());
            handler.postDelayed(this, CYCLE_MILLIS);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !urls.isEmpty()) {
                    listener.onImageClick(position, v);
                }
            }
        });
    }

    public void setImageResources(ArrayList<String> imageDescList, ArrayList<String> urlList, ImageCycleViewListener listener) {
        this.urls = new ArrayList<>(urlList);
        this.listener = listener;
        if (!urls.isEmpty()) {
            show(0);
        }
    }

    public void startImageCycle() {
        handler.removeCallbacks(next);
        if (urls.size() > 1) {
            handler.postDelayed(next, CYCLE_MILLIS);
        }
    }

    private void show(int position) {
        this.position = position;
        listener.displayImage(urls.get(position), image);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
