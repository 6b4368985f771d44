/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * A payment is answered unpaid (the user backs out, ERR_USER_CANCEL): like the phone's WeChat,
 * the answer comes back by starting the app's wxapi.WXPayEntryActivity with it in the intent.
 */
public class WXAPIFactory {

    /** The answer's extra in the intent that WeChat starts the app's entry activity with. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final int ERR_USER_CANCEL = -2;

    private static BaseReq lastRequest;

    /** The request WeChat was last given. */
    public static BaseReq lastRequest() {
        return lastRequest;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
