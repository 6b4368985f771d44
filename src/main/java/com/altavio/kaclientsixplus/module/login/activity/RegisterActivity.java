/*
 * One screen serves both registration and password reset. The "register" extra, which defaults to
 * true, sets the title, the button text and which pair of API calls is used. The user first
 * requests an SMS code through tv_verify; if that succeeds, the shared 60-second timer starts and
 * disables the button until it finishes. The user then submits account, code and password.
 * Register responses report a numeric state with a message, while reset responses carry a JSON
 * result with a success flag, so each mode handles its own result.
 */
package com.altavio.kaclientsixplus.module.login.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.login.bean.RegisterResult;
import com.altavio.kaclientsixplus.module.login.bean.RegisterVerificationCode;
import com.altavio.kaclientsixplus.module.login.bean.ResetResult;
import com.altavio.kaclientsixplus.module.login.bean.ResetVerificationCode;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;

import rx.Subscription;

/**
 * 注册或者重置密码
 *
 */
public class RegisterActivity extends BaseActivity {

    private EditText mAccount;
    private EditText mCode;
    private EditText mPassword;
    private TextView mVerify;
    private TextView mAction;

    private ImageView mBack;
    private TextView mContent;// 头部title

    private boolean isRegister;// isRegister = true,注册；false，重置密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // A missing extra means registration, as when StartActivity opens this screen without
        // passing one.
        isRegister = getIntent().getBooleanExtra("register", true);

        // initial views
        mBack = (ImageView) findViewById(R.id.iv_back);

        mContent = (TextView) findViewById(R.id.tv_content);
        mContent.setText(isRegister ? "注册" : "找回密码");

        mAccount = (EditText) findViewById(R.id.et_account);
        mCode = (EditText) findViewById(R.id.et_code);
        mPassword = (EditText) findViewById(R.id.et_password);

        mVerify = (TextView) findViewById(R.id.tv_verify);

        mAction = (TextView) findViewById(R.id.tv_action);
        mAction.setText(isRegister ? "注册" : "完成");

        setClickViews(mBack, mVerify, mAction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_action://注册或重置密码
                // Validation order: blank account, non-phone account, blank code, blank password,
                // then no network; the first failure shows its warning and nothing is sent.
                if (TextUtils.isEmpty(mAccount.getEditableText().toString())) {
                    showWarningDialog(R.string.account_remains_blank);
                } else if (!RegexMatches.isTelephone(mAccount.getEditableText().toString())) {
                    showWarningDialog(R.string.account_contains_error);
                } else if (TextUtils.isEmpty(mCode.getEditableText().toString())) {
                    showWarningDialog(R.string.code_remains_blank);
                } else if (TextUtils.isEmpty(mPassword.getEditableText().toString())) {
                    showWarningDialog(R.string.password_remains_blank);
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                } else {
                    // Both calls take the same four values in the same order and differ only in
                    // the endpoint.
                    if (isRegister) {
                        emitRegisterAction(mAccount.getEditableText().toString(), mPassword.getEditableText().toString(),
                                DefaultDeploy.getInstance().getAgentId(), mCode.getEditableText().toString());
                    } else {
                        emitResetAction(mAccount.getEditableText().toString(), mPassword.getEditableText().toString(),
                                DefaultDeploy.getInstance().getAgentId(), mCode.getEditableText().toString());
                    }
                }
                break;
            case R.id.tv_verify://获取验证码
                // Requesting a code needs only a valid phone account; the code and password fields
                // are not checked here.
                if (TextUtils.isEmpty(mAccount.getEditableText().toString())) {
                    showWarningDialog(R.string.account_remains_blank);
                } else if (!RegexMatches.isTelephone(mAccount.getEditableText().toString())) {
                    showWarningDialog(R.string.account_contains_error);
                } else if (isRegister) {
                    getRegisterVerification();
                } else {
                    getResetVerification();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms. onTick shows whole seconds by integer division,
     * for example 45300 ms remaining becomes 45.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mVerify.setText("剩余" + (millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the code button that was disabled when the countdown started, allowing
            // another request.
            mVerify.setEnabled(true);
            mVerify.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick and onFinish do not touch mVerify after the
        // activity is destroyed.
        timer.cancel();
    }

    private void getRegisterVerification() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getRegisterVerification(mAccount.getEditableText().toString(), DefaultDeploy.getInstance().getAgentId())
                .compose(RxSchedulersHelper.<RegisterVerificationCode>switchSchedulers())
                .subscribe(new RxSubscriber<RegisterVerificationCode>(this) {
                    @Override
                    public void onNext(RegisterVerificationCode registerVerificationCode) {
                        // The server message is shown whatever the state, including on success.
                        showWarningDialog(registerVerificationCode.getMessage());

                        switch (registerVerificationCode.getState()) {
                            case 1:
                                // The countdown starts and the button is disabled only on state 1,
                                // so after a failure the user can request again at once.
                                timer.start();
                                mVerify.setEnabled(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void getResetVerification() {
        Subscription subscription = ApiRequest.getApiInstance()
                .getResetVerification(mAccount.getEditableText().toString(), DefaultDeploy.getInstance().getAgentId())
                .compose(RxSchedulersHelper.<ResetVerificationCode>switchSchedulers())
                .subscribe(new RxSubscriber<ResetVerificationCode>(this) {
                    @Override
                    public void onNext(ResetVerificationCode resetVerificationCode) {
                        // Reset responses are judged by the success flag; on success a fixed
                        // message is shown instead of the server's.
                        if (resetVerificationCode.getJsonResult().isSuccess()) {
                            showWarningDialog("验证码发送成功");
                            timer.start();
                            mVerify.setEnabled(false);
                        } else {
                            showWarningDialog(resetVerificationCode.getJsonResult().getMsg());
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void emitRegisterAction(String account, String password, int agentId, String checkCode) {
        Subscription subscription = ApiRequest.getApiInstance()
                .registerAction(account, password, agentId, checkCode)
                .compose(RxSchedulersHelper.<RegisterResult>switchSchedulers())
                .subscribe(new RxSubscriber<RegisterResult>(this) {
                    @Override
                    public void onNext(RegisterResult registerResult) {
                        // State 1 shows the server message as a toast and closes, returning to the
                        // screen that opened registration; any other state keeps the form open and
                        // shows the message in a dialog.
                        switch (registerResult.getState()) {
                            case 1:
                                showToast(registerResult.getMessage());
                                RegisterActivity.this.finish();
                                break;
                            default:
                                showWarningDialog(registerResult.getMessage());
                                break;
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void emitResetAction(String account, String password, int agentId, String checkCode) {
        Subscription subscription = ApiRequest.getApiInstance()
                .resetAction(account, password, agentId, checkCode)
                .compose(RxSchedulersHelper.<ResetResult>switchSchedulers())
                .subscribe(new RxSubscriber<ResetResult>(this) {
                    @Override
                    public void onNext(ResetResult resetResult) {
                        // Success closes the screen; failure shows a fixed message, and the
                        // server's text is not shown.
                        if (resetResult.getJsonResult().isSuccess()) {
                            showToast("密码重置成功");
                            RegisterActivity.this.finish();
                        } else {
                            showWarningDialog("密码重置失败");
                        }
                    }
                });
        addSubscription(subscription);
    }
}
