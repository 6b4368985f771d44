/*
 * Lets the user change the account password. The submit handler validates the old, new and confirm
 * fields locally. submitChangePassword then calls the changePassword API through RxJava and
 * reduces the reply to its jsonResult part. It either closes the screen or shows the server's
 * message.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.bean.ModifyResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WarningDialog;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseActivity {

    private ImageView mBack;
    private EditText mPrimaryPassword, mNewPassword, mConfirmPassword;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mPrimaryPassword = (EditText) findViewById(R.id.et_primaryPassword);
        mNewPassword = (EditText) findViewById(R.id.et_newPassword);
        mConfirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
        mSubmit = (TextView) findViewById(R.id.tv_submit);

        setClickViews(mBack, mSubmit);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:

                // Checks stop at the first failure: each field empty or containing emoji (old,
                // then new, then confirm), then new equal to old, then new differing from confirm,
                // then no network.
                if (TextUtils.isEmpty(mPrimaryPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.primary_password_remains_blank);
                } else if (RegexMatches.hasEmoji(mPrimaryPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (TextUtils.isEmpty(mNewPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.new_password_remains_blank);
                } else if (RegexMatches.hasEmoji(mNewPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (TextUtils.isEmpty(mConfirmPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.confirm_password_remains_blank);
                } else if (RegexMatches.hasEmoji(mConfirmPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (mPrimaryPassword.getEditableText().toString().equals(mNewPassword
                        .getEditableText().toString())) {
                    showWarningDialog(R.string.primary_new_are_the_same);
                } else if (!mNewPassword.getEditableText().toString().equals(mConfirmPassword
                        .getEditableText().toString())) {
                    showWarningDialog(R.string.new_confirm_not_same);
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                } else {
                    // The confirm value is sent alongside the new one. The user id and token
                    // follow the same MD5 scheme as the other screens, e.g.
                    // appName=altaviouserid=42 for user 42.
                    submitChangePassword("altavio", mPrimaryPassword.getEditableText().toString(),
                            mNewPassword.getEditableText().toString(), mConfirmPassword
                                    .getEditableText().toString(),
                            UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=" + "altavio"
                                    + "userid=" + UserUtils.getUserId()));
                }
                break;
        }
    }

    /**
     * map strips the reply down to JsonResultBean, switchSchedulers sets the threads, and the
     * RxSubscriber bound to this activity receives the result in onNext.
     */
    private void submitChangePassword(String appName, String oldPassword, String newPassword,
                                      String confirmPassword, int userId, String
                                              encryptedString) {
        Subscription subscription = ApiRequest.getApiInstance().changePassword(appName, oldPassword,
                newPassword, confirmPassword, userId, encryptedString)
                .map(new Func1<ModifyResult, ModifyResult.JsonResultBean>() {
                    @Override
                    public ModifyResult.JsonResultBean call(ModifyResult modifyResult) {
                        return modifyResult.getJsonResult();
                    }
                })
                .compose(RxSchedulersHelper.switchSchedulers())
                .subscribe(new RxSubscriber<ModifyResult.JsonResultBean>(this) {
                    @Override
                    public void onNext(ModifyResult.JsonResultBean jsonResultBean) {
                        // Success closes the screen without a confirmation. Failure keeps the
                        // typed text and shows the message string returned by the server.
                        if (jsonResultBean.isSuccess()) {
                            finish();
                        } else {
                            WarningDialog.showDialog(ChangePasswordActivity.this, jsonResultBean
                                    .getMsg());
                        }
                    }
                });

        addSubscription(subscription);
    }
}
