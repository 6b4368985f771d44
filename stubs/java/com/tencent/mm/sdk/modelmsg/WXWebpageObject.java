/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.modelmsg;

/** A web page to share: its link. */
public class WXWebpageObject {
    public String webpageUrl;
}
