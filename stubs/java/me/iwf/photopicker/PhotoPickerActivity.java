/*
 * Replacement for me.iwf.photopicker (a photo picker that no registry serves): only what the app
 * calls. The picker screen: every image under the device's DCIM and Pictures folders in a
 * list; up to the photo count can be checked, and 完成 returns their paths.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks DCIM and Pictures recursively once in onCreate, keeping .jpg, .jpeg and .png files, before
 * the adapter is built over that list. The ListView's checked rows hold the whole selection: paths
 * passed in start checked, a check past the max count (9 when the extra is absent) is undone with
 * a toast, and the button returns the checked paths in list order.
 */
public class PhotoPickerActivity extends Activity {

    private final ArrayList<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(folder), photos);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, photos));
        List<String> selected = getIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        for (int i = 0; i < photos.size(); i++) {
            list.setItemChecked(i, selected != null && selected.contains(photos.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.isItemChecked(position) && list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < photos.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(photos.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private static void collect(File folder, List<String> into) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, into);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                into.add(file.getAbsolutePath());
            }
        }
    }
}
