/*
 * Edits the user's avatar and nickname. The nickname goes to the server on submit, while the
 * avatar is picked with a photo picker limited to one photo and uploaded as a multipart request
 * right after picking. Both requests send the app name, the user id and a token made from the user
 * id, and on success each broadcasts a local app_display_update intent.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.bean.ModifyResult;
import com.altavio.kaclientsixplus.module.me.bean.UploadUserPic;
import com.altavio.kaclientsixplus.module.me.fragment.MeFragment;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 修改资料：头像与昵称
 */
public class ModifyProfileActivity extends BaseActivity {

    /**
     * Fixed prefix of the token; the user id is appended and the whole string is MD5 hashed by
     * EncryptUtils.
     */
    private static final String TOKEN_TEXT = "appName=altaviouserid=";

    private ImageView mUserPic;
    private EditText mNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_profile);
        mUserPic = (ImageView) findViewById(R.id.iv_userPic);
        mNickname = (EditText) findViewById(R.id.et_nickname);
        // Starting values come from the caller's nickname and imageUrl extras, with user_pic as
        // the default picture.
        mNickname.setText(getIntent().getStringExtra("nickname"));
        ImageLoader.getDefault().loadImage(this, getIntent().getStringExtra("imageUrl"), R.drawable.user_pic, mUserPic);
        setClickViews(findViewById(R.id.iv_back), mUserPic, findViewById(R.id.tv_submit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_userPic:
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).start(this);
                break;
            case R.id.tv_submit:
                // Surrounding spaces are trimmed before sending, so " abc " goes out as "abc".
                modifyNickname(mNickname.getText().toString().trim());
                break;
        }
    }

    private void modifyNickname(final String nickname) {
        addSubscription(ApiRequest.getApiInstance()
                .modifyNickname("altavio", nickname, UserUtils.getUserId(), EncryptUtils.encryptByMD5(TOKEN_TEXT + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<ModifyResult>switchSchedulers())
                .subscribe(new RxSubscriber<ModifyResult>(this) {
                    @Override
                    public void onNext(ModifyResult result) {
                        // On success the static nickname in MeFragment is set and code -5 is
                        // broadcast with the new name before the activity closes; on failure the
                        // server message shows in a warning dialog and the screen stays open for
                        // another try.
                        if (result.getJsonResult().isSuccess()) {
                            MeFragment.setNickname(nickname);
                            sendBroadCast(-5, nickname);
                            showToast(result.getJsonResult().getMsg());
                            finish();
                        } else {
                            showWarningDialog(result.getJsonResult().getMsg());
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with data goes on; a cancel leaves the current avatar
        // unchanged.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && !photos.isEmpty()) {
                // The picker was limited to one photo, so only the first path is used.
                uploadUserPic(new File(photos.get(0)));
            }
        }
    }

    private void uploadUserPic(final File picture) {
        MediaType text = MediaType.parse("text/plain");
        Map<String, RequestBody> params = new HashMap<>();
        params.put("appName", RequestBody.create(text, "altavio"));
        params.put("userid", RequestBody.create(text, String.valueOf(UserUtils.getUserId())));
        // Same token as the nickname request: the MD5 of the fixed prefix plus the user id.
        params.put("token", RequestBody.create(text, EncryptUtils.encryptByMD5(TOKEN_TEXT + UserUtils.getUserId())));
        params.put("userPic\"; filename=\"" + picture.getName(), RequestBody.create(MediaType.parse("image/*"), picture));
        addSubscription(ApiRequest.getApiInstance().uploadUserPic(params)
                .compose(RxSchedulersHelper.<UploadUserPic>switchSchedulers())
                .subscribe(new RxSubscriber<UploadUserPic>(this) {
                    @Override
                    public void onNext(UploadUserPic result) {
                        if (result.getJsonResult().isSuccess()) {
                            // On success the local file, not a server URL, is shown at once, and
                            // code -4 is broadcast with the data string from the response.
                            ImageLoader.getDefault().loadImage(ModifyProfileActivity.this, picture.getAbsolutePath(), R.drawable.user_pic, mUserPic);
                            sendBroadCast(-4, result.getJsonResult().getData());
                        }
                        // The server message is shown as a toast whether the upload worked or not,
                        // and the activity stays open.
                        showToast(result.getJsonResult().getMsg());
                    }
                }));
    }

    private void sendBroadCast(int resultCode, String message) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get the update.
        Intent intent = new Intent("app_display_update");
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
