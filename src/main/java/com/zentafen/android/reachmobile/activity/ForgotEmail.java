/*
 * Shows a web page for recovering a forgotten e-mail address inside the app's MatchWebView. start
 * saves the site code in a static field and launches the activity for a result. onCreate then
 * builds the page URL from that code, turns on JavaScript in the web view and loads the page.
 * While the web view is visible, key presses other than Back go to it rather than to the activity.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.MatchWebView;
import com.zentafen.android.reachmobile.utility.MatchWebViewClient;

public class ForgotEmail extends MatchActivity {

    public static final String TAG = ForgotEmail.class
            .getSimpleName();
    private MatchWebView webView;
    private String url;
    /**
     * Shared by every instance and written only by start, so start must run before onCreate reads
     * it; if start never ran, 0 is used.
     */
    private static int siteCode = 0;

    private String forgotEmailPath = "/login/forgotemail_mobileapp/";

    public static void start(Activity activity, int siteCode) {
        ForgotEmail.siteCode = siteCode;
        Intent intent = new Intent(activity, ForgotEmail.class);
        activity.startActivityForResult(intent, 28);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the ad and toolbar lookups in
        // MatchActivity.onCreate can find their views.
        setContentView(R.layout.match_webview);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) findViewById(R.id.match_toolbar));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.forgot_email_title));

        // The base address returned for the site code is joined with forgotEmailPath, so a base B
        // yields B + "/login/forgotemail_mobileapp/".
        url = NetworkConnection.getWebResource(siteCode, false)
                + forgotEmailPath;
        MatchLog.i(TAG, url);

        // initWebView must run first, because loadPage and onKeyDown both use the webView field it
        // sets.
        initWebView();
        loadPage();

    }

    @Override
    protected String getPageName() {
        return "ForgotEmail";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            return webView.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initWebView() {
        webView = (MatchWebView) findViewById(R.id.match_web_view);
        webView.setWebViewClient(new MatchWebViewClient(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    private void loadPage() {
        webView.loadUrl(url);
    }
}
