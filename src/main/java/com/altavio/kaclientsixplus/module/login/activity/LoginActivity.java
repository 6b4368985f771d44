/*
 * Login screen with two tabs chosen through a RadioGroup: a user tab that takes a phone account
 * and password, and a shop tab whose block offers a phone call. A tab change does not update the
 * layout directly; it posts a message to mHandler, and dealWithMessage swaps the visible block and
 * clears both fields. Tapping the action button validates the input in a fixed order and then
 * calls emitLoginAction, which posts the credentials with the agent id. On state 1 it stores the
 * user and closes, first opening HomeActivity only when isFromStart is set.
 */
package com.altavio.kaclientsixplus.module.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.login.bean.LoginResult;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WarningDialog;
import com.altavio.kaclientsixplus.widget.AlertDialog;

import rx.Subscription;

/**
 * 登录首页
 *
 */
public class LoginActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mLogin;
    private View mLine1;
    private View mLine2;
    private EditText mAccount;
    private EditText mPassword;
    private TextView mAction;
    private ImageView mBack;
    private RelativeLayout mUserLoginBlock;
    private LinearLayout mShopLoginBlock;
    private TextView mRetrieve;
    private TextView mRegister;

    /**
     * Message.what codes sent from onCheckedChanged and handled in dealWithMessage.
     */
    private static final int LOGIN_USER = 0;
    private static final int LOGIN_SHOP = 1;
    /**
     * Defaults to true when the extra is absent, so a launch that does not pass it also leads to
     * HomeActivity after a successful login.
     */
    private boolean isFromStart;

    @Override
    public void dealWithMessage(Message msg) {
        // Both tabs clear the account and password, so text typed under one tab never carries over
        // to the other.
        switch (msg.what) {
            case LOGIN_USER:
                mUserLoginBlock.setVisibility(View.VISIBLE);
                mShopLoginBlock.setVisibility(View.GONE);
                mAccount.setText("");
                mPassword.setText("");
                break;
            case LOGIN_SHOP:
                mUserLoginBlock.setVisibility(View.GONE);
                mShopLoginBlock.setVisibility(View.VISIBLE);
                mAccount.setText("");
                mPassword.setText("");
                break;
            default:
                break;
        }
        super.dealWithMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initial views
        isFromStart = getIntent().getBooleanExtra("isFromStart", true);

        mBack = (ImageView) findViewById(R.id.iv_back);

        mLogin = (RadioGroup) findViewById(R.id.rg_login);
        mLine1 = findViewById(R.id.v_line1);
        mLine2 = findViewById(R.id.v_line2);
        mLogin.setOnCheckedChangeListener(this);

        mAccount = (EditText) findViewById(R.id.et_account);
        mPassword = (EditText) findViewById(R.id.et_password);

        mAction = (TextView) findViewById(R.id.tv_action);

        mUserLoginBlock = (RelativeLayout) findViewById(R.id.rl_userLoginBlock);
        mRetrieve = (TextView) findViewById(R.id.tv_retrieve);
        mRegister = (TextView) findViewById(R.id.tv_register);

        mShopLoginBlock = (LinearLayout) findViewById(R.id.ll_shopLoginBlock);

        // mShopLoginBlock is registered as clickable, and a tap on it opens the call dialog in
        // onClick.
        setClickViews(mBack, mAction, mRetrieve, mRegister, mShopLoginBlock);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_action:
                // The checks run in order and the first failure shows its warning and stops: blank
                // account, non-phone account, blank password, emoji in password, then no network.
                if (TextUtils.isEmpty(mAccount.getEditableText().toString())) {
                    showWarningDialog(R.string.account_remains_blank);
                } else if (!RegexMatches.isTelephone(mAccount.getEditableText().toString())) {
                    showWarningDialog(R.string.account_contains_error);
                } else if (TextUtils.isEmpty(mPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.password_remains_blank);
                } else if (RegexMatches.hasEmoji(mPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                } else {
                    emitLoginAction();
                }
                break;
            case R.id.tv_retrieve:// 忘记密码，找回密码
                // Reuses the register screen; the "register" extra set to false switches it into
                // password-reset mode.
                Intent retrieve = new Intent(this, RegisterActivity.class);
                retrieve.putExtra("register", false);
                startActivity(retrieve);
                break;
            case R.id.tv_register:// 注册
                Intent register = new Intent(this, RegisterActivity.class);
                register.putExtra("register", true);
                startActivity(register);
                break;
            case R.id.ll_shopLoginBlock:
                // The negative button does nothing beyond what the dialog does on a tap; only the
                // positive button starts the call.
                new AlertDialog(v.getContext()).builder().setMsg("400-000-0000").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials directly instead of opening the dialer, which Android
                        // allows only when the app holds the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                        startActivity(intent);
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both underlines are hidden first, and only the selected tab's underline is shown again.
        mLine1.setVisibility(View.INVISIBLE);
        mLine2.setVisibility(View.INVISIBLE);

        // A message obtained from mHandler is delivered back to that handler. An id that matches
        // neither case leaves what at 0, which dealWithMessage handles as LOGIN_USER.
        Message message = mHandler.obtainMessage();
        switch (checkedId) {
            case R.id.rb_user:
                message.what = LOGIN_USER;
                mLine1.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_shop:
                message.what = LOGIN_SHOP;
                mLine2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        mHandler.sendMessage(message);
    }


    private void emitLoginAction() {
        // The account and password are read from the fields when the request is built, so edits
        // made during the request do not affect it.
        Subscription subscription = ApiRequest.getApiInstance()
                .loginAction(mAccount.getEditableText().toString(), mPassword.getEditableText().toString(),
                        DefaultDeploy.getInstance().getAgentId())
                .compose(RxSchedulersHelper.<LoginResult>switchSchedulers())
                .subscribe(new RxSubscriber<LoginResult>(this) {
                    @Override
                    public void onNext(LoginResult loginResult) {
                        // Only state 1 counts as success; 0, -1 and any other value show the
                        // server's message and keep the screen open.
                        switch (loginResult.getState()) {
                            case 1:
                                // Stores the typed account and the returned user id, passing an
                                // empty string as the third value.
                                UserUtils.write2Database(mAccount.getEditableText().toString(),
                                        loginResult.getUserid(), "");
                                // When isFromStart is false, finishing simply returns to whatever
                                // screen opened the login.
                                if (isFromStart) {
                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                }
                                LoginActivity.this.finish();
                                break;
                            case 0:
                            case -1:
                            default:
                                WarningDialog.showDialog(LoginActivity.this, loginResult.getMessage());
                                break;
                        }
                    }
                });
        addSubscription(subscription);
    }
}
