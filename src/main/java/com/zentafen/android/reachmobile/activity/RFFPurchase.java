/*
 * Runs the Reply for Free purchase inside a web view and confirms the result in a native dialog.
 * onCreate builds the offer page address from the host of the user's free-trial link plus the
 * user's auth token, then loads it. PurchaseWebViewClient checks each finished page for a trxid
 * parameter, marks the purchase complete and requests that transaction's subscription details.
 * SubscriptionReceiver is registered only between onResume and onPause: it sends an error to
 * ErrorHandler and a subscription result to showConfirmation, which shows a summary dialog that
 * cannot be cancelled. Result code 150 goes back to the caller from the confirmation, and from
 * back or an error dismissal once a purchase has completed.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.RFFSubscription;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SubscriptionService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.NetworkUtil;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.MatchWebView;
import com.zentafen.android.reachmobile.utility.MatchWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class RFFPurchase extends MatchActivity
{
   public static final String logTag = RFFPurchase.class.getSimpleName();
   /**
    * Set by onPageFinished once a URL containing trxid= loads; it decides whether leaving the
    * screen reports result code 150.
    */
   boolean purchaseCompleted = false;
   private Toolbar toolbar;
   /**
    * 
    * @param activity
    *            Activity that will receive the result
    * @param requestCode
    *            Code to uniquely identify the request; the same number comes back in onActivityResult.
    */
   public static void start(Activity activity, int requestCode)
   {
      Intent intent = new Intent(activity, RFFPurchase.class);
      // The request code also travels as the MESSAGE_TYPE extra, alongside
      // EXTRA_SHOW_RATE_RFF_CARD set to true.
      intent.putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", requestCode)
            .putExtra("com.zentafen.intent.extra.EXTRA_SHOW_RATE_RFF_CARD", true).setAction(Intent.ACTION_VIEW);
      activity.startActivityForResult(intent, requestCode);

   }

   @Override
   public void onBackPressed()
   {
      // Back closes the screen when there is no web view, no page history or no network. Otherwise
      // it steps back through page history, except after a completed purchase, when it closes with
      // result 150 instead.
      if (webView == null || !webView.canGoBack() || !NetworkUtil.isOnline(this))
      {
         if (purchaseCompleted)
         {
            setResult(150);
         }
         finish();
      }
      else
      {
         if (purchaseCompleted)
         {
            setResult(150);
            finish();
         }
         else
         {
            webView.goBack();
         }
      }
   }

   /**
    * Inspects every finished page URL to detect the end of the purchase flow.
    */
   private class PurchaseWebViewClient extends MatchWebViewClient
   {
      public PurchaseWebViewClient(Context context)
      {
         super(context);
      }
      @Override
      public void onPageFinished(WebView view, String url)
      {
         
         // The MobileToken query value is masked before logging, because the loaded URL carries
         // the user's auth token.
         MatchLog.v(logTag, "URL = " + url.replaceAll("MobileToken=[^&]*", "MobileToken=<hidden>"));
         super.onPageFinished(view, url);
         Context context = getApplicationContext();
         if (context != null)
         {
            User user = UserProvider.getUser(context);
            if (user != null)
            {
               // A purchase counts as completed only while a user is signed in and the finished
               // URL contains trxid=.
               if (url.contains("trxid="))
               {
                  
                  purchaseCompleted = true;
                  // The transaction id is the text after the first trxid=; for example, a URL
                  // ending in ?trxid=12345 gives 12345.
                  String[] requestValues = url.split("trxid=");
                  String transactionId = requestValues[1];
                  loadSubscriptionDetails(transactionId);
               }
            }
            else
            {
               MatchLog.Debug(logTag, "User is null.");
            }
         }
         else
         {
            MatchLog.Error(logTag, "Context is null.");
         }
      }
      private void loadSubscriptionDetails(String transactionId)
      {
         // Passes 6 and the transaction id. The details reach the activity only through
         // SubscriptionReceiver, and only while it is registered.
         SubscriptionService.getRffSubscriptionDetails(getApplicationContext(), 6, transactionId);
      }
      @Override
      public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
      {
         super.onReceivedError(webView, errorCode, description, failingUrl);
      }
   }

   private MatchWebView webView;
   private BroadcastReceiver subscriptionReceiver;
   /**
    * Handles the subscription details broadcast; a single instance is created in onCreate.
    */
   class SubscriptionReceiver extends BroadcastReceiver
   {
      private SubscriptionReceiver()
      {
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
         // An error extra takes precedence over a result, and dismissing it closes the screen
         // through ReceiverErrorCallback.
         if (intent.hasExtra("com.zentafen.intent.extra.ERROR"))
         {
            MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
            ErrorHandler.handleError(RFFPurchase.this, error, new ReceiverErrorCallback(this));
         }
         else
         {
            if (intent.hasExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT"))
            {
               try
               {
                  // The received result replaces any earlier subscription before the confirmation
                  // is built from it.
                  subscription = intent.getParcelableExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT");
               }
               catch (Exception exception)
               {
                  exception.printStackTrace();
               }
               showConfirmation();
            }
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.match_webview);
      // The layout's toolbar becomes the action bar only when none exists yet; the up arrow is
      // then enabled on whichever bar is present.
      if (getSupportActionBar() == null)
      {
          // android.support.v7.app.ActionBar
          toolbar = (Toolbar) findViewById(R.id.match_toolbar);
          setSupportActionBar(toolbar);
      }
      if (getSupportActionBar() != null)
      {
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      setTitle("Reply for Free");
      // Created here but registered in onResume and unregistered in onPause, so each registration
      // is paired with one removal across pause and resume cycles.
      subscriptionReceiver = new SubscriptionReceiver();

      User user = UserProvider.getUser(getApplicationContext());
      // The web view and its client must exist before the URL is loaded; onKeyDown and
      // onBackPressed also read this field.
      initWebView();
      if (user != null && user.mFreeTrialLink != null)
      {
         try
         {
            // Only the protocol and host of the free-trial link are kept. Its path and query are
            // replaced by the offer page path, a return path to the purchase confirmation page,
            // and the auth token.
            URL url = new URL(user.mFreeTrialLink);

            webView.loadUrl(url.getProtocol()
                  + "://"
                  + url.getHost()
                  + String.format(
                        "/subscribe/offers/replyforfreeratecardmobile/?mobiret=/subscribe/purchaseconfirm.aspx&MobileToken=%s",
                        user.mAuthToken));
            // Logs the same address with the token replaced by a placeholder.
            MatchLog.d(logTag, url.getProtocol()
                  + "://"
                  + url.getHost()
                  + String.format(
                        "/subscribe/offers/replyforfreeratecardmobile/?mobiret=/subscribe/purchaseconfirm.aspx&MobileToken=%s",
                        "<hidden>"));
            webView.setWebChromeClient(new PurchaseChromeClient(RFFPurchase.this));

         }
         catch (MalformedURLException e)
         {
            // On a malformed link nothing is loaded, no chrome client is set, and the screen stays
            // open.
            MatchLog.e(logTag, "could not parse url");
            e.printStackTrace();
         }

      }
      else
      {
         // With no user or no free-trial link, a MatchError with code -3 and the sign-out message
         // is shown, and PurchaseErrorCallback closes the screen when it is dismissed.
         String defaultMessage = getString(R.string.txt_error_on_sign_out);
         MatchError error = new MatchError(-3, defaultMessage, defaultMessage);
         ErrorHandler.handleError(this, error, new PurchaseErrorCallback(RFFPurchase.this));
      }

   }

   private void initWebView()
   {
      webView = (MatchWebView) findViewById(R.id.match_web_view);
      webView.setWebViewClient(new PurchaseWebViewClient(this));
      // JavaScript is enabled for every page loaded into this view.
      webView.getSettings().setJavaScriptEnabled(true);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // register for intents
      IntentFilter subscriptionRFFFilter = new IntentFilter("com.zentafen.intent.action.GET");
      // Only intents with this action and category reach SubscriptionReceiver.
      subscriptionRFFFilter.addCategory("com.zentafen.intent.category.SUBSCRIPTION_RFFDETAILS");

      registerReceiver(subscriptionReceiver, subscriptionRFFFilter);

   }

   @Override
   protected String getPageName()
   {
      return "RFFPPurchase";
   }

   @Override
   protected void onPause()
   {
      // Unregisters before the superclass pause, pairing with the registration in onResume.
      unregisterReceiver(subscriptionReceiver);
      super.onPause();
   }

   private DialogInterface.OnDismissListener dismissListener = new DismissListener(RFFPurchase.this);

   /**
    * Null until SubscriptionReceiver stores a result; showConfirmation reads it.
    */
   private RFFSubscription subscription = null;
   public AlertDialog.Builder dialogBuilder;

   protected void showConfirmation()
   {
      // Result 150 is set before the dialog appears, so any later finish reports the purchase.
      setResult(150);
      dialogBuilder = new AlertDialog.Builder(this);

      String confirmationNumberText = getString(R.string.confirmation_number) + " ";
      String transactionDateText = getString(R.string.transaction_date) + " ";
      String paidThroughText = getString(R.string.currently_paid_through) + " ";

      String transactionDate = "";
      String paidThroughDate = "";
      try
      {
         // Missing dates show as empty text instead of null.
         transactionDate = subscription.mtransactionDate != null ? subscription.mtransactionDate : "";
         paidThroughDate = subscription.mPaidThroughDate != null ? subscription.mPaidThroughDate : "";
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }

      dialogBuilder.setPositiveButton(getString(R.string.OK), new OkClickListener(this));
      // Amounts always show two decimals; for example, 9.5 becomes 9.50.
      DecimalFormat df = new DecimalFormat("0.00");
      String subscriptionDetails = "You will be charged $" + df.format(subscription.mtotalAmountIncludingTax)
            + ", including tax during the prorated initial term. Thereafter, Reply for Free will be renewed "
            + "automatically with your subscription at $" + df.format(subscription.mrenewalAmountIncludingTax)
            + ", including tax.";
      dialogBuilder.setMessage(subscriptionDetails + "\n\n" + confirmationNumberText + " "
            + subscription.mConfirmationNumber + "\n\n" + transactionDateText + " " + transactionDate + "\n\n"
            + paidThroughText + " " + paidThroughDate);

      AlertDialog dialog = dialogBuilder.create();
      // Cannot be cancelled, so only the OK button closes it, and that button also finishes the
      // activity.
      dialog.setCancelable(false);
      dialog.show();

      // Records a SubConfirmationPV analytics event each time a confirmation is shown.
      AnalyticsService.sendAnalytics(this, new AnalyticsData("SubConfirmationPV"));
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Keys other than back go to the web view while it is visible. Back is always left to the
      // default handling, which ends in onBackPressed.
      return keyCode != KeyEvent.KEYCODE_BACK && webView.getVisibility() == View.VISIBLE
            ? webView.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
   }

   /**
    * Shows the progress while the purchase page loads.
    */
   static class PurchaseChromeClient extends WebChromeClient
   {
      private final RFFPurchase activity;

      PurchaseChromeClient(RFFPurchase activity)
      {
         this.activity = activity;
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress)
      {
         // Any progress below 100 keeps the indicator showing; it hides only at 100, through the
         // activity's inherited showProgress and hideProgress.
         if (newProgress < 100)
         {
            activity.showProgress();
         }
         else
         {
            activity.hideProgress();
         }
      }
   }

   /**
    * Without a signed-in user there is no purchase page, so the screen closes once the error is
    * read.
    */
   static class PurchaseErrorCallback implements DialogInterface.OnDismissListener
   {
      private final RFFPurchase activity;

      PurchaseErrorCallback(RFFPurchase activity)
      {
         this.activity = activity;
      }

      @Override
      public void onDismiss(DialogInterface dialog)
      {
         activity.finish();
      }
   }

   /**
    * The purchase details could not be read: the screen closes, reporting a purchase only when
    * the page had completed one, as back does.
    */
   class ReceiverErrorCallback implements DialogInterface.OnDismissListener
   {
      ReceiverErrorCallback(SubscriptionReceiver receiver)
      {
      }

      @Override
      public void onDismiss(DialogInterface dialog)
      {
         // Mirrors the back handling: result 150 is set only if a trxid page had loaded.
         if (purchaseCompleted)
         {
            setResult(150);
         }
         finish();
      }
   }

   /**
    * Closing the confirmation leaves the screen.
    */
   static class OkClickListener implements DialogInterface.OnClickListener
   {
      private final RFFPurchase activity;

      OkClickListener(RFFPurchase activity)
      {
         this.activity = activity;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // The dialog is dismissed first, and then the activity finishes.
         dialog.dismiss();
         activity.finish();
      }
   }

   /**
    * Leaves the screen when its dialog goes away.
    */
   static class DismissListener implements DialogInterface.OnDismissListener
   {
      private final RFFPurchase activity;

      DismissListener(RFFPurchase activity)
      {
         this.activity = activity;
      }

      @Override
      public void onDismiss(DialogInterface dialog)
      {
         activity.finish();
      }
   }
}
