package com.zentafen.android.reachmobile.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view for its help, account and purchase pages, with JavaScript and DOM storage
 * on.
 */
public class MatchWebView extends WebView {

    public MatchWebView(Context context) {
        super(context);
        init();
    }

    public MatchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatchWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
