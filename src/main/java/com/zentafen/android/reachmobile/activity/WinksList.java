/*
 * Shows the winks the user received as a paged list loaded through the MatchList base from the
 * wink content URI, with the count in the title. Deleting a wink and answering "no thanks" are
 * both sent to services asynchronously. Their answers come back through two receivers that exist
 * only between onResume and onPause. A delete answer re-reads the count, and a no-thanks answer
 * reloads the list. A no-thanks first checks the stored wink and then either reports that it was
 * already sent or asks for confirmation with wording chosen by gender.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.NoThanksService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

public class WinksList extends MatchList<WinkProfile> {

    /**
     * Also the key under which RefreshTimer decides whether onResume may refresh.
     */
    protected static String logTag = WinksList.class.getSimpleName();

    /**
     * Total size of the result set, read from the first row in onDataChanged.
     */
    int numberOfResults = 0;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WinksList.class);
        // Started for a result with request code 5, so the caller's onActivityResult gets what
        // this screen returns.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.winks_list);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_winks));
        drawerHandleId = R.id.launcher_winks;
        // With page "Winks" this sends "WinksPV".
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));
    }

    @Override
    public void onResume() {
        drawerList.setItemChecked(Constants.NAVIGATION.Winks.ordinal(), true);
        super.onResume();
        // The list is reloaded only when RefreshTimer allows it for this key; otherwise the rows
        // on screen are kept.
        if (RefreshTimer.canRefresh(logTag)) {
            MatchLog.Info(logTag, "Refresh allowed.");
            refresh();

        } else {
            MatchLog.Info(logTag, "Don't Refresh.");
        }
        // Each receiver has its own filter, and onPause unregisters both.
        registerReceiver(deleteReceiver, getDeleteFilter());
        registerReceiver(noThanksReceiver, getNoThanksFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(deleteReceiver);
        unregisterReceiver(noThanksReceiver);

        // Only when the screen is paused and not finishing does it record this screen's launch
        // action with LoginActivity.
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_WINKS");
        }
    }


    private IntentFilter getDeleteFilter() {
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.DELETE");
        intentFilter.addCategory("com.zentafen.intent.category.WINK");
        return intentFilter;
    }

    private IntentFilter getNoThanksFilter() {
        // No-thanks answers come as PUT in their own category, apart from the wink GET and DELETE.
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.PUT");
        intentFilter.addCategory("com.zentafen.intent.category.NO_THANKS");
        return intentFilter;
    }

    public BroadcastReceiver deleteReceiver = new WinksDeleteReceiver(this);

    public BroadcastReceiver noThanksReceiver = new WinksNoThanksReceiver(this);


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The row's tag holds its IdHandle; any exception here is logged and the menu
                // opens with no title.
                IdHandle idHandle = (IdHandle) info.targetView.getTag();
                MiniProfileBase profile = WinkProvider.getProfileById(
                        this,
                        idHandle.mId
                );
                if (profile != null && profile.mHandle != null) {
                    menu.setHeaderTitle(profile.mHandle + "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MatchLog.e(logTag, "MatchList: ex: " + ex.getMessage());
        }
    }


    // ----- Events ----------------------------------------------------------------------------------------

    @Override
    public void onProfileDelete(View v) {
        // Stays 0 when the view has no tag, and then no delete is sent.
        long memberId = 0;
        if (null != v.getTag()) {
            IdHandle idHandle = (IdHandle) v.getTag();
            memberId = idHandle.mId;
        }
        if (memberId > 0) {
            // With page "Winks" this sends "DeleteWinks".
            AnalyticsService.sendAnalytics(WinksList.this, new AnalyticsData("Delete" + getAnalyticsPage()));
            showLoadingIndicator();
            // Runs asynchronously; the answer reaches deleteReceiver, which updates the list.
            WinkService.deleteWink(this, memberId, 0);
        }
    }

    @Override
    public void onProfileNoThanks(View v) {
        Long winkMemberId = ((IdHandle) v.getTag()).mId;
        // Ids of 0 or less do nothing.
        if (winkMemberId > 0) {

            // Reads the stored wink so that a wink already marked not interested only gets the
            // already-sent dialog.
            WinkProfile winkProfile = WinkProvider.getWinkProfileByIdFromDb(this, winkMemberId);
            MatchLog.Verbose(logTag, "WinkProfile.NotInterested => " + winkProfile.mNotInterested);
            if (winkProfile.mNotInterested) {
                showAlreadySentDialog();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Only exact "Male" or "Female" pick a gendered text; any other value, null
                // included, gets the neutral one.
                if (TextUtils.equals(winkProfile.mGender, "Male")) {
                    builder.setMessage(getString(R.string.txt_winks_no_thanks_his, winkProfile.mHandle));
                } else if (TextUtils.equals(winkProfile.mGender, "Female")) {
                    builder.setMessage(getString(R.string.txt_winks_no_thanks_her, winkProfile.mHandle));
                } else {
                    builder.setMessage(getString(R.string.txt_winks_no_thanks_his_her, winkProfile.mHandle));
                }
                // The confirm listener keeps this wink, so the answer goes to the row that opened
                // the dialog.
                builder.setPositiveButton(getString(android.R.string.ok),
                        new NoThanksConfirmListener(WinksList.this, winkProfile));
                builder.setNegativeButton(getString(R.string.cancel),
                        new NoThanksCancelListener(this));
                // Back or an outside tap only closes the dialog, and nothing is sent.
                builder.setOnCancelListener(new NoThanksDismissListener(this));
                builder.show();
            }
        }
    }

    private void sendNoThanks(final WinkProfile winkProfile) {
        // Sends with the wink's mUserId, not the id from the row tag.
        NoThanksService.sendNoThanksToWink(this, winkProfile.mUserId);
    }

    private void showAlreadySentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.txt_winks_no_thanks_already_sent_message));
        builder.setPositiveButton(getString(android.R.string.ok), new AlreadySentOkListener(WinksList.this));
        builder.create().show();
    }

    public void onNoDataButtonClick(View view) {
        openSearch();
    }

    // ----- Events ----------------------------------------------------------------------------------------


    @Override
    protected Class<WinkProfile> getProfileClass() {
        return WinkProfile.class;
    }

    @Override
    protected int getButtonResId() {
        return R.id.launcher_winks;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Every row carries the full count, so the first row is enough; for example
        // mNumberOfResults 12 puts 12 in the title.
        if (listAdapter.getCursor() != null && listAdapter.getCursor().getCount() > 0) {
            // Need at least one record to get full resultset count
            if (listAdapter.getCursor().moveToFirst()) {
                WinkProfile winkProfile = WinkProvider.getWinkProfile(listAdapter.getCursor());
                numberOfResults = winkProfile.mNumberOfResults;
                setTitle(getString(R.string.title_winks_count, numberOfResults));
            }
        }
    }

    @Override
    protected void setLoading(final boolean cacheBust) {
        // Rebuilt on each call from the bare URI; page 3 without cacheBust gives
        // "?Page=3&Flags=0".
        contentUri = WinkProvider.CONTENT_URI;
        contentUri = contentUri.buildUpon()
                .appendQueryParameter("Page", "" + pagesLoaded)
                .appendQueryParameter("Flags", "" + (cacheBust ? 8 : 0))
                .build();
    }

    @Override
    protected Uri getContentUri() {
        // The bare URI, without the Page and Flags parameters that setLoading adds.
        return WinkProvider.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return WinkProvider.WINK_CONTENT_PROJECTION;
    }

    @Override
    protected IntentFilter getReceiverFilter() {
        // GET answers in the wink category; delete answers use getDeleteFilter instead.
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
        intentFilter.addCategory("com.zentafen.intent.category.WINK");
        return intentFilter;
    }

    @Override
    protected boolean showNoThanksOption() {
        return true;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }


    @Override
    protected void onListUpdated() {
        // With page "Winks" this sends "WinksNoDataPV".
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(getAnalyticsPage() + "NoDataPV"));
    }

    @Override
    protected String getAnalyticsPage() {
        return "Winks";
    }

    @Override
    protected String getSessionPageName() {
        return "WinksList";
    }


    /**
     * The delete of a wink came back: an error goes to the error handling, otherwise the list and
     * its count are updated.
     */
    static class WinksDeleteReceiver extends BroadcastReceiver {
        private final WinksList activity;

        WinksDeleteReceiver(WinksList activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The error extra is checked first, so an error never leads to a data update.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                activity.onError(error);
            } else {
                activity.onDataChanged();
            }
        }
    }

    /**
     * The no thanks came back: an error goes to the error handling, otherwise the list is loaded
     * again from the server, which now marks the wink as answered.
     */
    static class WinksNoThanksReceiver extends BroadcastReceiver {
        private final WinksList activity;

        WinksNoThanksReceiver(WinksList activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                activity.onError(error);
            } else {
                // Hides the indicator that the confirm listener showed, then reloads the list so
                // the row shows the new state.
                activity.hideLoadingIndicator();
                activity.refresh();
            }
        }
    }

    /**
     * Confirms the no thanks for the wink the dialog was opened for.
     */
    static class NoThanksConfirmListener implements DialogInterface.OnClickListener {
        private final WinksList activity;
        private final WinkProfile winkProfile;

        NoThanksConfirmListener(WinksList activity, WinkProfile winkProfile) {
            this.activity = activity;
            this.winkProfile = winkProfile;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The indicator stays up until WinksNoThanksReceiver gets the answer.
            dialog.dismiss();
            activity.showLoadingIndicator();
            activity.sendNoThanks(winkProfile);
        }
    }

    static class NoThanksCancelListener implements DialogInterface.OnClickListener {
        NoThanksCancelListener(WinksList activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel, unlike dismiss, also runs the dialog's cancel listener, which then closes
            // it.
            dialog.cancel();
        }
    }

    static class NoThanksDismissListener implements DialogInterface.OnCancelListener {
        NoThanksDismissListener(WinksList activity) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Reached from the back key, an outside tap or the cancel button.
            dialog.dismiss();
        }
    }

    /**
     * Only closes the already-sent dialog; the activity argument is not kept.
     */
    static class AlreadySentOkListener implements DialogInterface.OnClickListener {
        AlreadySentOkListener(WinksList activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
