/*
 * Decides for each link whether the web view loads it itself or hands it to another app: http and
 * https return false, so the WebView keeps loading them, and any other scheme becomes an
 * ACTION_VIEW intent started from the stored context. A missing handler app and page load errors
 * are only logged.
 */
package com.zentafen.android.reachmobile.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Keeps web pages inside the app's web view and hands other links (mail, phone, store) to the
 * app that handles them.
 */
public class MatchWebViewClient extends WebViewClient {

    private static final String TAG = MatchWebViewClient.class.getSimpleName();

    private final Context context;

    public MatchWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // An activity started from a context that is not an Activity, such as the application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MatchLog.w(TAG, "No app for " + url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MatchLog.e(TAG, "Error " + errorCode + " loading " + failingUrl + ": " + description);
    }
}
