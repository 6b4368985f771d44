/*
 * Replacement for me.iwf.photopicker (a photo picker that no registry serves): only what the app
 * calls. PhotoPreview.builder()...start(activity) opens PhotoPagerActivity on the photos,
 * and the kept paths come back under "SELECTED_PHOTOS" with request code 666.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {

    public static final int REQUEST_CODE = 666;
    static final String EXTRA_CURRENT_ITEM = "current_item";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private final Intent intent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            intent.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, PhotoPagerActivity.class), REQUEST_CODE);
        }
    }
}
