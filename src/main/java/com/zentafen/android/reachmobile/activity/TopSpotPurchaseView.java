/*
 * Hosts a web page where the signed-in user can buy a Top Spot offer. onCreate binds the web view
 * through saveLastKnownCount, reads the optional over24hours extra, then loads a fixed offer path
 * that carries the user's auth token, on the host taken from the user's free-trial link. When
 * there is no user or no link, the shared error handler is shown instead. Back presses first walk
 * the web history while online, and only then leave the screen, returning result 6 unless
 * over24Hours was set.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.NetworkUtil;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.MatchWebView;
import com.zentafen.android.reachmobile.utility.MatchWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A simple class for displaying the{@link TopSpotPurchaseView} view.
 */
public class TopSpotPurchaseView extends MatchActivity {

  public static final String TAG = TopSpotPurchaseView.class.getSimpleName();

  MatchWebView webView;
  private Toolbar  toolbar;
  /**
   * Set from the "over24hours" extra in onCreate; when true, leaving uses the default back
   * behaviour instead of returning result 6.
   */
  private boolean over24Hours = false;

  public static void start(Activity activity) {
    Intent intent = new Intent(activity, TopSpotPurchaseView.class);
    // Request code 29 lets the caller match the result; startWithOver24Hours uses the same code.
    activity.startActivityForResult(intent, 29);
  }

  public static void startWithOver24Hours(Activity activity, boolean over24Hours) {
    Intent intent = new Intent(activity, TopSpotPurchaseView.class);
    intent.putExtra("over24hours", over24Hours);
    activity.startActivityForResult(intent, 29);
  }

  @Override
  public void onBackPressed() {
    // Going back in page history also requires a connection; offline, or with no history left, the
    // press leaves the screen instead.
    if (webView != null && webView.canGoBack() && NetworkUtil.isOnline(this)) {
      webView.goBack();
    } else {
      if (over24Hours) {
        super.onBackPressed();
      } else {
        // Result 6 is returned whenever over24Hours is false, which includes every launch through
        // start().
        setResult(6);
        finish();
      }
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.match_webview);

    if (getSupportActionBar() == null) {
      toolbar = (Toolbar) findViewById(R.id.match_toolbar);
      setSupportActionBar(toolbar);
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    setTitle("Top Spot");

    User activeUser = UserProvider.getUser(getApplicationContext());
    // Must run before the URL is loaded below, because it is what assigns webView.
    saveLastKnownCount();
    Intent i = getIntent();
    if (i != null && i.getExtras() != null) {
      over24Hours = i.getExtras().getBoolean("over24hours", false);
    }

    if (activeUser != null && activeUser.mFreeTrialLink != null) {
      try {
        URL url = new URL(activeUser.mFreeTrialLink);
        // sites other than site code 1 load the offer from a fixed host
        if (SiteCode.getSiteCode() != 1) {
          url = new URL("https://secure2.intl.example");
        }
        // The debug log prints the path without the token.
        MatchLog.d(TAG, url.getProtocol() + "://" + url.getHost()
            + "/subscribe/offers/topspotratecardmobile/");
        webView.loadUrl(url.getProtocol() + "://" + url.getHost()
            + String.format("/subscribe/offers/topspotratecardmobile/?MobileToken=%s", activeUser.mAuthToken));
        webView.setWebChromeClient(new TopSpotWebChromeClient(this));
      } catch (MalformedURLException e) {
        MatchLog.e(TAG, "could not parse url");
        e.printStackTrace();
      }
    } else {
      String message = getString(R.string.txt_error_on_sign_out);
      ErrorHandler.handleError(this, new MatchError(-3, message, message),
          new ErrorRetryListener(this));
    }
  }

  @Override
  protected String getPageName() {
    return "TopSpotPurchaseView";
  }


  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Key presses other than back go to the web view while it is visible; otherwise the activity
    // handles them.
    return keyCode != KeyEvent.KEYCODE_BACK && webView.getVisibility() == View.VISIBLE
        ? webView.onKeyDown(keyCode, event)
        : super.onKeyDown(keyCode, event);
  }

  private void saveLastKnownCount() {
    // Binds the webView field, attaches the logging client and enables JavaScript; every later use
    // of webView depends on this having run.
    webView = (MatchWebView) findViewById(R.id.match_web_view);

    webView.setWebViewClient(new LoggingWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
  }

  private class LoggingWebViewClient extends MatchWebViewClient {

    public LoggingWebViewClient(Context context) {
      super(context);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // The MobileToken value is blanked before logging, so ...?MobileToken=abc&x=1 logs as
      // ...?MobileToken=&x=1; a null URL logs as null.
      MatchLog.v(TAG, "URL = " + (url != null ? url.replaceAll("MobileToken=[^&]*", "MobileToken=") : url));
      super.onPageFinished(view, url);
    }
  }

  /**
   * Shows the progress while the offer page loads.
   */
  static class TopSpotWebChromeClient extends WebChromeClient {
    private final TopSpotPurchaseView activity;

    TopSpotWebChromeClient(TopSpotPurchaseView activity) {
      this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (newProgress < 100) {
        activity.showProgress();
      } else {
        activity.hideProgress();
      }
    }
  }

  /**
   * Tries the offer page again once the error is read when a signed-in user with a link is there
   * now; otherwise the screen closes so the member can sign in again.
   */
  static class ErrorRetryListener implements DialogInterface.OnDismissListener {
    private final TopSpotPurchaseView activity;

    ErrorRetryListener(TopSpotPurchaseView activity) {
      this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      User user = UserProvider.getUser(activity.getApplicationContext());
      if (user != null && user.mFreeTrialLink != null) {
        activity.recreate();
      } else {
        activity.finish();
      }
    }
  }
}
