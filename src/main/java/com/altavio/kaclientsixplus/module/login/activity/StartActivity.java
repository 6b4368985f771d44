/*
 * Splash screen that chooses a route 1500 ms after creation. If UserUtils reports a logged-in
 * user, it opens HomeActivity and finishes; otherwise it reveals the login module with register,
 * login and skip buttons. The decision is made in onCreate and carried to dealWithMessage as a
 * delayed message on mHandler.
 */
package com.altavio.kaclientsixplus.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.util.UserUtils;

/**
 * 启动页
 *
 */
public class StartActivity extends BaseActivity {

    private TextView mSkip;
    private TextView mRegister;
    private TextView mLogin;
    private RelativeLayout mLoginModule;

    private static final int ACTION_HOME = 0;
    private static final int ACTION_LOGIN = 1;

    @Override
    public void dealWithMessage(Message msg) {
        switch (msg.what) {
            case ACTION_HOME:
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case ACTION_LOGIN:
                // Revealing the module leaves this activity open, so the register and login
                // screens it launches return here.
                mLoginModule.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        super.dealWithMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mLoginModule = (RelativeLayout) findViewById(R.id.rl_loginModule);
        mRegister = (TextView) findViewById(R.id.tv_register);
        mLogin = (TextView) findViewById(R.id.tv_login);
        mSkip = (TextView) findViewById(R.id.tv_skip);

        setClickViews(mRegister, mLogin, mSkip);

        Message message = mHandler.obtainMessage();
        // Login state is read once in onCreate, not when the delayed message is delivered.
        message.what = UserUtils.isLoggedIn() ? ACTION_HOME : ACTION_LOGIN;
        mHandler.sendMessageDelayed(message, 1500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                // No extra is passed, so RegisterActivity opens in registration mode by default.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login:
                // isFromStart true makes a successful login open HomeActivity; this splash stays
                // on the back stack.
                startActivity(new Intent(this, LoginActivity.class).putExtra("isFromStart", true));
                break;
            case R.id.tv_skip:
                // Skipping goes straight to HomeActivity without login and finishes this screen,
                // so Back does not return to it.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
