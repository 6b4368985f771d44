/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.modelmsg;

/** A shared message: title, description, thumbnail bytes and the shared object. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
