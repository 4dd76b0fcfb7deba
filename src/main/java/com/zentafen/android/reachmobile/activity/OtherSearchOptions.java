/*
 * Offers a username search box and two ways into the mutual and reverse match lists. Each list can
 * be opened from its button, its image or its surrounding container. A username is checked against
 * the allowed characters before the search service is called and the results list is started.
 * Certain result codes from child screens are passed up to the caller, and this screen then
 * finishes. Between onResume and onPause a profile broadcast receiver keeps the username header
 * picture in step with who the member is seeking.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.UsernameSearchService;
import com.zentafen.android.reachmobile.R;

import java.util.regex.Pattern;

/**
 * <p>The Other Search Options.</p>
 * <h5>Search Options Screen helps in the navigation to various actions in the app</h5>
 * <ul>
 *     <li>To the username search</li>
 *     <li>To the mutual matches activity </li>
 *     <li>To the reverse matches activity </li>
 * </ul>
 *
 */
public class OtherSearchOptions extends MatchActivity {

    /**
     * Perform the launch
     * @param activity the activity to be launch from
     * @param requestCode the request code for activity result
     */
    public static void launch(Activity activity, int requestCode){
        // The caller's onActivityResult receives whatever code this screen passes up through
        // setResult before finishing.
        activity.startActivityForResult(new Intent(activity, OtherSearchOptions.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_search_options);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.match_toolbar);
        setSupportActionBar(mToolbar);
        setTitle(R.string.title_other_search_options);
        getSupportActionBar().setHomeButtonEnabled(false);

        usernameEdit = (EditText) findViewById(R.id.username_edit_text);
        // Keeps the soft keyboard hidden on entry, so the username field does not open it until it
        // is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The header switches to the alternate picture only when mSeeking equals "Male", ignoring
        // case; otherwise the layout's default image stays. ProfileReceiver applies the same rule
        // when a profile broadcast arrives later.
        if ("Male".equalsIgnoreCase(ProfileProvider.getCurrentUserProfile(OtherSearchOptions.this).mSeeking)) {
            ((ImageView)findViewById(R.id.username_image_header)).setImageResource(R.drawable.search_other_username_him);
        }

        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchClickListener());

