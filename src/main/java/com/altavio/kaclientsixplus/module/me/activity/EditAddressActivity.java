/*
 * Form for adding a new address or editing an existing one, with recipient, phone, area and detail
 * fields. The boolean "toEdit" extra chooses the mode when the screen is created. In edit mode the
 * fields are filled from intent extras, and their joined text is kept in primaryString to detect
 * changes. Submit checks the fields in a fixed order, then calls submitAddAddress or
 * submitEditAddress, or simply closes when an edit changed nothing. On success a dialog appears,
 * and its button broadcasts result code -2 and finishes.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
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
import com.altavio.kaclientsixplus.widget.AlertDialog;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Func1;

public class EditAddressActivity extends BaseActivity {
    private ImageView mBack;
    private EditText mRecipient;
    private EditText mPhone;
    private TextView mSelectArea;
    private EditText mParticular;
    private TextView mSubmit;

    /**
     * Read only in edit mode, and defaults to 0 when the extra is absent. It identifies the record
     * that submitEditAddress updates.
     */
    private int addressId;
    /**
     * Fixed at creation. It decides whether the fields are prefilled and which request submit
     * sends.
     */
    private boolean toEdit;
    /**
     * The four initial field values joined in the order recipient, phone, area, detail. It is set
     * only in edit mode and compared against the same join of the current values at submit.
     */
    private String primaryString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        toEdit = getIntent().getBooleanExtra("toEdit", false);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mRecipient = (EditText) findViewById(R.id.et_recipient);
        mPhone = (EditText) findViewById(R.id.et_phone);
        mSelectArea = (TextView) findViewById(R.id.tv_selectArea);
        mParticular = (EditText) findViewById(R.id.et_particular);
        mSubmit = (TextView) findViewById(R.id.tv_submit);

        if (toEdit) {
            addressId = getIntent().getIntExtra("addressId", 0);
            mRecipient.setText(getIntent().getStringExtra("recipient"));
            mPhone.setText(getIntent().getStringExtra("phone"));
            mSelectArea.setText(getIntent().getStringExtra("selectArea"));
            mParticular.setText(getIntent().getStringExtra("particular"));
            primaryString = getIntent().getStringExtra("recipient") + getIntent().getStringExtra("phone") +
                    getIntent().getStringExtra("selectArea") + getIntent().getStringExtra("particular");
        }

        setClickViews(mBack, mSelectArea, mSubmit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_selectArea:
                try {
                    // The picker data is rebuilt on every tap by reading the asset city.json and
                    // parsing it with fastjson into a list of provinces.
                    ArrayList<AddressPicker.Province> data = new ArrayList<>();

                    String json = ConvertUtils.toString(getAssets().open("city.json"));
                    data.addAll(JSON.parseArray(json, AddressPicker.Province.class));

                    AddressPicker picker = new AddressPicker(this, data);
                    // The picker always opens on this fixed province, city and district, whatever
                    // the area field currently shows.
                    picker.setSelectedItem("广东省", "深圳市", "南山区");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(AddressPicker.Province province, AddressPicker.City city, AddressPicker.County county) {
                            // The picked province, city and district names are joined with no
                            // separator, and this text is what gets submitted as the area.
                            mSelectArea.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                        }
                    });
                    picker.show();
                } catch (Exception e) {
                    showToast(e.toString());
                }
                break;

            case R.id.tv_submit:
                // Checks run in this order: recipient empty, recipient emoji, phone empty, phone
                // format, area empty, detail empty, detail emoji, network. Only the first failure
                // shows a message. For example, an empty recipient together with a malformed phone
                // reports only the recipient.
                if (TextUtils.isEmpty(mRecipient.getEditableText().toString())) {
                    showWarningDialog(R.string.recipient_remains_blank);
                } else if (RegexMatches.hasEmoji(mRecipient.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (TextUtils.isEmpty(mPhone.getEditableText().toString())) {
                    showWarningDialog(R.string.phone_remains_blank);
                } else if (!RegexMatches.isTelephone(mPhone.getEditableText().toString())) {
                    // A phone number that fails RegexMatches.isTelephone is reported with the
                    // account_contains_error string.
                    showWarningDialog(R.string.account_contains_error);
                } else if (TextUtils.isEmpty(mSelectArea.getText().toString())) {
                    showWarningDialog(R.string.area_remains_blank);
                } else if (TextUtils.isEmpty(mParticular.getEditableText().toString())) {
                    showWarningDialog(R.string.particular_remains_blank);
                } else if (RegexMatches.hasEmoji(mParticular.getEditableText().toString())) {
                    showWarningDialog(R.string.input_has_emoji);
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    showWarningDialog(R.string.network_not_available);
                } else {
                    // A new address is tied to the shop id from DefaultDeploy. The edit path sends
                    // addressId instead. Both requests are signed with a value built from the app
                    // name and user id.
                    if (!toEdit) {
                        submitAddAddress("altavio", DefaultDeploy.getInstance().getShopId(),
                                mParticular.getEditableText().toString(), mSelectArea.getText().toString(),
                                mPhone.getEditableText().toString(), mRecipient.getEditableText().toString(),
                                UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=altavio" + "userid=" + UserUtils.getUserId()));
                    } else {
                        // Nothing changed since opening: close without submitting
                        if (primaryString.intern().equals((mRecipient.getEditableText().toString() + mPhone.getEditableText().toString() +
                                mSelectArea.getText().toString() + mParticular.getEditableText().toString()).intern())) {
                            finish();
                        } else {
                            // Reached only when at least one field's text differs from what the
                            // screen opened with.
                            submitEditAddress("altavio", addressId,
                                    mParticular.getEditableText().toString(), mSelectArea.getText().toString(),
                                    mPhone.getEditableText().toString(), mRecipient.getEditableText().toString(),
                                    UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=altavio" + "userid=" + UserUtils.getUserId()));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts a new address and maps the reply to its JsonResultBean. On success the screen stays
     * open behind a dialog, and it broadcasts and finishes only when the user taps the dialog's
     * button. On failure it shows the server's message and keeps the form, so the user can correct
     * it and submit again.
     */
    private void submitAddAddress(String appName, int shopId, String addressDetail, String localArea,
                                  String telephone, String consignee, int userId, String sign) {
        Subscription subscription = ApiRequest.getApiInstance()
                .addNewAddress(appName, shopId, addressDetail, localArea,
                        telephone, consignee, userId, sign)
                .map(new Func1<EditAddressResult, EditAddressResult.JsonResultBean>() {
                    @Override
                    public EditAddressResult.JsonResultBean call(EditAddressResult editAddressResult) {
                        return editAddressResult.getJsonResult();
                    }
                })
                .compose(RxSchedulersHelper.<EditAddressResult.JsonResultBean>switchSchedulers())
                .subscribe(new RxSubscriber<EditAddressResult.JsonResultBean>(this) {
                    @Override
                    public void onNext(EditAddressResult.JsonResultBean jsonResultBean) {
                        if (jsonResultBean.isSuccess()) {
                            new AlertDialog(EditAddressActivity.this).builder()
                                    .setMsg("操作成功").setNegativeButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The broadcast goes out before finish, so listeners learn of
                                    // the change while this screen is closing.
                                    sendBroadCast(-2);
                                    finish();
                                }
                            }).show();
                        } else {
                            WarningDialog.showDialog(EditAddressActivity.this, jsonResultBean.getMsg());
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Works the same way as submitAddAddress, but calls the edit endpoint with addressId and shows
     * a different success message. The dialog button likewise broadcasts -2 and then finishes.
     */
    private void submitEditAddress(String appName, int addressId, String addressDetail, String localArea,
                                   String telephone, String consignee, int userId, String sign) {
        Subscription subscription = ApiRequest.getApiInstance()
                .editAdress(appName, addressId, addressDetail, localArea,
                        telephone, consignee, userId, sign)
                .map(new Func1<EditAddressResult, EditAddressResult.JsonResultBean>() {
                    @Override
                    public EditAddressResult.JsonResultBean call(EditAddressResult editAddressResult) {
                        return editAddressResult.getJsonResult();
                    }
                })
                .compose(RxSchedulersHelper.<EditAddressResult.JsonResultBean>switchSchedulers())
                .subscribe(new RxSubscriber<EditAddressResult.JsonResultBean>(this) {
                    @Override
                    public void onNext(EditAddressResult.JsonResultBean jsonResultBean) {
                        if (jsonResultBean.isSuccess()) {
                            new AlertDialog(EditAddressActivity.this).builder()
                                    .setMsg("修改成功").setNegativeButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendBroadCast(-2);
                                    finish();
                                }
                            }).show();
                        } else {
                            // Failure leaves every field as typed, so the user can retry.
                            // primaryString is not updated.
                            WarningDialog.showDialog(EditAddressActivity.this, jsonResultBean.getMsg());
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Sends a local broadcast with action "app_display_update" and the given code in the int extra
     * "resultCode". Only receivers in this process registered with LocalBroadcastManager for that
     * action get it.
     */
    public void sendBroadCast(int target) {
        Intent intent = new Intent("app_display_update");
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", target);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
