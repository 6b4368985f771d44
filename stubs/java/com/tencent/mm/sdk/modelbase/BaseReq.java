/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.modelbase;

/** A request handed to WeChat. */
public abstract class BaseReq {
    public String transaction;
}
