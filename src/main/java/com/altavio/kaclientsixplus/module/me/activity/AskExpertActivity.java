/*
 * Collects a question title, body text and up to four photos, and uploads them as one multipart
 * form post. The submit button runs a chain of checks, builds the text parameters and a file list
 * from selectedPhotos, shows a blocking progress dialog and hands off to post_file, which sends
 * the request with OkHttp and returns each outcome to the UI thread. Photos are added through
 * checkPermission, which either asks for storage and camera access or opens the picker directly.
 * Picker and preview results replace selectedPhotos and refresh the grid. After a successful post,
 * closing the confirmation sends local broadcast -8 and finishes the screen.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.module.me.adapter.PhotoAdapter;
import com.altavio.kaclientsixplus.module.me.adapter.RecyclerItemClickListener;
import com.altavio.kaclientsixplus.module.me.bean.AskExpertResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 咨询专家
 */

public class AskExpertActivity extends BaseActivity {

    private ImageView mBack, mAddPic;
    private TextView mSubmit;
    private EditText mTitle, mContent;
    /**
     * Non-cancelable dialog shown just before the upload and dismissed in every callback branch of
     * post_file, so the screen stays blocked while a request is in flight.
     */
    private ProgressDialog mProgressDialog;

    private PhotoAdapter photoAdapter;
    /**
     * Absolute image paths chosen by the user; the list is given to the adapter, used as the
     * picker's preselection and the preview's photo set, and turned into File objects on submit.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_expert);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("请求提交中...");
        mBack = (ImageView) findViewById(R.id.iv_back);
        mTitle = (EditText) findViewById(R.id.et_title);
        mContent = (EditText) findViewById(R.id.et_content);
        mAddPic = (ImageView) findViewById(R.id.iv_addPic);
        mSubmit = (TextView) findViewById(R.id.tv_submit);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Four columns match the picker's four-photo limit, so a full selection fills exactly one
        // row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        // Tapping a thumbnail opens the preview at that index; its result comes back through
        // onActivityResult and can replace the selection.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new
                RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PhotoPreview.builder()
                        .setPhotos(selectedPhotos)
                        .setCurrentItem(position)
                        .start(AskExpertActivity.this);
            }
        }));

        setClickViews(mBack, mAddPic, mSubmit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_addPic:
                checkPermission(RequestCode.ButtonMultiplePicked);
                break;
            case R.id.tv_submit:

                // Checks stop at the first failure in this order: empty title, emoji in title,
                // empty content, emoji in content, then no network; the request is built only when
                // all of them pass.
                if (TextUtils.isEmpty(mTitle.getEditableText().toString())) {
                    showWarningDialog(R.string.ask_expert_title_remains_blank);
                } else if (RegexMatches.hasEmoji(mTitle.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (TextUtils.isEmpty(mContent.getEditableText().toString())) {
                    showWarningDialog(R.string.ask_expert_content_remains_blank);
                } else if (RegexMatches.hasEmoji(mContent.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                } else {

                    Map<String, Object> map = new HashMap<>();
                    map.put("appName", "altavio");
                    map.put("askTitle", mTitle.getEditableText().toString());
                    map.put("askContent", mContent.getEditableText().toString());
                    map.put("shopId", DefaultDeploy.getInstance().getShopId());
                    map.put("userid", UserUtils.getUserId() + "");
                    // The token is the MD5 of the app name and user id joined with no separator,
                    // e.g. user 42 hashes appName=altaviouserid=42; the password and coupon
                    // screens use the same scheme.
                    map.put("token", EncryptUtils.encryptByMD5("appName=" +
                            "altavio" + "userid=" + UserUtils.getUserId()));
                    // With no photos chosen the list stays empty and the post carries only the
                    // text fields.
                    List<File> fileList = new ArrayList<>();
                    if (selectedPhotos.size() > 0) {
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            File file = new File(selectedPhotos.get(i));
                            fileList.add(file);
                        }
                    }

                    mProgressDialog.show();
                    // post_file returns at once; the dialog is dismissed later from its callbacks.
                    post_file(ApiRequest.baseUrl() + "personalCenterForAndroid/askExpertQuestion" +
                            ".action", map, fileList);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Requires both storage read and camera because the picker shows a camera entry, and requests
     * only the missing ones. When both are already granted it goes straight to the action. The
     * enum ordinal is used as the request code so the result handler can map it back to a view id.
     */
    private void checkPermission(@NonNull RequestCode requestCode) {
        int storagePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE);
        int cameraPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission
                .CAMERA);
        boolean storageShouldRequest = storagePermissionState != PackageManager.PERMISSION_GRANTED;
        boolean cameraShouldRequest = cameraPermissionState != PackageManager.PERMISSION_GRANTED;
        if (storageShouldRequest || cameraShouldRequest) {
            // This activity overrides shouldShowRequestPermissionRationale to return false for
            // both permissions, and ActivityCompat defers to it on API 23 and up, so this
            // condition holds and the request goes ahead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                            .CAMERA)) {
                String[] permissions;
                // Example: storage already granted and camera missing gives a one-element array
                // holding CAMERA.
                if (storageShouldRequest && cameraShouldRequest) {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA};
                } else {
                    permissions = new String[1];
                    permissions[0] = storageShouldRequest ? Manifest.permission
                            .READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
                }
                ActivityCompat.requestPermissions(this, permissions, requestCode.ordinal());
            }
        } else {
            // Both permissions are granted, so this calls the int overload with R.id.iv_addPic,
            // which opens the picker immediately.
            onClick(requestCode.mViewId);
        }
    }

    /**
     * This overload takes a view id instead of a View, so it can be reached both directly and from
     * the permission result callback.
     */
    private void onClick(@IdRes int actionId) {
        switch (actionId) {
            case R.id.iv_addPic:
                // Passing selectedPhotos as the preselection lets the user edit the current set;
                // onActivityResult replaces the list with whatever comes back, so the returned set
                // is treated as the whole selection.
                PhotoPicker.builder()
                        .setPhotoCount(4)
                        .setShowCamera(true)
                        .setSelected(selectedPhotos)
                        .start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Picker and preview both report the selection under PhotoPicker.KEY_SELECTED_PHOTOS,
            // so one branch handles either result.
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }

                // The list is cleared before copying because it is changed in place. A null intent
                // or missing extra leaves it empty, and the grid is still made visible.
                selectedPhotos.clear();

                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a permission request back to the view that triggered it: the ordinal goes out as the
     * request code and values()[code] recovers the constant. Example: ButtonMultiplePicked has
     * ordinal 0, so code 0 leads back to R.id.iv_addPic.
     */
    enum RequestCode {

        ButtonMultiplePicked(R.id.iv_addPic);

        @IdRes
        final int mViewId;

        RequestCode(@IdRes int id) {
            mViewId = id;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // Only the first grant is examined; when storage and camera were requested together, that
        // entry is the storage grant.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClick(RequestCode.values()[requestCode].mViewId);
        } else {
            Toast.makeText(this, "No read storage permission! Cannot perform the action.", Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Returning false for storage and camera makes checkPermission request them without showing a
     * rationale first; any other permission reports true.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                return false;
        }

        return true;
    }

    /**
     * Builds a multipart form with one imageFile part for each non-null file, then one text part
     * for each map entry. Keys and values pass through String.valueOf, so a non-string value is
     * sent in its string form.
     */
    protected void post_file(String url, Map<String, Object> params, List<File> files) {
        // A new client is made for each call; newBuilder derives a copy with a 5 s read timeout
        // and a 60 s connect timeout.
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (files.size() > 0) {
            for (File file : files) {
                if (file != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                    file.getName();
                    builder.addFormDataPart("imageFile", file.getName(), requestBody);
                }
            }
        }

        /**
         * 追加参数
         */
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry
                        .getValue()));
            }
        }
        //创建RequestBody
        RequestBody body = builder.build();
        //创建Request
        final Request request = new Request.Builder().url(url).post(body).tag(this).build();
        //单独设置参数 比如读取超时时间
        final Call call = client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(60000, TimeUnit.MILLISECONDS).build().newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so every dialog change is
        // posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWarningDialog(e.toString());
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the worker thread, because string() does blocking
                    // I/O and the stream can be consumed only once.
                    final String json = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            AskExpertResult bean = gson.fromJson(json, AskExpertResult.class);
                            // Success is decided by jsonResult.success. An HTTP 2xx reply with
                            // success false shows the submit-failed message; a non-2xx status
                            // shows the upload-failed one instead.
                            if (bean.getJsonResult().isSuccess()) {
                                new AlertDialog(AskExpertActivity.this).builder()
                                        .setMsg("提交成功")
                                        .setNegativeButton("我知道了", new View.OnClickListener
                                                () {
                                            @Override
                                            public void onClick(View view) {
                                                // Broadcasts code -8 on the local app_display_update
                                                // action before closing, so any receiver registered
                                                // for that action can react.
                                                sendBroadCast(-8, "");
                                                finish();
                                            }
                                        }).show();
                                mProgressDialog.dismiss();
                            } else {
                                showWarningDialog("提交失败");
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWarningDialog("上传失败");
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a local-only broadcast whose extras carry resultCode and message; CouponActivity
     * listens on the same action but acts only on -9.
     */
    public void sendBroadCast(int code, String message) {
        Intent intent = new Intent("app_display_update");
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", code);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
