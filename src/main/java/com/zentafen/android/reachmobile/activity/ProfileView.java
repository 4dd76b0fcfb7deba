/*
 * Another member's profile: photo, handle, age and place, status, headline, the text answers and
 * the photo count, read from ProfileProvider after ProfileService has fetched the member from the
 * server. From here the member can be winked at (WinkService), made a favourite or removed from
 * the favourites (FavoriteService), told no thanks to a wink (NoThanksService), emailed (the
 * conversation screen, behind the subscription wall), blocked from or allowed to contact
 * (SearchService, CONTACT category) and reported (ReportConcern); the photo opens the gallery.
 * When the screen was opened from a match list, previous and next page through that list's
 * profiles.
 *
 * Results for the caller: 3 when the member turned the profile off, RESULT_OK when an action
 * changed what the lists show, otherwise 7 with "cursor_position", the list position of the
 * profile shown last.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.matchcore.sync.FavoriteService;
import com.zentafen.android.matchcore.sync.NoThanksService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.SearchService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.message.MessagesHolderList;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery;

import java.util.ArrayList;

public class ProfileView extends MatchActivity {

    /**
     * Chooses the title in onCreate. Any value other than the four handled there leaves the
     * member's handle as the title.
     */
    private static final String EXTRA_PAGE_TYPE = "com.zentafen.intent.extra.PROFILE_PAGE_TYPE";
    /**
     * The browse list is saved under this key as a long[] and rebuilt into an ArrayList on
     * restore.
     */
    private static final String STATE_BROWSE_LIST = "browseList";

    /**
     * The profile ids of the list that opened the next profile screen, handed over by MatchList.
     */
    private static ArrayList<Long> sBrowseList;

    /**
     * The member shown now. It changes when showMember pages to the previous or next profile.
     */
    private long memberId;
    /**
     * Stays null while nothing is stored for the member and no fetch has answered. bindProfile
     * then hides the actions.
     */
    private Profile profile;
    /**
     * Non-null only when the screen was opened from a list that contains the member. Paging and
     * the "cursor_position" result depend on it.
     */
    private ArrayList<Long> browseList;
    /**
     * Set by onActionDone. It makes the back press return RESULT_OK instead of the list position.
     */
    private boolean listChanged = false;
    /**
     * A fresh copy of the profile has come from the server since the member was chosen.
     */
    private boolean profileFetched = false;
    /**
     * Set when the list the screen came from gives the title; otherwise the member's handle is it.
     */
    private boolean hasPageTitle = true;

    /**
     * Holds at most one pending request, for the profile photo. Each load cancels the previous
     * one, and onPause cancels any left.
     */
    private final MatchCursorAdapter.ImageRequests photoRequests = new MatchCursorAdapter.ImageRequests();
    private final BroadcastReceiver profileReceiver = new ProfileReceiver(this);
    private final BroadcastReceiver actionReceiver = new ActionReceiver(this);

    /**
     * The caller gets its requestCode back with the results 3, RESULT_OK or 7.
     */
    public static void start(Activity activity, long memberId, int requestCode, int sourceType, int pageType) {
        Intent intent = new Intent(activity, ProfileView.class);
        intent.putExtra(MatchIntent.EXTRA_USER_ID, memberId);
        intent.putExtra(MatchIntent.EXTRA_PROFILE_VIEW_TYPE, sourceType);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The next profile screen pages through these ids when the profile it opens is among them.
     */
    public static void setBrowseList(ArrayList<Long> profileIds) {
        // A one-shot hand-off: the next onCreate reads it and clears it.
        sBrowseList = profileIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.profile_view);
        super.onCreate(savedInstanceState);

        // A restored screen keeps the member it had paged to, rather than the one named in the
        // launching intent.
        if (savedInstanceState != null) {
            memberId = savedInstanceState.getLong(MatchIntent.EXTRA_USER_ID);
            long[] ids = savedInstanceState.getLongArray(STATE_BROWSE_LIST);
            if (ids != null) {
                browseList = new ArrayList<Long>();
                for (long id : ids) {
                    browseList.add(id);
                }
            }
        } else {
            memberId = getIntent().getLongExtra(MatchIntent.EXTRA_USER_ID, 0);
            // The list is taken only when it contains the member, so a profile opened from
            // elsewhere gets no paging.
            if (sBrowseList != null && sBrowseList.contains(memberId)) {
                browseList = sBrowseList;
            }
        }
        // Cleared in every case, so a profile screen opened later from another place does not pick
        // up a stale list.
        sBrowseList = null;

        switch (getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0)) {
            case MatchIntent.EXTRA_PROFILE_VIEW_YOURE_INTERESTED_MATCH_TITLE:
                setTitle(R.string.title_youre_interested);
                break;
            case MatchIntent.EXTRA_PROFILE_VIEW_THEYRE_INTERESTED_MATCH_TITLE:
                setTitle(R.string.title_theyre_interested);
                break;
            case MatchIntent.EXTRA_PROFILE_VIEW_MAYBE_MATCH_TITLE:
                setTitle(R.string.title_your_maybes);
                break;
            case MatchIntent.EXTRA_PROFILE_VIEW_TODAY_MATCH_TITLE:
                setTitle(R.string.title_matches);
                break;
            default:
                hasPageTitle = false;
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(MatchIntent.EXTRA_USER_ID, memberId);
        if (browseList != null) {
            // Copies the list into a long[] for the Bundle. For example, [11, 42, 57] is saved as
            // {11, 42, 57} and rebuilt in the same order.
            long[] ids = new long[browseList.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = browseList.get(i);
            }
            outState.putLongArray(STATE_BROWSE_LIST, ids);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered before showMember starts the fetch, so its answer
        // broadcast is heard.
        registerReceiver(profileReceiver, getProfileFilter());
        registerReceiver(actionReceiver, getActionFilter());
        // Once a fetch has answered, coming back to this screen (for example from the gallery)
        // does not fetch again. Until then, every resume asks the server.
        if (!profileFetched) {
            showMember(memberId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(profileReceiver);
        unregisterReceiver(actionReceiver);
        // A photo request still pending is dropped when the screen pauses. The next bindProfile
        // asks for the photo again.
        photoRequests.cancel();
    }

    @Override
    public void onBackPressed() {
        // A changed list takes priority. Otherwise, only a screen opened from a list reports the
        // position. For example, with list [11, 42, 57] and member 57, the result is 7 with
        // cursor_position 2. Without either, no result is set here.
        if (listChanged) {
            setResult(RESULT_OK);
        } else if (browseList != null) {
            setResult(7, new Intent().putExtra("cursor_position", browseList.indexOf(memberId)));
        }
        super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        return "ProfileView";
    }

    private IntentFilter getProfileFilter() {
        // Answers to ProfileService fetches, handled by ProfileReceiver.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }

    /**
     * The answers of the actions sent from this screen.
     */
    private IntentFilter getActionFilter() {
        // A broadcast matches when its action is one of the four and every category it carries is
        // among the four. For example, DELETE with FAVORITE matches, and so do the answers to
        // other screens' deletes in these categories.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.POST");
        filter.addAction("com.zentafen.intent.action.DELETE");
        filter.addAction("com.zentafen.intent.action.RESTORE");
        filter.addAction("com.zentafen.intent.action.PUT");
        filter.addCategory("com.zentafen.intent.category.WINK");
        filter.addCategory("com.zentafen.intent.category.FAVORITE");
        filter.addCategory("com.zentafen.intent.category.CONTACT");
        filter.addCategory("com.zentafen.intent.category.NO_THANKS");
        return filter;
    }

    /**
     * Shows what is stored of the member at once and asks the server for the current profile.
     */
    private void showMember(long id) {
        // memberId is set first, so bindProfile's paging position and the fetch both use the new
        // member.
        memberId = id;
        // Reset so that, if the screen pauses before the answer, onResume asks again.
        profileFetched = false;
        // The stored copy is shown at once. It may be null, or may belong to an earlier fetch.
        profile = ProfileProvider.getProfileById(this, memberId);
        bindProfile();
        // The progress stays up until ProfileReceiver reports the fetch or an error.
        showProgress();
        ProfileService.getProfileByUserId(this, memberId, 0);
    }

    /**
     * Reads the stored copy again, since the broadcast carries no profile. A null read keeps the
     * profile already shown.
     */
    final void onProfileLoaded() {
        hideProgress();
        profileFetched = true;
        Profile loaded = ProfileProvider.getProfileById(this, memberId);
        // A profile turned off ends the screen with result 3 and is not bound.
        if (loaded != null && !loaded.mProfileOn) {
            setResult(3);
            finish();
            return;
        }
        if (loaded != null) {
            profile = loaded;
        }
        bindProfile();
    }

    /**
     * An action was taken on the server: the lists change, and the profile is read again without
     * counting as another view.
     */
    final void onActionDone(String action, String category) {
        hideProgress();
        listChanged = true;
        int message;
        // The message comes from the category, and for FAVORITE and CONTACT also from the action.
        // For example, DELETE with FAVORITE shows "removed", while any other action shows "added".
        // Any category other than these three, such as NO_THANKS, shows the no-thanks message.
        if ("com.zentafen.intent.category.WINK".equals(category)) {
            message = R.string.profile_wink_sent;
        } else if ("com.zentafen.intent.category.FAVORITE".equals(category)) {
            message = "com.zentafen.intent.action.DELETE".equals(action) ? R.string.profile_favorite_removed : R.string.profile_favorite_added;
        } else if ("com.zentafen.intent.category.CONTACT".equals(category)) {
            message = "com.zentafen.intent.action.DELETE".equals(action) ? R.string.profile_blocked : R.string.profile_unblocked;
        } else {
            message = R.string.profile_no_thanks_sent;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        showProgress();
        // The fresh copy comes back through ProfileReceiver to onProfileLoaded, which rebinds the
        // buttons to the new state.
        ProfileService.getProfileByUserIdSkipWVM(this, memberId, 0);
    }

    /**
     * Errors from both receivers end here, the fetch errors as well as the action errors.
     */
    final void onActionError(MatchError error) {
        hideProgress();
        ErrorHandler.handleError(this, error, null);
    }

    private void bindProfile() {
        // The position is -1 without a list. For example, with a list of 3 and position 2,
        // previous is enabled and next is disabled.
        int position = browseList == null ? -1 : browseList.indexOf(memberId);
        View previous = findViewById(R.id.profile_previous_button);
        View next = findViewById(R.id.profile_next_button);
        previous.setVisibility(browseList == null ? View.GONE : View.VISIBLE);
        next.setVisibility(browseList == null ? View.GONE : View.VISIBLE);
        previous.setEnabled(position > 0);
        next.setEnabled(browseList != null && position < browseList.size() - 1);

        View actions = findViewById(R.id.profile_actions);
        // Without a profile, only the paging buttons are set. The fields keep whatever they showed
        // before.
        if (profile == null) {
            actions.setVisibility(View.GONE);
            return;
        }
        actions.setVisibility(View.VISIBLE);

        // Only when no list title was chosen in onCreate does the handle replace the title, on
        // every bind.
        if (!hasPageTitle) {
            setTitle(profile.mHandle);
        }
        ((TextView) findViewById(R.id.profile_handle)).setText(profile.mHandle);
        ((TextView) findViewById(R.id.profile_age_location)).setText(getString(R.string.profile_age_location,
                profile.mAge, joinPlace(profile.mCityName, profile.mStateAbv, profile.mCountryAbv)));
        TextView status = (TextView) findViewById(R.id.profile_status);
        // Online now wins over the days-ago text. With neither, the line is blank.
        if (profile.mOnlineNow) {
            status.setText(R.string.list_online_now);
        } else if (!TextUtils.isEmpty(profile.mDaysAgo)) {
            status.setText(getString(R.string.list_active_days_ago, profile.mDaysAgo));
        } else {
            status.setText("");
        }
        ((TextView) findViewById(R.id.profile_headline)).setText(profile.mHeadline);
        ((TextView) findViewById(R.id.profile_photo_count)).setText(getString(R.string.num_Photos, profile.mPhotoCount));
        ((TextView) findViewById(R.id.profile_about)).setText(profile.mEssayText);
        ((TextView) findViewById(R.id.profile_details)).setText(buildDetails());

        ImageView photo = (ImageView) findViewById(R.id.profile_photo);
        // An empty image URL passes null, so load leaves the no_img placeholder and asks for
        // nothing.
        String url = TextUtils.isEmpty(profile.mImageUrl) ? null : ServerData.getImageUrlWithType(profile.mImageUrl, 3);
        photoRequests.load(MatchApplication.getInstance().getImageLoader(), url, photo);

        Button wink = (Button) findViewById(R.id.profile_wink_button);
        // Once a wink is sent, the button says so and cannot be pressed again.
        wink.setText(profile.mHasSentWink ? R.string.profile_winked : R.string.profile_wink);
        wink.setEnabled(!profile.mHasSentWink);
        ((Button) findViewById(R.id.profile_favorite_button)).setText(
                profile.mIsFavorite ? R.string.profile_unfavorite : R.string.profile_favorite);
        // No thanks answers a received wink, so the button is shown only then.
        findViewById(R.id.profile_no_thanks_button).setVisibility(profile.mHasReceivedWink ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.profile_block_button)).setText(
                profile.mBlockedFromContact ? R.string.profile_unblock : R.string.profile_block);
    }

    /**
     * Empty or null parts are skipped along with their separator. For example, ("A", "", "C")
     * gives "A, C", and all-empty parts give "".
     */
    private static String joinPlace(String... parts) {
        StringBuilder place = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (place.length() > 0) {
                    place.append(", ");
                }
                place.append(part);
            }
        }
        return place.toString();
    }

    /**
     * One line per answer the member has given, for example "Height: 5' 10\"".
     */
    private String buildDetails() {
        // Called only after bindProfile has checked that profile is not null. The order of these
        // calls is the order of the lines shown.
        StringBuilder details = new StringBuilder();
        appendDetail(details, R.string.profile_label_height, profile.mDisplayHeight);
        appendDetail(details, R.string.profile_label_ethnicity, profile.mEthnic);
        appendDetail(details, R.string.profile_label_languages, profile.mLanguages);
        appendDetail(details, R.string.profile_label_interests, profile.mInterests);
        appendDetail(details, R.string.profile_label_exercise, profile.mExerciseHabits);
        appendDetail(details, R.string.profile_label_pets, profile.mHavePets);
        appendDetail(details, R.string.profile_label_education, profile.mMyEducation);
        appendDetail(details, R.string.profile_label_college, profile.mCollegeAttended);
        appendDetail(details, R.string.profile_label_job, profile.mJobEssay);
        appendDetail(details, R.string.profile_label_religion, profile.mReligionEssay);
        appendDetail(details, R.string.profile_label_for_fun, profile.mForFun);
        appendDetail(details, R.string.profile_label_hot_spots, profile.mFavoriteHotSpots);
        appendDetail(details, R.string.profile_label_favorite_things, profile.mFavoriteThings);
        appendDetail(details, R.string.profile_label_last_read, profile.mLastRead);
        return details.toString();
    }

    /**
     * A newline goes only between entries, so the text has no leading or trailing blank line. When
     * every answer is empty, the text is "".
     */
    private void appendDetail(StringBuilder details, int labelId, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (details.length() > 0) {
                details.append('\n');
            }
            details.append(getString(labelId)).append(": ").append(value);
        }
    }

    // ----- Actions ---------------------------------------------------------------------------------

    public void onPreviousProfileClick(View view) {
        // The paging buttons are shown only when browseList is not null. At the first position
        // this does nothing.
        int position = browseList.indexOf(memberId);
        if (position > 0) {
            showMember(browseList.get(position - 1));
        }
    }

    public void onNextProfileClick(View view) {
        int position = browseList.indexOf(memberId);
        // Does nothing at the last position. The position >= 0 check also covers a member missing
        // from the list.
        if (position >= 0 && position < browseList.size() - 1) {
            showMember(browseList.get(position + 1));
        }
    }

    public void onPhotoClick(View view) {
        if (profile != null) {
            PhotoGallery.start(this, profile, false);
        }
    }

    public void onWinkClick(View view) {
        // Reads profile.mHandle, so it expects a bound profile. The answer arrives through
        // ActionReceiver in the WINK category.
        showProgress();
        WinkService.sendWink(this, memberId, profile.mHandle, 0);
    }

    public void onFavoriteClick(View view) {
        showProgress();
        // The current favourite state chooses between removing and adding. The answer arrives in
        // the FAVORITE category with a DELETE action or another action.
        if (profile.mIsFavorite) {
            FavoriteService.deleteFavorite(this, memberId, 0);
        } else {
            FavoriteService.sendFavorites(this, memberId, profile.mHandle, 0);
        }
    }

    public void onNoThanksClick(View view) {
        showProgress();
        // The answer arrives in the NO_THANKS category, which onActionDone maps to the no-thanks
        // message.
        NoThanksService.sendNoThanksToWink(this, memberId);
    }

    /**
     * Fetches and opens the conversation with the member (a compose box for a first message when
     * there is none); members without a subscription see the subscription wall first.
     */
    public void onEmailClick(View view) {
        // The thread fetch starts before the subscription screen opens, and runs whether or not
        // the member subscribes.
        EmailThreadService.getEmailThread(this, memberId, 0, 1);
        Intent conversation = new Intent(this, MessagesHolderList.class)
                .putExtra("otherUserId", memberId)
                .putExtra("folderId", 1);
        // The conversation intent is handed to SubscriptionView with request code 7.
        SubscriptionView.launchForResult(this, conversation, 7, "SubWall:ProfileEmailPV", "SubWall:ProfileEmailSubscribe", 0);
    }

    public void onBlockClick(View view) {
        showProgress();
        // Blocking goes by handle, not by member id. The answer arrives in the CONTACT category.
        if (profile.mBlockedFromContact) {
            SearchService.unblockFromContact(this, profile.mHandle, 0);
        } else {
            SearchService.blockFromContact(this, profile.mHandle, 0);
        }
    }

    public void onReportClick(View view) {
        // Reads nothing from profile here, but passes it on as it stands, which may be null.
        ReportConcern.start(this, profile, 0);
    }

    /**
     * The profile requested by this screen has been fetched, or the fetch failed.
     */
    static class ProfileReceiver extends BroadcastReceiver {
        private final ProfileView activity;

        ProfileReceiver(ProfileView activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both outcomes end the progress: an error through onActionError, or a success through
            // onProfileLoaded.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                activity.onActionError(error);
            } else {
                activity.onProfileLoaded();
            }
        }
    }

    /**
     * The answer of a wink, favourite, block or no thanks.
     */
    static class ActionReceiver extends BroadcastReceiver {
        private final ProfileView activity;

        ActionReceiver(ProfileView activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                activity.onActionError(error);
            } else if (intent.getCategories() != null && !intent.getCategories().isEmpty()) {
                activity.onActionDone(intent.getAction(), intent.getCategories().iterator().next());
            }
        }
    }
}