        // One listener instance per list is shared by the button, the image and the container, so
        // a tap on any of the three areas opens the same screen.
        MutualMatchesClickListener searchmatchesClickListener = new MutualMatchesClickListener();
        ReverseMatchesClickListener reverseMatchesClickListener = new ReverseMatchesClickListener();
        mutualMatchesButton = (Button) findViewById(R.id.mutual_matches_search_button);
        mutualMatchesButton.setOnClickListener(searchmatchesClickListener);
        reverseMatchesButton = (Button) findViewById(R.id.reverse_matches_search_button);
        reverseMatchesButton.setOnClickListener(reverseMatchesClickListener);
        ((ImageView) findViewById(R.id.mutual_matches_search_image)).setOnClickListener(searchmatchesClickListener);
        ((ImageView) findViewById(R.id.reverse_matches_search_image)).setOnClickListener(reverseMatchesClickListener);
        ((RelativeLayout) findViewById(R.id.mutual_matches_search_container)).setOnClickListener(searchmatchesClickListener);
        ((RelativeLayout) findViewById(R.id.reverse_search_container)).setOnClickListener(reverseMatchesClickListener);

        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/MoreSearchOptionsPV"));
    }
    /**
     * Views and inputs set up in {@link #onCreate(Bundle)}
     */
    EditText usernameEdit;
    private Button searchButton;
    private Button mutualMatchesButton;
    private Button reverseMatchesButton;
    /**
     * Created with the activity, registered in onResume and unregistered in onPause, so profile
     * broadcasts are handled only while the screen is in front.
     */
    public BroadcastReceiver profileReceiver = new ProfileReceiver(this);
    /**
     * The search click listener
     */
    private class SearchClickListener implements OnClickListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View view) {
            // Only searchButton gets this listener, so the check passes for every click it
            // receives.
            if (view.equals(searchButton)) {
                // The text is used without trimming, so surrounding spaces count as characters.
                // For example, " john" is not empty but fails validation because a space is not an
                // allowed character.
                String untrimmedUsername = usernameEdit.getText().toString();
                // Empty input shows the empty-username error and invalid input shows the
                // invalid-username error. Both move focus back to the field so the member can
                // correct it.
                if (!TextUtils.isEmpty(untrimmedUsername)) {
                    if (isValidUsername(untrimmedUsername)) {
                        searchUsername(untrimmedUsername);
                    } else {
                        usernameEdit.setError(getString(R.string.msg_invalid_username));
                        usernameEdit.requestFocus();
                    }
                } else {
                    usernameEdit.setError(getString(R.string.msg_empty_username));
                    usernameEdit.requestFocus();
                }
            }
        }
    }

    private class MutualMatchesClickListener implements OnClickListener{
        @Override
        public void onClick(final View v) {
            // Request code 0 is not checked on return; onActivityResult decides what to do from
            // the result code alone.
            startActivityForResult(new Intent(getApplicationContext(), MutualMatchesList.class),0);
        }

    }

    private class ReverseMatchesClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(getApplicationContext(), ReverseMatchesList.class),0);
        }

    }

    /**
     * search the given username
     *
     * @param username handle of the profile user is looking for
     */
    private void searchUsername(String username) {
        // The results list shows the search result it receives while it is in front.
        UsernameSearchService.get(this, username, 0, false);
        // The search request is sent before the list screen starts.
        UsernameSearchList.start(this);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 4 and each launcher id are forwarded unchanged, and the screen finishes, so
        // a chain of screens opened for result unwinds back to the caller. Any other code,
        // including RESULT_OK and RESULT_CANCELED, is ignored and the screen stays open.
        if (resultCode == 1 || resultCode == 4) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_profile) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_search) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_matches) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_connections) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_emails) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_winks) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_likes) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_viewed_me) {
            setResult(resultCode);
            finish();
        }else if (resultCode == R.id.launcher_favorited_me) {
            setResult(resultCode);
            finish();
        }
    }
    /**
     * Validate the username: it must not be empty and may contain only
     * letters, digits and underscores
     *
     * @param trimmedUsername username to be checked
     * @return true if it is correct
     */
    private boolean isValidUsername(String trimmedUsername) {
        // find() reports any single character outside letters, digits and underscore, which makes
        // the name invalid. For example, "john_22" passes, while "john.doe" fails because of the
        // '.'.
        return !(TextUtils.isEmpty(trimmedUsername) || Pattern.compile("[^A-Za-z0-9_]").matcher(trimmedUsername).find());
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the field on every resume, so returning from the results list shows an empty box.
        usernameEdit.setText("");

        // Paired with the unregister call in onPause; because registration happens on every
        // resume, each pause has a matching registration to remove.
        registerReceiver(profileReceiver, getProfileFilter());

    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(profileReceiver);
    }
    
    /**
     * @return the filter for the profile notification
     */
    private IntentFilter getProfileFilter(){
        IntentFilter filter=new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item runs the back action and returns false; any other item is left to the
        // superclass, and its answer is returned.
        boolean return_value = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return_value = super.onOptionsItemSelected(item);
                break;
        }
        return return_value;
    }

    @Override
    protected String getPageName() {
        return "OtherSearchOptions";
    }

    /**
     * A new copy of the member's profile may now seek men, so the username header picture follows
     * it as onCreate sets it.
     */
    static class ProfileReceiver extends BroadcastReceiver {
        /**
         * The receiver needs the activity both to read the current profile and to find the header
         * view to update.
         */
        private final OtherSearchOptions activity;

        ProfileReceiver(OtherSearchOptions activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the profile is null or mSeeking is not "Male", nothing changes. This receiver
            // only switches to the alternate picture and never sets the header back.
            Profile profile = ProfileProvider.getCurrentUserProfile(activity);
            if (profile != null && "Male".equalsIgnoreCase(profile.mSeeking)) {
                ((ImageView) activity.findViewById(R.id.username_image_header))
                        .setImageResource(R.drawable.search_other_username_him);
            }
        }
    }
}
