/*
 * Shows a help page in a MatchWebView. onCreate picks the URL: a site with an entry in helpLinks
 * gets that fixed page, and any other site gets the help link stored on the current user. It then
 * turns on JavaScript in the web view and loads the page. While the web view is visible, key
 * presses other than Back go to it.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.MatchWebView;
import com.zentafen.android.reachmobile.utility.MatchWebViewClient;

import java.util.HashMap;
import java.util.Map;

public class HelpView extends MatchActivity {
    private MatchWebView webView;
    private String url;

    // Site-specific help pages; other sites use the user's help link.
    private static final Map<Integer, String> helpLinks = new HashMap<>();
    static {
        helpLinks.put(3, "https://jp.dating.example/help/help.aspx?lid=4");
        helpLinks.put(4, "https://ca.dating.example/help/help.aspx?lid=4");
        helpLinks.put(5, "https://intl5.dating.example/help/help.aspx");
        helpLinks.put(6, "https://intl6.dating.example/help/help.aspx");
    }
    
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HelpView.class);
        activity.startActivityForResult(intent, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the layout exists, so the ad and toolbar lookups in
        // MatchActivity.onCreate find nothing; the check below sets the toolbar here once the
        // layout is in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_view);


        if (getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) findViewById(R.id.match_toolbar));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.title_help_view);
        User user = UserProvider.getUser(getApplicationContext());


        // The map is keyed by the value SiteCode.getSiteCode() returns, and a matching entry takes
        // priority over the user's link. When no entry matches, the URL comes from
        // mRightNowHelpLink on the user loaded from UserProvider.
        if (helpLinks.containsKey(SiteCode.getSiteCode())) {
            url = helpLinks.get(SiteCode.getSiteCode());
        } else {
            url = user.mRightNowHelpLink;
        }

        initWebView();
        loadPage();
    }

    @Override
    protected String getPageName() {
        return "HelpView";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view is visible it receives every key except Back; the activity's own
        // handling applies to Back and to every key when the web view is hidden.
        if (webView.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            return webView.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Must run before loadPage, because loadPage and onKeyDown both use the webView field set
     * here.
     */
    private void initWebView() {
        webView = (MatchWebView) findViewById(R.id.help_web_view);
        webView.setWebViewClient(new MatchWebViewClient(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    private void loadPage() {
        webView.loadUrl(url);
    }
}
