/*
 * Receives the WeChat SDK's payment answer, turns it into a local broadcast and closes.
 */
package com.altavio.kaclientsixplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.Constants;
import com.altavio.kaclientsixplus.util.BroadcastAction;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：WeChat starts this screen with the payment's answer, which goes out as the
 * app_display_update broadcast the order screens wait for (1 paid, -1 not paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent holds nothing the SDK can handle, and the
        // screen then closes at once.
        if (!WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(BroadcastAction.APP_DISPLAY_UPDATE);
        // errCode 0 is the only success; every other code, a cancel for example, is sent as
        // failed.
        intent.putExtra("resultCode", resp.errCode == 0 ? BroadcastAction.WECHAT_PAY_SUCCEED : BroadcastAction.WECHAT_PAY_FAILED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // This activity sets no content, so it finishes right after sending the broadcast.
        finish();
    }
}
