/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), a web renderer that no registry serves: only
 * the members the app calls, handed on to android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** True when the client handled the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
