/*
 * Dialog filled with a WebView; openUrl loads the page, then shows the dialog stretched to the
 * whole window.
 */
package com.nortevan.base.view.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内容为 WebView 的对话框，用于打开协议等网页
 */
public class WebViewDialog extends Dialog {
    private final WebView mWebView;

    /**
     * listener 目前未使用，调用方都传 null
     */
    public WebViewDialog(Context context, Object listener) {
        super(context);
        mWebView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void openUrl(String url) {
        mWebView.loadUrl(url);
        show();
        // The size is set after show so that the full-screen layout replaces the dialog's default
        // window size.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
