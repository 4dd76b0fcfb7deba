/*
 * Opens a fixed login page in a plain WebView with JavaScript, automatic image loading and DOM
 * storage turned on, using its own chrome and view clients. Back moves through the page history
 * and leaves the screen only when there is no earlier page.
 */
package com.zentafen.android.reachmobile.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.MatchWebViewClient;

public class LegacyWebViewActivity extends MatchActivity {

    protected static final String simpleName = LegacyWebViewActivity.class
            .getSimpleName();
    WebView webView;
    String url = "https://mobi.dating.example/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legacy_webview);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);

        WebChromeClient wcc = new LegacyWebChromeClient(this);

        WebViewClient wvc = new LegacyWebViewClient(this);

        webView.setWebChromeClient(wcc);
        webView.setWebViewClient(wvc);

        webView.loadUrl(url);
    }

    @Override
    protected String getPageName() {
        // No page name is given, so MatchBaseActivity.onResume passes null to the session logging
        // for this screen.
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    // Returning true in both branches consumes Back, so the default handling never
                    // runs; other keys fall through to MatchBaseActivity, which consumes the menu
                    // key.
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows the page title in the toolbar.
     */
    static class LegacyWebChromeClient extends WebChromeClient {
        private final LegacyWebViewActivity activity;

        LegacyWebChromeClient(LegacyWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            activity.getHelper().setTitle(title);
        }
    }

    /**
     * Keeps web pages in this screen, as every app web view does, and shows the progress while a
     * page loads.
     */
    static class LegacyWebViewClient extends MatchWebViewClient {
        private final LegacyWebViewActivity activity;

        LegacyWebViewClient(LegacyWebViewActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.hideProgress();
        }
    }
}
