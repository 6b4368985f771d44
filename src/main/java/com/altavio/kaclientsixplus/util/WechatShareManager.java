/*
 * Shares a web page link to WeChat, either to a chat or to the timeline. A single lazily created
 * instance registers the app with the WeChat API once, using the application context. Callers
 * build a ShareContentWebpage from a drawable resource id or a Bitmap, then pass it to
 * shareByWebchat. That method packs the title, description, URL and a PNG thumbnail into one send
 * request.
 */
package com.altavio.kaclientsixplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altavio.kaclientsixplus.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享网页到微信好友（0）或朋友圈（1）
 */
public class WechatShareManager {

    /**
     * The instance lives in a static field for the life of the process, so it keeps only the
     * application context and never holds an Activity.
     */
    private static WechatShareManager mInstance;
    private Context mContext;
    private IWXAPI mWXApi;

    private WechatShareManager(Context context) {
        mContext = context.getApplicationContext();
        mWXApi = WXAPIFactory.createWXAPI(mContext, Constants.WX_APP_ID, true);
        mWXApi.registerApp(Constants.WX_APP_ID);
    }

    /**
     * synchronized stops two threads from both seeing null and building two instances; later calls
     * ignore their context argument and reuse the first instance.
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    public ShareContentWebpage getShareContentWebpag(String title, String content, String url, int pictureResource) {
        // The drawable is decoded at full resolution from the app's resources each time this
        // overload is called.
        return new ShareContentWebpage(title, content, url,
                BitmapFactory.decodeResource(mContext.getResources(), pictureResource));
    }

    public ShareContentWebpage getShareContentWebpag(String title, String content, String url, Bitmap picture) {
        return new ShareContentWebpage(title, content, url, picture);
    }

    public void shareByWebchat(ShareContentWebpage shareContent, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareContent.title;
        message.description = shareContent.content;
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored, and thumbData grows with the
        // picture's size.
        shareContent.picture.compress(Bitmap.CompressFormat.PNG, 100, thumb);
        message.thumbData = thumb.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Adding the current time in milliseconds to the prefix gives each request its own
        // transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // 0 selects a chat session; every other value, not just 1, selects the timeline.
        req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

    /**
     * 网页分享内容：标题、描述、链接、缩略图
     */
    public static class ShareContentWebpage {
        private String title;
        private String content;
        private String url;
        private Bitmap picture;

        public ShareContentWebpage(String title, String content, String url, Bitmap picture) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.picture = picture;
        }
    }
}
