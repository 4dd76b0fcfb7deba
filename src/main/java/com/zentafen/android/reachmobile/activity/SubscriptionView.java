/*
 * Shows a subscription wall and, on a flipper page behind it, a web view that loads the subscribe
 * page for the signed-in user. The static launchers pack the message type, counts, promo id and
 * analytics names into the starting intent, and onCreate reads them, builds the web view and
 * starts loading. In the background ActivityLoadTask reads the activity counts, and then
 * updateContent fills the wall's title and message. Both broadcast receivers are registered in
 * onResume and removed in onPause. When a loaded page matches the user's confirmation page, the
 * subscription is fetched and a confirmation dialog is shown; dismissing it marks the user
 * subscribed, sets result 120 and finishes.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zentafen.android.matchcore.Database;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.ActivityDto;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Subscription;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ActivityProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.ActivityService;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SubscriptionService;
import com.zentafen.android.matchcore.sync.UserService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.NetworkUtil;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.MatchWebView;
import com.zentafen.android.reachmobile.utility.MatchWebViewClient;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionView extends MatchActivity implements View.OnClickListener {
    static final String TAG = SubscriptionView.class.getSimpleName();
    /**
     * Subscribe page templates keyed by site code; the %s is replaced with the user's auth token.
     * Site codes not in this map fall back to the user's free trial link.
     */
    private static final SparseArray<String> subscribeUrls = new SparseArray<String>();
    /**
     * Title strings indexed by the resolved message type (0 to 22); getSubMessage formats them
     * with a count when the type came in above 99.
     */
    private static final int[] subMessageIds;
    /**
     * Body strings with the same index layout as subMessageIds, so one resolved type picks a
     * matching title and body.
     */
    private static final int[] generalMessageIds;
    /**
     * Finds the first run of digits in a title so updateContent can colour it.
     */
    static final Pattern digitPattern;

    static {
        // Each template already has a query string, so a promo id is appended with "&promoid="
        // rather than "?".
        subscribeUrls.put(3, "https://jp.dating.example/subscribe/subscribe.aspx?lid=2&wt.ac=header&MobileToken=%s");
        subscribeUrls.put(2, "https://intl2.dating.example/subscribe/subscribe.aspx?lid=2&wt.ac=header&MobileToken=%s");
        subscribeUrls.put(4, "https://ca.dating.example/subscribe/subscribe.aspx?lid=2&wt.ac=header&MobileToken=%s");
        subscribeUrls.put(5, "https://intl5.dating.example/subscribe/subscribe.aspx?lid=2&wt.ac=header&MobileToken=%s");
        subscribeUrls.put(6, "https://intl6.dating.example/subscribe/subscribe.aspx?lid=2&wt.ac=header&MobileToken=%s");

        subMessageIds = new int[]{
            R.string.msg_txt_sub_email_0, //0
            R.string.msg_txt_sub_email_n, //1
            R.string.msg_txt_sub_email_draft, //2
            R.string.msg_txt_sub_email_sent, //3
            R.string.msg_txt_sub_email_trash, //4
            R.string.msg_txt_sub_email_backout_0, //5
            R.string.msg_txt_sub_email_backout_n, //6
            R.string.msg_txt_sub_email_compose, //7
            R.string.msg_txt_sub_wvm_0, //8
            R.string.msg_txt_sub_wvm_n, //9
            R.string.msg_txt_sub_wfm_0, //10
            R.string.msg_txt_sub_wfm_n, //11
            R.string.msg_txt_sub_daily_0, //12
            R.string.msg_txt_sub_daily_n, //13
            R.string.msg_txt_sub_daily_backout, //14
            R.string.msg_txt_sub_remove_from_search, //15
            R.string.msg_txt_sub_connections, //16
            R.string.msg_txt_sub_filtered, //17
            R.string.msg_txt_sub_photo_like_v2, //18
            R.string.msg_txt_sub_photo_like_n_v2, //19
            R.string.msg_txt_sub_filtered_n, //20
            R.string.msg_txt_sub_photo_like_gallery, //21
            R.string.msg_txt_sub_photo_like_gallery_n, //22
        };
        generalMessageIds = new int[]{
            R.string.msg_txt_general_email_0, //0
            R.string.msg_txt_general_email_n, //1
            R.string.msg_txt_general_email_draft, //2
            R.string.msg_txt_general_email_sent, //3
            R.string.msg_txt_general_email_trash, //4
            R.string.msg_txt_genaral_email_backout_0, //5
            R.string.msg_txt_general_email_backout_n, //6
            R.string.msg_txt_general_email_compose, //7
            R.string.msg_txt_general_wvm_0, //8
            R.string.msg_txt_general_wvm_n, //9
            R.string.msg_txt_general_wfm_0, //10
            R.string.msg_txt_general_wfm_n, //11
            R.string.msg_txt_general_daily_0, //12
            R.string.msg_txt_general_daily_0, //13
            R.string.msg_txt_general_daily_backout, //14
            R.string.msg_txt_general_remove_from_search, //15
            R.string.msg_txt_general_connections, //16
            R.string.msg_txt_general_filtered, //17
            R.string.msg_txt_general_photo_like_v2, //18
            R.string.msg_txt_general_photo_like_n_v2, //19
            R.string.msg_txt_general_filtered_n, //20
            R.string.msg_txt_general_photo_like_gallery, //21
            R.string.msg_txt_general_photo_like_gallery_n, //22
            };
        digitPattern = Pattern.compile("[0-9]+");
    }

    /**
     * Rebuilt on each call to showConfirmationDialog.
     */
    public AlertDialog.Builder dialogBuilder;
    private Genetics genetics;
    /**
     * Set once a loaded page matches the confirmation page; after that the web view's back key
     * completes the subscription instead of navigating.
     */
    private boolean confirmationReached;
    private ViewFlipper flipper;
    private WebView webView;
    private BroadcastReceiver subscriptionReceiver;
    private TextView titleText;
    private TextView messageText;
    private Button subscribeButton;
    /**
     * Filled by SubscriptionResultReceiver just before the confirmation dialog reads its dates and
     * numbers.
     */
    private Subscription subscription = null;
    /**
     * Read from the "com.zentafen.content.type" extra in updateContent (default 7) and used as the
     * key for the site-1 title copy.
     */
    private int contentType;
    /**
     * Starts at 100 and is replaced by the intent's message type in updateContent when that extra
     * is present.
     */
    private int messageType = 100;
    /**
     * True whenever the skip extra is present, whatever its value; the web view's back key then
     * finishes the screen instead of flipping back to the wall.
     */
    private boolean skipSubView = false;
    private boolean fromWfm = false;
    /**
     * Taken from the intent (default -1) and handed back in the result of onSubscriptionComplete.
     */
    private long subWallElementId;
    /**
     * Opened by ActivityLoadTask off the UI thread, and closed in onDestroy or in onPostExecute if
     * the screen was already destroyed.
     */
    Database database;
    /**
     * Activity counts read by getMessageCount; while null, every count is 0.
     */
    ActivityDto activity;
    private BroadcastReceiver activityReceiver;
    private String promoId = "";
    /**
     * Set in onDestroy so a late ActivityLoadTask result closes the database instead of touching
     * the views.
     */
    private boolean destroyed = false;

    /**
     * Created along with the activity, so every confirmation dialog, however it is dismissed, ends
     * in onSubscriptionComplete.
     */
    private DialogInterface.OnDismissListener dismissListener = new ConfirmationDismissListener(this);

    //pass on a message type to provide the subscription message or external intent to be executed.
    public static void launchForResult(Activity activity, Intent fromPendingIntent, int messageType, String pvPageName, String eventName, int requestCode) {
        // The pending intent's TIC count and fromWFM flag are copied onto the wall intent, where
        // getMessageCount and onCreate read them.
        int tic = fromPendingIntent.getIntExtra("TIC", 0);
        boolean fromWfm = fromPendingIntent.getBooleanExtra("fromWFM", false);

        Intent intent;
        // Users for whom isMobileSubscriber is false get the wall, with the pending intent kept
        // under EXTRA_INTENT; otherwise the pending intent is started directly with the same
        // request code.
        if (!isMobileSubscriber(activity)) {
            intent = new Intent(activity, SubscriptionView.class)
                     .putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", messageType)
                     .putExtra("TIC", tic)
                     .putExtra("fromWFM", fromWfm)
                     .putExtra(Intent.EXTRA_INTENT, fromPendingIntent)
                     .putExtra("com.zentafen.intent.extra.ANALYTICS_EVENT_NAME",
                               TextUtils.isEmpty(eventName) ? "emptyEventName" : eventName)
                     .putExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME",
                               TextUtils.isEmpty(pvPageName) ? "emptyPageName" : pvPageName)
                     .setAction(Intent.ACTION_VIEW);
        } else {
            intent = fromPendingIntent;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithPromo(Context context, String promoId, int messageType) {
        Intent intent = createPromoIntent(context, promoId, messageType);
        context.startActivity(intent);
    }

    public static void startWithMessageType(Context context, int messageType) {
        Intent intent = createMessageTypeIntent(context, messageType);
        context.startActivity(intent);
    }

    /**
     * The skip extra's value is ignored; onCreate only checks that it is present. This variant
     * always uses request code 0.
     */
    public static void startWithRateCard(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, SubscriptionView.class)
                        .putExtra("com.zentafen.intent.extra.EXTRA_SHOW_RATE_CARD", true)
                        .setAction(Intent.ACTION_VIEW)
                        .putExtra("com.zentafen.intent.extra.EXTRA_SKIP_SUB_VIEW", 86);
        callerActivity.startActivityForResult(intent, 0);
    }

    /**
     * Same intent as startWithRateCard, but started with request code 122 so the caller can tell
     * the result apart.
     */
    public static void startWithRateCardForResult(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, SubscriptionView.class)
                        .putExtra("com.zentafen.intent.extra.EXTRA_SHOW_RATE_CARD", true)
                        .setAction(Intent.ACTION_VIEW)
                        .putExtra("com.zentafen.intent.extra.EXTRA_SKIP_SUB_VIEW", 86);
        callerActivity.startActivityForResult(intent, 122);
    }

    /**
     * Builds the intent without starting it. The promo id is read in onCreate and appended to the
     * subscribe URL.
     */
    public static Intent createPromoIntent(Context context, String promoId, int messageType) {
        return new Intent(context, SubscriptionView.class)
                .putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", messageType)
                .putExtra("com.zentafen.promo.id", promoId)
            .putExtra("com.zentafen.intent.extra.EXTRA_SHOW_RATE_CARD", true)
            .setAction(Intent.ACTION_VIEW);
    }

    /**
     * Like createPromoIntent but without a promo id, so the subscribe URL gets no promoid
     * parameter.
     */
    public static Intent createMessageTypeIntent(Context context, int messageType) {
        return new Intent(context, SubscriptionView.class)
                .putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", messageType)
                .putExtra("com.zentafen.intent.extra.EXTRA_SHOW_RATE_CARD", true)
                .setAction(Intent.ACTION_VIEW);
    }

    /**
     * Gives false when no user is stored, so callers without a user are sent to the wall.
     */
    private static boolean isMobileSubscriber(Context context) {
        boolean isMobileSubscriber = false;
        User user = (User)UserProvider.getUser(context);
        if (user != null) {
            isMobileSubscriber = ((User)user).isMobileSubscriber();
        }
        return isMobileSubscriber;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before the superclass runs, and the toolbar is only installed when the
        // superclass left no action bar.
        setContentView(R.layout.subscription);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() == null) {
            setSupportActionBar((Toolbar)findViewById(R.id.match_toolbar));
        }
        getSupportActionBar().setHomeButtonEnabled(false);

        Intent passedIntent = getIntent();
        if (passedIntent != null) {
            // Presence alone turns skipping on; the extra's value is not read.
            if (passedIntent.hasExtra("com.zentafen.intent.extra.EXTRA_SKIP_SUB_VIEW")) {
                skipSubView = true;
            }
        }

        if (passedIntent != null && passedIntent.hasExtra("fromWFM")) {
            fromWfm = passedIntent.getBooleanExtra("fromWFM", false);
        }

        if (getIntent().hasExtra("com.zentafen.promo.id")) {
            promoId = getIntent().getStringExtra("com.zentafen.promo.id");
        }

        getSupportActionBar().setHomeButtonEnabled(false);

        genetics = new Genetics(this);

        // The web view is built here and appended to the flipper after the layout's pages;
        // showNextPage and showPreviousPage move between the wall and this view.
        webView = new SubscriptionWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client watches finished pages for the confirmation page, intercepts tel: links and
        // flips back on load errors.
        webView.setWebViewClient(new SubscriptionWebViewClient(this));
        flipper = (ViewFlipper)findViewById(R.id.vflipper);
        flipper.addView(webView);

        titleText = (TextView)findViewById(R.id.textTitle);
        messageText = (TextView)findViewById(R.id.textMessage);
        subscribeButton = (Button)findViewById(R.id.buttonSubscribe);
        // Both receivers are created here but only registered in onResume, so broadcasts before
        // the first resume are not received.
        subscriptionReceiver = new SubscriptionResultReceiver();
        activityReceiver = new ActivityResultReceiver();

        // Asks for a fresh activity refresh; when its broadcast arrives, ActivityResultReceiver
        // reloads the counts and refills the wall.
        ActivityService.getActivityByUserId(getApplicationContext(), 0);

        User user = UserProvider.getUser(this);
        // With no user or no free trial link, no page is loaded and an error with code -3 is
        // shown, whose dismissal finishes the screen.
        if ((user != null) && (user.mFreeTrialLink != null)) {

            // For a site code of 2, for example, the intl2 template is filled with the auth token;
            // an unmapped code loads user.mFreeTrialLink as it stands.
            if (subscribeUrls.indexOfKey(SiteCode.getSiteCode()) != -1) {
                if (!TextUtils.isEmpty(promoId)) {
                    String subUrl = String.format(subscribeUrls.get(SiteCode.getSiteCode()), user.mAuthToken) + "&promoid=" + promoId;
                    webView.loadUrl(subUrl);
                } else {
                    webView.loadUrl(String.format(subscribeUrls.get(SiteCode.getSiteCode()), user.mAuthToken));
                }
            } else {
                if (!TextUtils.isEmpty(promoId)) {
                    String subUrl = user.mFreeTrialLink + "&promoid=" + promoId;
                    webView.loadUrl(subUrl);
                } else {
                    webView.loadUrl(user.mFreeTrialLink);
                }
            }
        } else {
            String errorMessage = getString(R.string.txt_error_on_sign_out);
            ErrorHandler.handleError(
                this,
                new MatchError(-3, errorMessage, errorMessage),
                new TokenErrorCallback(this));
        }
        // Only the stored promo id in Genetics is cleared; the promoId field keeps the value
        // already used in the URL.
        clearPromoId();

        // The task holds this activity until it finishes; its onPostExecute calls updateContent,
        // unless the screen is already finishing or destroyed.
        new ActivityLoadTask(this).execute();

        // The page-view event is sent only when a page name extra exists; launchForResult always
        // sets one.
        if (getIntent().hasExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME")) {
            AnalyticsService
            .sendAnalytics(getApplicationContext(),
                           new AnalyticsData(getIntent().getStringExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME")));
        }
    }

    private void clearPromoId() {
        Genetics.getInstance(this).setPromoId("");
    }

    @Override
    protected void onPause() {
        // Must mirror the registration in onResume: unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(subscriptionReceiver);
        unregisterReceiver(activityReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // The database can also be opened after this point by a slow ActivityLoadTask, which then
        // closes it itself.
        if (database != null) {
            database.closeDatabase();
            database = null;
        }
    }

    /**
     * onResume() overridden to register our subscription BroadcastReceiver, as well as to check network access.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both filters use the same action and are told apart only by their category, so each
        // receiver gets just its own broadcast.
        IntentFilter subscriptionFilter =
            new IntentFilter("com.zentafen.intent.action.GET");
        subscriptionFilter.addCategory("com.zentafen.intent.category.SUBSCRIPTION");
        registerReceiver(subscriptionReceiver, subscriptionFilter);

        IntentFilter activityFilter =
            new IntentFilter("com.zentafen.intent.action.GET");
        activityFilter.addCategory("com.zentafen.intent.category.USER_ACTIVITY");
        registerReceiver(activityReceiver, activityFilter);

        // Offline on resume moves the flipper back one page, so a shown web view gives way to the
        // wall; on the first page nothing moves.
        if (!NetworkUtil.isOnline(this)) {
            NetworkUtil.showConnectionError(this);
            showPreviousPage();
        }
    }

    @Override
    protected String getPageName() {
        // When an intent exists, the page-name extra is returned even if it was never set, in
        // which case getStringExtra gives null.
        if (getIntent() != null) {
            return getIntent().getStringExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME");
        }
        return "SubscriptionView";
    }

    /**
     * Resolves a message type to a body string. Types above 99 are shifted down: by 99 when there
     * is a count and the type is neither 120 nor 113, otherwise by 100. For example, type 108 with
     * 3 viewers gives index 9 (wvm_n), while 0 viewers gives index 8 (wvm_0).
     */
    String getGeneralMessage(int type) {
        int messageType = type;

        if (messageType > 99) {
            int count = getMessageCount(messageType);
            // TODO: use a switch with explicitly defined messages. This logic is a mess.
            if ((count > 0) && (messageType != 120)
                            && (messageType != 113)) {
                messageType = messageType - 99;
            } else {
                messageType = messageType - 100;
            }
        }
        // Types of 99 or less are used directly as indexes; below zero, an
        // InvalidParameterException is thrown.
        if ((messageType < 0) || messageType > generalMessageIds.length) {
            throw new InvalidParameterException("Invalid Message Type value: " + messageType + ". Must be between 0 and "
            + generalMessageIds.length);
        }
        return getString(generalMessageIds[messageType]);
    }

    /**
     * Resolves a title with the same shift as getGeneralMessage; types above 99 are then formatted
     * with their count. Type 120 always maps to index 20 and 113 to index 13, whatever the count.
     */
    String getSubMessage(int type) {
        int messageType = type;
        // Stays -1 only for types of 99 or less, which picks the unformatted getString branch
        // below.
        int count = -1;

        if (messageType > 99) {
            count = getMessageCount(messageType);
            // TODO: use a switch with explicitly defined messages. This logic is a mess.
            if ((count > 0) && (messageType != 120)
                    && (messageType != 113)) {
                messageType = messageType - 99;
            } else {
                messageType = messageType - 100;
            }
        }
        if ((messageType < 0) || messageType > subMessageIds.length) {
            throw new InvalidParameterException("Invalid Message Type value: " + messageType + ". Must be between 0 and "
            + subMessageIds.length);
        }

        String message;
        if (count == -1) {
            message = getString(subMessageIds[messageType]);
        } else {
            MatchLog.v(TAG, "subwall : doing sub...");
            message = formatSubMessage(subMessageIds[messageType], count);
        }

        return message;
    }

    /**
     * Fills a title's two format arguments with the count and a plural marker. For example, count
     * 3 gives marker "s"; count 1 gives ""; count 0 gives "" except for msg_txt_sub_filtered_n,
     * where it gives "s".
     */
    private String formatSubMessage(int messageResId, int count) {
        String suffix = "";
        String isAre = "";
        if ((count == 1) || (count == 0 && messageResId != R.string.msg_txt_sub_filtered_n)) {
            suffix = "";
            isAre = "";
        } else {
            suffix = "s";
            isAre = "s";
        }

        // The daily title swaps the marker for a whole phrase: person_is when singular, people_are
        // otherwise.
        if (messageResId == R.string.msg_txt_sub_daily_n) {
            isAre = ((suffix.length() == 0)) ? getString(R.string.person_is) : getString(R.string.people_are);
        }

        getResources().getString(messageResId);
        String message = String.format(getResources().getString(messageResId), count, isAre);
        MatchLog.v(TAG, "subwall : sub : " + message);
        return message;
    }

    /**
     * Gives 0 while the activity counts are not loaded or the type is unknown. Types 113, 118 and
     * 121 take the TIC count copied by launchForResult, but only when the intent carries
     * EXTRA_INTENT.
     */
    private int getMessageCount(int messageType) {
        int count = 0;

        Intent intent = getIntent();
        if (activity != null) {
            switch (messageType) {
                case 100:
                case 105:
                    count = activity.mEmailReceived;
                    break;
                case 108:
                    count = activity.mWhoViewedMe;
                    break;
                case 110:
                    count = activity.mWhoFavoredMe;
                    break;
                case 112:
                    count = activity.mNewDaily5Interests;
                    break;
                case 113:
                    if (intent.hasExtra(Intent.EXTRA_INTENT)) {
                        count = intent.getIntExtra("TIC", 0);
                    }
                    break;
                case 118:
                case 121:
                    if (intent.hasExtra(Intent.EXTRA_INTENT)) {
                        count = intent.getIntExtra("TIC", 0);
                    }
                    break;
                case 120:
                    count = activity.mUnreadFilteredEmails;
                    break;
                default:
                    MatchLog.e(TAG, "Unknown MessageType Received! : " + messageType);
            }
        }
        return count;
    }

    /**
     * Only dialog id 1 is built, as a non-cancelable loading spinner; other ids give null, so no
     * dialog is created for them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;

        switch (id) {
            case 1:
                dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.LOADING));
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public void onHeaderClick(View headerView) {
        // intentionally empty for the SubscriptionView
    }

    /**
     * Offline, the user sees the connection error and stays on the wall; online, the analytics
     * event goes first and then the web view is shown.
     */
    final void handleSubscribeClick() {
        if (NetworkUtil.isOnline(this)) {
            if (getIntent().hasExtra("com.zentafen.intent.extra.ANALYTICS_EVENT_NAME")) {
                AnalyticsService.sendAnalytics(getApplicationContext(),
                                               new AnalyticsData(getIntent().getStringExtra("com.zentafen.intent.extra.ANALYTICS_EVENT_NAME")));
            }
            showNextPage();
        } else {
            NetworkUtil.showConnectionError(this);
        }
    }

    /**
     * The guard keeps the flipper from wrapping from its first page around to the last.
     */
    private void showPreviousPage() {
        if (flipper.getDisplayedChild() > 0) {
            flipper.showPrevious();
        }
    }

    private void showNextPage() {
        flipper.showNext();
    }

    /**
     * Called from ActivityLoadTask and from ActivityResultReceiver, so it may run more than once
     * and each run rewrites the texts.
     */
    final void updateContent() {
        contentType = getIntent().getIntExtra("com.zentafen.content.type", 7);
        subWallElementId = getIntent().getLongExtra("com.zentafen.sub.wall.element.id", -1);

        refreshHeader();

        // A message type in the intent picks the title and body from the string tables; without
        // one, the title and message extras or the database copy are used.
        if (getIntent().hasExtra("com.zentafen.intent.extra.MESSAGE_TYPE")) {
            messageType = getIntent().getIntExtra("com.zentafen.intent.extra.MESSAGE_TYPE", 100);
            MatchLog.v(TAG, "subwall : got message type: " + messageType);
            String messageTitle = getSubMessage(messageType);
            String messageText = getGeneralMessage(messageType);

            // Highlight the first number in the title
            String htmlTitleString = null;
            // For a title such as "You have 12 new matches", the first digit run, 12, is wrapped
            // in an orange FONT tag and the title is set as HTML.
            Matcher matcher = digitPattern.matcher(messageTitle);
            if (matcher.find()) {
                htmlTitleString = messageTitle.substring(0, matcher.start()) + "<FONT COLOR=\"#FF8000\">" + matcher.group() + "</FONT>" + messageTitle.substring(matcher.end());
            }
            if (htmlTitleString != null) {
                titleText.setText(Html.fromHtml(htmlTitleString));
            } else {
                titleText.setText(messageTitle);
            }
            this.messageText.setText(messageText);
        } else if (database != null) {
            //if original message type not set.. use parameters

            String title = getIntent().getStringExtra("com.zentafen.intent.extra.TITLE");

            // A title extra is shown as HTML on any site; without it, only site code 1 falls back
            // to database copy keyed by contentType.
            if (getIntent().hasExtra("com.zentafen.intent.extra.TITLE")) {
                titleText.setText(Html.fromHtml(title));
            } else if (SiteCode.getSiteCode() == 1) {
                titleText.setText(database.getContentCopy(contentType));
            }

            // The body is set only for site code 1, as the message extra or else database copy 1;
            // other sites keep the layout's text.
            if (SiteCode.getSiteCode() == 1) {
                messageText.setText(getIntent().hasExtra("com.zentafen.intent.extra.MESSAGE")
                                    ? Html.fromHtml(getIntent().getStringExtra("com.zentafen.intent.extra.MESSAGE")) :
                                    database.getContentCopy(1));
            }
        } else {
            // Reached when no message type was passed and the database could not be opened; code
            // -4 is shown and dismissing it finishes the screen.
            String errorMessage = getString(R.string.txt_error_on_sign_out);

            ErrorHandler.handleError(
                this,
                new MatchError(-4, errorMessage, errorMessage),
                new ContentErrorCallback(this));
        }

        setTitle(getString(R.string.subscribe_today_header_title));
        subscribeButton.setOnClickListener(this);
    }

    /**
     * Only the back key gets special handling in the web view's override; other keys there fall
     * through to the normal web view handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // key events go to the web view while it is shown
        return webView.getVisibility() == View.VISIBLE ? webView.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    /**
     * The web view handles the back key itself, because it receives key events while it is shown.
     */
    class SubscriptionWebView extends MatchWebView {
        public SubscriptionWebView(Context context) {
            super(context);
        }

        /**
         * Custom handling of hardware back button click.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean code = false;

            // Every back press is consumed here (true is returned), so the activity's own back
            // handling never runs while the web view is shown.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Past the confirmation page, back completes the subscription without waiting for
                // the confirmation dialog.
                if (confirmationReached) {
                    onSubscriptionComplete();
                    code = true;
                } else {
                    ((MatchApplication) getApplicationContext()).trackEvent("RegBackedOutOfSubFlow");
                    // Page history is used only while online; offline, back leaves the web view
                    // even when history exists.
                    if (canGoBack() && NetworkUtil.isOnline(SubscriptionView.this)) {
                        goBack();
                    } else {
                        if (skipSubView) {
                            // After finish, a runnable posted for 4000 ms finishes again if the
                            // screen is not yet finishing.
                            finish();
                            //add delay
                            new Handler().postDelayed(new FinishDelayedRunnable(this), 4000);
                            return true;
                        } else {
                            // Without skipping, back returns to the wall, with a connection error
                            // first when offline.
                            if (!NetworkUtil.isOnline(SubscriptionView.this)) {
                                NetworkUtil.showConnectionError(SubscriptionView.this);
                            }
                            SubscriptionView.this.refreshHeader();
                            showPreviousPage();
                        }
                    }
                    code = true;
                }
            } else {
                code = super.onKeyDown(keyCode, event);
            }
            return code;
        }
    }

    /**
     * Refills the wall from the stored activity whenever the user-activity broadcast arrives; a
     * null read leaves the old counts and texts.
     */
    private class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //read the value from the database..
            activity = ActivityProvider.getActivity(getApplicationContext());
            MatchLog.v(TAG, "subwall : Ok, we have the ActivityBroker results! " + activity);
            if (activity != null) {
                updateContent();
            }
        }
    }


    /**
     * BroadcastReceiver to handle the subscription lookup result.
     */
    class SubscriptionResultReceiver extends BroadcastReceiver {
        private SubscriptionResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An error extra wins over a result extra; errors are shown with a callback whose
            // dismissal finishes the screen.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError matchError = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(
                    SubscriptionView.this,
                    matchError,
                    new SubscriptionErrorCallback(this));
            } else if (intent.hasExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT")) {
                // The subscription is stored before showConfirmationDialog, which reads its dates
                // and numbers.
                Subscription s = intent.getParcelableExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT");
                subscription = s;
                // Requests a fresh profile for the user at the same time as the confirmation
                // dialog is shown.
                UserService.getProfileByUserId(context, 0);
                showConfirmationDialog();
            }
        }
    }

    private class SubscriptionWebViewClient extends MatchWebViewClient {
        public SubscriptionWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //this shouldn't be null.. (just making sure for the getUser method)
            super.onPageFinished(view, url);
            Context context = SubscriptionView.this.getApplicationContext();

            if (context != null) {
                User user = UserProvider.getUser(context);
                if (user != null) {

                    // The check is a substring match on the user's confirmation page, so any
                    // loaded URL containing it counts and starts a subscription fetch.
                    if (url.contains(user.mSubscriptionConfirmationPage)) {
                        confirmationReached = true;
                        fetchSubscription();
                    }
                } else {
                    MatchLog.Debug(TAG, "User is null.");
                }
            } else {
                MatchLog.Error(TAG, "Context is null.");
            }

        }

        /**
         * Returning true stops the web view from loading tel: links itself; every other URL gives
         * false and loads as usual.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            super.shouldOverrideUrlLoading(view, url);

            //Sending Analytic for Call Us for RateCard
            boolean fromCallRequest = false;
            if (url.startsWith("tel:")) {
                AnalyticsService.sendAnalytics(SubscriptionView.this, new AnalyticsData("RateCard:CallUs"));
                fromCallRequest = true;
            }
            return fromCallRequest;
        }

        /**
         * The result comes back as a broadcast to SubscriptionResultReceiver, which shows the
         * confirmation dialog.
         */
        private void fetchSubscription() {
            SubscriptionService.getSubscription(SubscriptionView.this.getApplicationContext(), 0);
        }

        /**
         * A failed load flips back one page, which returns to the wall when the web view is shown.
         */
        @Override
        public void onReceivedError(
            WebView view,
            int errorCode,
            String description,
            String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //pop the failed load back
            showPreviousPage();
        }
    }

    /**
     * Reached from the confirmation dialog's dismissal or from the back key after the confirmation
     * page. The analytics calls are wrapped so that a failure there cannot stop the profile update
     * and result below.
     */
    final void onSubscriptionComplete() {
        //Sending Analytic for Subscription
        try {
            ((MatchApplication) getApplicationContext()).getAdexAnalyticModule().trackAnalytic("subscription");
            com.AdX.tag.AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "subscription", "", "");
            ((MatchApplication) getApplicationContext()).trackEvent("subscription");
            ((MatchApplication) getApplicationContext()).trackConversion("subscription");
        } catch (Exception e) {
        }

        //update local user profile to reflect subscription
        User user = (User) UserProvider.getUser(this);
        // The stored user is changed and saved at once, and Genetics stores the basic-sub flag
        // too, so later screens read the user as subscribed.
        user.mIsSubscribed = true;
        user.mBasicSub = true;
        user.mIsUserInMobileSubWindow = true;
        UserProvider.save(getApplicationContext(), user);

        //update local storage
        genetics.setBasicSub(true);

        //Prompting user for ReviewNag after successful subscription of user if applaunch count is more than promptReviewNagInterval
        int launchCount = genetics.getAppLaunchCounter();
        // The review prompt appears only when the launch count is strictly greater than the user's
        // interval; for example, with an interval of 5, the sixth launch is the first to prompt.
        if (launchCount > user.mPromptReviewNagInterval) {
            com.zentafen.android.reachmobile.utility.ReviewPrompter.show(this);
        }

        Intent intent = new Intent();
        intent.putExtra("com.zentafen.sub.wall.element.id", subWallElementId);
        // Result code 120 carries the sub-wall element id (default -1), so the caller can tell
        // which item the subscription came from.
        setResult(120, intent);
        // A runnable posted for 2000 ms then finishes again if the screen is not already
        // finishing.
        finish();

        //add delay
        new Handler().postDelayed(new ResultFinishRunnable(this),
                                  2000);
    }

    /**
     * Needs subscription to be set first; both dates use the MM/dd/yyyy pattern, and each label
     * gets two spaces before its value.
     */
    protected void showConfirmationDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        String confirmationNumberString = getString(R.string.confirmation_number) + " ";
        String transactionString = getString(R.string.transaction_date) + " ";
        String paidThroughString = getString(R.string.currently_paid_through) + " ";
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String transactionDateString = dateFormat.format(subscription.mOrderCreateDt);
        String subscriptionDateString = dateFormat.format(subscription.mPaidThroughDate);
        String positiveButtonString = getString(R.string.OK);
        // The OK button has no listener of its own; it just closes the dialog, which fires
        // dismissListener like any other dismissal.
        dialogBuilder.setPositiveButton(positiveButtonString, null);
        dialogBuilder.setMessage(subscription.mRenewalText + "\n\n"
                                 + confirmationNumberString + " "
                                 + subscription.mConfirmationNumber + "\n\n"
                                 + transactionString + " "
                                 + transactionDateString + "\n\n"
                                 + paidThroughString + " "
                                 + subscriptionDateString);

        AlertDialog confirmationDialog = dialogBuilder.create();
        confirmationDialog.setOnDismissListener(dismissListener);
        confirmationDialog.show();
        AnalyticsService.sendAnalytics(this, new AnalyticsData("SubConfirmationPV"));
    }


    @Override
    public void onBackPressed() {
        // Web history is used only while online; after that, a launch from the favorited-me screen
        // returns R.id.launcher_favorited_me as its result code.
        if ((webView != null) && webView.canGoBack() && NetworkUtil.isOnline(this)) {
            webView.goBack();
        } else {
            if (fromWfm) {
                setResult(R.id.launcher_favorited_me);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only the subscribe button is handled; clicks from other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonSubscribe) {
            ((MatchApplication) getApplicationContext()).trackEvent("SubscribeClicked");
            handleSubscribeClick();
        }
    }

    /**
     * Puts the wall's header title back, for example when the web view flips back to the wall.
     */
    private void refreshHeader() {
        setTitle(getString(R.string.subscribe_today_header_title));
    }

    /**
     * Opens the question database for the wall's copy and reads the stored activity counts away
     * from the UI thread, then fills the wall.
     */
    static class ActivityLoadTask extends AsyncTask<Void, Void, ActivityDto> {
        private final SubscriptionView view;

        ActivityLoadTask(SubscriptionView view) {
            this.view = view;
        }

        @Override
        protected ActivityDto doInBackground(Void... params) {
            try {
                // A failure to open the database is logged and leaves database null, which sends
                // updateContent to its error branch unless a message type was passed.
                view.database = Database.getDatabase(view.getApplicationContext(), Database.PROFILE_DB);
            } catch (Exception e) {
                MatchLog.e(TAG, "could not open the profile database: " + e);
            }
            return ActivityProvider.getActivity(view.getApplicationContext());
        }

        @Override
        protected void onPostExecute(ActivityDto result) {
            // The activity was destroyed while the task ran, so the database opened here is closed
            // and no view is touched.
            if (view.destroyed) {
                if (view.database != null) {
                    view.database.closeDatabase();
                    view.database = null;
                }
                return;
            }
            // A null read keeps any counts the receiver already stored, and the wall is still
            // refreshed.
            if (result != null) {
                view.activity = result;
            }
            if (!view.isFinishing()) {
                view.updateContent();
            }
        }
    }

    /**
     * After the confirmation of a subscription the server reported, the member is marked as
     * subscribed and the screen returns.
     */
    static class ConfirmationDismissListener implements DialogInterface.OnDismissListener {
        private final SubscriptionView view;

        ConfirmationDismissListener(SubscriptionView view) {
            this.view = view;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            view.onSubscriptionComplete();
        }
    }

    /**
     * Leaves the screen once its error has been read.
     */
    static class FinishOnDismiss implements DialogInterface.OnDismissListener {
        /**
         * Holds the activity so dismissing an error dialog can finish it; the three error
         * callbacks below differ only in which error they stand for.
         */
        private final SubscriptionView view;

        FinishOnDismiss(SubscriptionView view) {
            this.view = view;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            view.finish();
        }
    }

    /**
     * No wall copy could be read.
     */
    static class ContentErrorCallback extends FinishOnDismiss {
        ContentErrorCallback(SubscriptionView view) {
            super(view);
        }
    }

    /**
     * No signed-in user, so no subscribe page.
     */
    static class TokenErrorCallback extends FinishOnDismiss {
        TokenErrorCallback(SubscriptionView view) {
            super(view);
        }
    }

    /**
     * The server reported no subscription after the confirmation page, so the member stays as the
     * server has it.
     */
    class SubscriptionErrorCallback extends FinishOnDismiss {
        SubscriptionErrorCallback(SubscriptionResultReceiver receiver) {
            super(SubscriptionView.this);
        }
    }

    /**
     * Makes sure the screen is gone once the delay after leaving the web view has passed.
     */
    class FinishDelayedRunnable implements Runnable {
        FinishDelayedRunnable(SubscriptionWebView webView) {
        }

        @Override
        public void run() {
            // The check avoids a second finish when the screen is already finishing.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Makes sure the screen is gone, with its result set, once the delay after the subscription
     * has passed.
     */
    static class ResultFinishRunnable implements Runnable {
        private final SubscriptionView view;

        ResultFinishRunnable(SubscriptionView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Runs 2000 ms after onSubscriptionComplete, which has already set the result and
            // called finish.
            if (!view.isFinishing()) {
                view.finish();
            }
        }
    }
}
