/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: errCode 0 means done, anything else that it was not. */
public abstract class BaseResp {
    public int errCode;
}
