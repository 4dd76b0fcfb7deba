/*
 * Loads today's matches through a CursorLoader, copies each row into the matches list and shows
 * them as pager cards, while the member's profile state picks which of the three layouts is
 * visible. Control starts in onActivityCreated, which sets the layouts by profile state and then
 * starts the loader; each delivery rebuilds the list, notifies the pager and refreshes the state.
 * The list is shared by the pager adapter, the navigation buttons and firstUnrated, so any change
 * to it must be followed by notifyDataSetChanged and updateButtons. Rating a card goes through
 * rate, which sends the answer, marks the match locally and moves to the next unrated card.
 */
package com.zentafen.android.reachmobile.activity.matches;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.dto.DailyFiveProfile;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.dailymatches.DailyMatchesGalleryLayout;
import com.zentafen.android.reachmobile.view.dailymatches.DailyMatchesProfileHiddenLayout;
import com.zentafen.android.reachmobile.view.dailymatches.DailyMatchesProfileIncompleteLayout;

import java.util.ArrayList;

/**
 * Today's daily matches on the home summary ("D" picks of DailyFiveProvider), one card per match
 * in a pager, each rated yes, maybe or no through DailyFiveService. A member whose profile is
 * hidden gets the unhide card, one whose profile is incomplete the complete-your-profile card,
 * since the service fetches matches only for a visible profile.
 */
