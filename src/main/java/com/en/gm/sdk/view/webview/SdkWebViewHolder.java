/*
 * Wraps a WebView in a FrameLayout that it fills, and sends every navigation a page starts through
 * openOutside, which either lets the view load it or fires an ACTION_VIEW intent. Callers place
 * getHolderView() in their layout, drive pages with loadUrl and call destroy when done. After
 * destroy the WebView reference is null, so loadUrl does nothing and getSdkWebView returns null.
 */
package com.en.gm.sdk.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView with JavaScript on, inside a FrameLayout that callers add to their screens.
 * Web pages (http, https, file) always load inside the view. Other addresses (for example a payment
 * app's own scheme) load inside too when the holder keeps everything inside; otherwise they are
 * handed to the system with ACTION_VIEW.
 */
public class SdkWebViewHolder {

    private FrameLayout holderView;
    private WebView sdkWebView;
    /**
     * Fixed at construction; when true, openOutside always returns false.
     */
    private final boolean keepAllInside;

    public SdkWebViewHolder(Context context) {
        // By default every address stays inside the view.
        this(context, true);
    }

    /**
     * @param keepAllInside true to load every address inside the view, false to open addresses
     *                      that are not web pages with the system
     */
    public SdkWebViewHolder(Context context, boolean keepAllInside) {
        this.keepAllInside = keepAllInside;
        holderView = new FrameLayout(context);
        sdkWebView = new WebView(context);
        sdkWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage.
        sdkWebView.getSettings().setDomStorageEnabled(true);
        sdkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the address itself; returning
                // false lets it load as usual.
                return openOutside(view.getContext(), request.getUrl());
            }
        });
        holderView.addView(sdkWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns whether the navigation was taken away from the WebView. With keepAllInside false, an
     * https address gives false and loads inside, while a custom scheme starts an ACTION_VIEW
     * activity and gives true.
     */
    private boolean openOutside(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (keepAllInside || "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        try {
            // When no app handles the scheme, the exception is printed and true is still returned,
            // so the view stays on its current page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public FrameLayout getHolderView() {
        return holderView;
    }

    public WebView getSdkWebView() {
        return sdkWebView;
    }

    public void loadUrl(String url) {
        if (sdkWebView != null) {
            sdkWebView.loadUrl(url);
        }
    }

    /**
     * Takes the WebView out of its holder and destroys it; later calls do nothing.
     */
    public void destroy() {
        if (sdkWebView == null) {
            return;
        }
        // The view is detached from the holder before it is destroyed.
        holderView.removeView(sdkWebView);
        sdkWebView.destroy();
        // Nulling the field is what turns later loadUrl and destroy calls into no-ops.
        sdkWebView = null;
    }
}
