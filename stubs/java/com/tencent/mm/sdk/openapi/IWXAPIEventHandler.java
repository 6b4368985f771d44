/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives WeChat's answers through IWXAPI.handleIntent. */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
