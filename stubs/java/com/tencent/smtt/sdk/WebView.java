/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), a web renderer that no registry serves: only
 * the members the app calls, handed on to android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds an android.webkit.WebView that does the work. */
public class WebView extends FrameLayout {

    private final android.webkit.WebView view;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return new WebSettings(view.getSettings());
    }

    public void setWebViewClient(final WebViewClient client) {
        view.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
