/*
 * Replacement for me.iwf.photopicker (a photo picker that no registry serves): only what the app
 * calls. The preview screen: one photo at a time with 上一张/下一张; 删除 removes the shown
 * one, and 完成 returns the photos kept.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity implements View.OnClickListener {

    private ArrayList<String> photos;
    private int current;
    private ImageView image;
    private Button previous, next, delete, done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = new ArrayList<>(getIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
        current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(this);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        previous = button(buttons, "上一张");
        next = button(buttons, "下一张");
        delete = button(buttons, "删除");
        done = button(buttons, "完成");
        root.addView(buttons);
        setContentView(root);
        show();
    }

    private Button button(LinearLayout buttons, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void show() {
        if (photos.isEmpty()) {
            image.setImageDrawable(null);
            return;
        }
        current = Math.max(0, Math.min(current, photos.size() - 1));
        image.setImageBitmap(BitmapFactory.decodeFile(photos.get(current)));
    }

    @Override
    public void onClick(View v) {
        if (v == previous) {
            current--;
        } else if (v == next) {
            current++;
        } else if (v == delete && !photos.isEmpty()) {
            photos.remove(current);
        } else if (v == done) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
            finish();
            return;
        }
        show();
    }
}
