/*
 * Collects a suggestion and a contact address from two text fields and sends them as feedback.
 * onClick on the submit view checks the input. Only when every check passes does it call
 * submitFeedback with the app name, shop id, user id and MD5 sign, and a successful reply closes
 * the screen.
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
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.bean.EditAddressResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WarningDialog;

import rx.Subscription;
import rx.functions.Func1;

public class FeedbackActivity extends BaseActivity {

    private ImageView mBack;
    private EditText mSuggestion;
    private EditText mContact;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mSuggestion = (EditText) findViewById(R.id.et_suggestion);
        mContact = (EditText) findViewById(R.id.et_contact);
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
                // Checks run in this order and stop at the first failure with a warning:
                // suggestion not blank, suggestion free of emoji, contact not blank, contact valid
                // as an email or a telephone number, network available.
                if (TextUtils.isEmpty(mSuggestion.getEditableText().toString())) {
                    showWarningDialog(R.string.suggestion_remains_blank);
                    return;
                }
                if (RegexMatches.hasEmoji(mSuggestion.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                    return;
                }
                if (TextUtils.isEmpty(mContact.getEditableText().toString())) {
                    showWarningDialog(R.string.contact_remains_blank);
                    return;
                }
                // Contact passes if either regex accepts it, so an email or a telephone number
                // alone is enough.
                if (!RegexMatches.isEmail(mContact.getEditableText().toString()) && !RegexMatches.isTelephone(mContact
                        .getEditableText().toString())) {
                    showWarningDialog(R.string.error_contact_style);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                    return;
                }
                // The sign hashes the text appName=demoappuserid= followed by the user id, the
                // same text the expert screens hash.
                submitFeedback("demoapp", DefaultDeploy.getInstance().getShopId(), mSuggestion.getEditableText()
                        .toString(), mContact.getEditableText().toString(), UserUtils.getUserId(), EncryptUtils
                        .encryptByMD5("appName=demoappuserid=" + UserUtils.getUserId()));
                break;
        }
    }

    /**
     * The feedback response is parsed as EditAddressResult and only its inner JsonResultBean is
     * used. The subscription is kept through addSubscription.
     */
    private void submitFeedback(String appName, int shopId, String content, String contact, int userId, String
            sign) {
        Subscription subscription = ApiRequest.getApiInstance().sendFeedback(appName, shopId, content, contact,
                userId, sign).map(new Func1<EditAddressResult, EditAddressResult.JsonResultBean>() {
            @Override
            public EditAddressResult.JsonResultBean call(EditAddressResult editAddressResult) {
                return editAddressResult.getJsonResult();
            }
        }).compose(RxSchedulersHelper.<EditAddressResult.JsonResultBean>switchSchedulers()).subscribe(new
                RxSubscriber<EditAddressResult.JsonResultBean>(this) {
                    @Override
                    public void onNext(EditAddressResult.JsonResultBean jsonResultBean) {
                        // Success shows a toast and finishes the activity. Failure shows the
                        // server message in a WarningDialog and leaves the typed text in place.
                        if (jsonResultBean.isSuccess()) {
                            showToast("添加成功");
                            finish();
                        } else {
                            WarningDialog.showDialog(FeedbackActivity.this, jsonResultBean.getMsg());
                        }
                    }
                });
        addSubscription(subscription);
    }
}
