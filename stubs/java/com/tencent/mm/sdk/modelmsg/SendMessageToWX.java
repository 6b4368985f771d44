/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. No WeChat is installed here, so nothing is shared or paid.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    /** Sends a message to a chat (WXSceneSession) or to the moments (WXSceneTimeline). */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