public class DailyMatchesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 0;
    /**
     * Request code passed when a card's picture opens that member's profile.
     */
    private static final int REQUEST_PROFILE = 9998;
    /**
     * Request code of the profile flow, the one HomeView uses for an unsubmitted profile.
     */
    private static final int REQUEST_PROFILE_FLOW = 555;

    /**
     * Matches in cursor order, oldest CreateTimestamp first; rate changes their status here
     * without reloading.
     */
    private final ArrayList<DailyFiveProfile> matches = new ArrayList<DailyFiveProfile>();
    /**
     * Counts onLoadFinished calls since the last reload, which resets it so the loader is stopped
     * again after the second delivery.
     */
    private int deliveries;
    /**
     * Set by refresh; while set, each delivery jumps to the first unrated card, and the second
     * delivery clears it.
     */
    private boolean showFirstUnrated;
    private DailyMatchesGalleryLayout galleryLayout;
    private DailyMatchesProfileHiddenLayout hiddenLayout;
    private DailyMatchesProfileIncompleteLayout incompleteLayout;
    private MatchesPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daily_matches_fragment, container, false);
        galleryLayout = (DailyMatchesGalleryLayout) view.findViewById(R.id.daily_matches_gallery_layout);
        hiddenLayout = (DailyMatchesProfileHiddenLayout) view.findViewById(R.id.daily_matches_hidden_layout);
        incompleteLayout = (DailyMatchesProfileIncompleteLayout) view.findViewById(R.id.daily_matches_incomplete_layout);

        // The adapter reads matches directly, so it must be in place before the loader can deliver
        // and call notifyDataSetChanged.
        pagerAdapter = new MatchesPagerAdapter();
        galleryLayout.getMatchesGallery().setAdapter(pagerAdapter);
        // Swipes change the page too, so the buttons are refreshed on every page change, not only
        // on button taps.
        galleryLayout.getMatchesGallery().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        galleryLayout.getPrevMatchesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPage ignores positions outside the list, so Previous on the first card only
                // refreshes the buttons.
                showPage(galleryLayout.getMatchesGallery().getCurrentItem() - 1);
            }
        });
        galleryLayout.getNextMatchesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(galleryLayout.getMatchesGallery().getCurrentItem() + 1);
            }
        });
        galleryLayout.getRateThemNowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With every match rated firstUnrated returns matches.size(), which showPage
                // ignores; for 5 rated matches it returns 5 and the pager stays put.
                showPage(firstUnrated());
            }
        });
        hiddenLayout.getUnhideYourProfileButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileVisibilityService.updateVisibility(getActivity().getApplicationContext(), "Visible");
                // Disabled so the request goes out once; updateState enables it again on the next
                // reload or delivery.
                hiddenLayout.getUnhideYourProfileButton().setEnabled(false);
            }
        });
        incompleteLayout.getCreateProfileButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProfileNavigator.launch(getActivity(), REQUEST_PROFILE_FLOW);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the loader starts so the hidden or incomplete card shows before any data;
        // galleryLayout is set because onCreateView has run.
        updateState();
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Loads today's matches again and shows the first one still to rate.
     */
    public void refresh() {
        // Unlike a plain reload, this also moves the pager to the first unrated match when the
        // data arrives.
        showFirstUnrated = true;
        reload();
    }

    /**
     * Reads the member's profile state again and asks the server for today's matches.
     */
    public void reload() {
        deliveries = 0;
        updateState();
        // The loader manager needs an attached fragment; when not added, only the counter is reset
        // and updateState returns early.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), DailyFiveProvider.TODAYS_MATCHES_URI.buildUpon()
                .appendQueryParameter("Page", "0")
                .appendQueryParameter("Flags", "8")
                .appendQueryParameter("logpagecode", "false").build(),
                DailyFiveProvider.PROFILE_CONTENT_PROJECTION, null, null, "CreateTimestamp ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first delivery holds the stored matches, the second the server's; ratings sent
        // afterwards are kept in the cards themselves.
        if (++deliveries >= 2) {
            loader.stopLoading();
        }
        // The list is rebuilt from the cursor each time, so local statuses set by rate give way to
        // whatever the delivered rows hold.
        matches.clear();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                matches.add(DailyFiveProvider.getDailyFiveProfile(cursor));
            } while (cursor.moveToNext());
        }
        pagerAdapter.notifyDataSetChanged();
        updateState();
        // Trace after refresh: the first delivery makes deliveries 1 and jumps while keeping the
        // flag; the second makes it 2, clears the flag and jumps once more.
        if (showFirstUnrated) {
            if (deliveries >= 2) {
                showFirstUnrated = false;
            }
            showPage(firstUnrated());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is going away, so the cards built from it are dropped too.
        matches.clear();
        pagerAdapter.notifyDataSetChanged();
    }

    private void updateState() {
        // reload can run before onCreateView or after detaching; without the views there is
        // nothing to update.
        if (galleryLayout == null || !isAdded()) {
            return;
        }
        Profile profile = ProfileProvider.getCurrentUserProfile(getActivity());
        // A null profile counts as neither hidden nor incomplete, so the gallery shows; hidden
        // wins over incomplete, so at most one of the two cards is visible.
        boolean hidden = profile != null && !profile.mProfileOn;
        boolean incomplete = profile != null && !hidden && !profile.isComplete();
        hiddenLayout.setVisibility(hidden ? View.VISIBLE : View.GONE);
        // Re-enables the unhide button disabled by its click, for the case that the profile is
        // still hidden.
        hiddenLayout.getUnhideYourProfileButton().setEnabled(true);
        incompleteLayout.setVisibility(incomplete ? View.VISIBLE : View.GONE);
        galleryLayout.setVisibility(!hidden && !incomplete ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    private void updateButtons() {
        int current = galleryLayout.getMatchesGallery().getCurrentItem();
        galleryLayout.getPrevMatchesButton().setEnabled(current > 0);
        // With 5 matches, position 4 disables Next; with none, size minus one is -1, so both
        // Previous and Next are disabled.
        galleryLayout.getNextMatchesButton().setEnabled(current < matches.size() - 1);
        // Also true for an empty list, since firstUnrated then returns 0, so the check-back view
        // shows when there are no matches.
        boolean allRated = firstUnrated() == matches.size();
        galleryLayout.getRateThemNowButton().setVisibility(allRated ? View.GONE : View.VISIBLE);
        galleryLayout.getCheckBackView().setVisibility(allRated ? View.VISIBLE : View.GONE);
    }

    private void showPage(int position) {
        if (position >= 0 && position < matches.size()) {
            galleryLayout.getMatchesGallery().setCurrentItem(position, true);
        }
        updateButtons();
    }

    /**
     * @return the position of the first match not yet rated, or the number of matches when all are
     */
    private int firstUnrated() {
        for (int i = 0; i < matches.size(); i++) {
            String status = matches.get(i).mDailyFiveStatus;
            // A null or empty status counts as unrated, and STATUS_UNRATED is compared ignoring
            // case; instantiateItem applies the same test, so both must change together.
            if (TextUtils.isEmpty(status) || DailyFiveProfile.STATUS_UNRATED.equalsIgnoreCase(status)) {
                return i;
            }
        }
        return matches.size();
    }

    /**
     * Sends the answer first, then marks the match locally so the rebuilt card shows the status
     * instead of the buttons, and finally moves to the next unrated card.
     */
    private void rate(int position, String response, String status) {
        DailyFiveProfile match = matches.get(position);
        DailyFiveService.respondToDailyFiveMatch(getActivity(), match.mUserId, response, 0);
        match.mDailyFiveStatus = status;
        pagerAdapter.notifyDataSetChanged();
        showPage(firstUnrated());
    }

    /**
     * One card per match: picture (opening the profile), handle, age and location, the first
     * matching reason, and the yes, maybe and no buttons, or the rating once given.
     */
    private class MatchesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return matches.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Cards are rebuilt on every change, so a rating shows at once.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the card view itself as the page key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The button listeners capture this position; since every change rebuilds all cards,
            // it still points at the same entry of matches.
            final DailyFiveProfile match = matches.get(position);
            View card = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.daily_match_card, container, false);

            NetworkImageView image = (NetworkImageView) card.findViewById(R.id.daily_match_image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setErrorImageResId(R.drawable.no_img);
            image.setImageUrl(match.mImageUrl != null ? ServerData.getImageUrlWithType(match.mImageUrl, 2) : null,
                    MatchApplication.getInstance().getImageLoader());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileNavigator.open(getActivity(), match.mUserId, REQUEST_PROFILE, 2, 11);
                }
            });
            ((TextView) card.findViewById(R.id.daily_match_handle)).setText(match.mHandle);
            ((TextView) card.findViewById(R.id.daily_match_age_location))
                    .setText(getString(R.string.label_date_location, match.mAge, match.mLocation));
            ((TextView) card.findViewById(R.id.daily_match_reason)).setText(match.mMatchingReason1);

            boolean unrated = TextUtils.isEmpty(match.mDailyFiveStatus)
                    || DailyFiveProfile.STATUS_UNRATED.equalsIgnoreCase(match.mDailyFiveStatus);
            TextView status = (TextView) card.findViewById(R.id.daily_match_status);
            status.setText(match.mDailyFiveStatus);
            // Unrated cards show the three buttons and hide the status text; rated cards do the
            // reverse.
            status.setVisibility(unrated ? View.GONE : View.VISIBLE);
            card.findViewById(R.id.daily_match_buttons).setVisibility(unrated ? View.VISIBLE : View.GONE);
            card.findViewById(R.id.daily_match_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(position, DailyFiveProfile.RESPONSE_YES, DailyFiveProfile.STATUS_YES);
                }
            });
            card.findViewById(R.id.daily_match_maybe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(position, DailyFiveProfile.RESPONSE_MAYBE, DailyFiveProfile.STATUS_MAYBE);
                }
            });
            card.findViewById(R.id.daily_match_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(position, DailyFiveProfile.RESPONSE_NO, DailyFiveProfile.STATUS_NO);
                }
            });
            // The card must be added to the pager's container here and returned as the key that
            // isViewFromObject and destroyItem receive.
            container.addView(card);
            return card;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
