/*
 * Replacement for me.iwf.photopicker (a photo picker that no registry serves): only what the app
 * calls. PhotoPicker.builder()...start(activity) opens PhotoPickerActivity over the images
 * of the device, and the chosen paths come back under "SELECTED_PHOTOS" with request code 233.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent intent = new Intent();

        public PhotoPickerBuilder setPhotoCount(int count) {
            intent.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /** No camera here: the picker offers the stored images only. */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, PhotoPickerActivity.class), REQUEST_CODE);
        }
    }
}
