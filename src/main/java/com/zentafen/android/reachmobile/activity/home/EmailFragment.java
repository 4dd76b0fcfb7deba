/*
 * Lists conversation users from a content provider, newest activity first, as rows on a home
 * screen tab, and asks a service to refresh that list each time the fragment starts. Tapping a row
 * stores that conversation on the fragment, raises a pending flag and asks a service for its
 * thread. A receiver, registered from onResume to onPause, catches the thread result broadcast. It
 * then either passes the error to the shared error handler or posts a runnable that opens the
 * message list for the stored user. The base HomeFragment builds its title, empty, loading and
 * registration states from the strings these overrides return.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.ConversationUser;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ConversationUsersService;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.message.MessageActivityLauncher;
import com.zentafen.android.reachmobile.activity.message.MessagesHolderList;
import com.zentafen.android.reachmobile.utility.DateFormatUtil;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.util.Date;

public class EmailFragment extends HomeFragment {

    public static final String TAG = EmailFragment.class.getSimpleName();

    @Override
    protected String getTitle() {
        return getString (R.string.messages);
    }

    @Override
    protected String getEmptyTitle() {
        // The empty-state title is formatted with the user's handle as its argument.
        return getString(R.string.label_emails_no_data_title, getUserHandle());
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.label_emails_no_data_message);
    }

    @Override
    protected String getSubtitle() {
        return "";
    }

    @Override
    protected boolean isEmptyStateEnabled(){
        return true;
    }

    @Override
    protected String getRegistrationSubTitle() {
        return getString(R.string.label_emails_reg_sub_title);
    }

    @Override
    protected String getRegistrationMessage() {
        return getString(R.string.label_emails_reg_message);
    }

    @Override
    protected String getSubscribeButtonText() {
        return getString(R.string.btn_emails_subscribe_now);
    }

    @Override
    protected Uri getContentUri() {
        // buildUpon().build() returns a new Uri equal to the provider constant, so callers never
        // receive the shared instance.
        return ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI.buildUpon().build();
    }

    @Override
    protected String[] getProjection() {
        return ConversationUsersProvider.CONVERSATION_USERS_CONTENT_PROJECTION;
    }

    @Override
    protected String getSortOrder() {
        // Sorts rows by the LastMessageReceived column, descending, so the most recently active
        // conversation comes first.
        return "LastMessageReceived DESC";
    }

    @Override
    protected IntentFilter getBroadcastFilter() {
        // Matches only conversation-user GET broadcasts; thread results use the same action with a
        // different category and go through getThreadFilter instead.
        IntentFilter filter = new IntentFilter ("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_CONVERSATION_USERS");
        return filter;
    }

    @Override
    protected CursorAdapterBase createAdapter() {
        // The adapter starts with no cursor, so it shows no rows until one is supplied.
        return new ConversationUserAdapter (getActivity(), null);
    }

    @Override
    protected void onHeaderClick(View view) {
        // The analytics event is sent before the message screen is launched, so it is recorded
        // even if the launch changes screens.
        AnalyticsData analyticsData = new AnalyticsData("Home:SelectEmailsHeader");
        AnalyticsService.sendAnalytics(getActivity(), analyticsData);
        MessageActivityLauncher.launch(getActivity());
    }

    @Override
    protected int getViewTypeCount(Cursor cursor) {
        return 1;
    }

    /**
     * The click listener sets threadRequestPending to true, and the receiver sets it back to false
     * on every thread result, success or error.
     */
    public int listPosition = 0;
    boolean threadRequestPending = false;
    /**
     * The conversation tapped most recently; ThreadUpdateRunnable reads it to choose which thread
     * to open.
     */
    ConversationUser conversationUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The receiver is created here, before onResume first registers it.
        threadResultReceiver = new EmailThreadResultReceiver();
    }

    @Override
    public void onStart(){
        super.onStart();
        ConversationUsersService.getConversationUsers(getActivity(), false,  "date", 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister call in onPause, so a thread result that
        // arrives while paused is not received and no thread is opened.
        getActivity().registerReceiver(threadResultReceiver, getThreadFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(threadResultReceiver);
    }


    @Override
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new ItemClickListener(this);
    }

    @Override
    protected String getLoadingText() {
  return getString(R.string.label_loading_email);
    }


    /**
     * Has an empty body here; onEmailError calls it before the error is shown, so a subclass can
     * override it.
     */
    protected void onErrorDismissed() {

    }

    private EmailThreadResultReceiver threadResultReceiver;

    public class EmailThreadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents in other categories are ignored, even though the filter's action is shared.
            if (intent.hasCategory("com.zentafen.intent.category.CATEGORY_EMAIL_THREAD")) {
                threadRequestPending = false;
                if (intent.hasExtra ("com.zentafen.intent.extra.ERROR")) {
                    // The error travels as a parcelable MatchError under the same extra key that
                    // was checked above.
                    MatchError error = (MatchError) intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                    onEmailError(error);
                } else {
                    onThreadLoaded();
                }
            }
        }
    }

    protected void onEmailError(MatchError error) {
        onErrorDismissed();
        // Passes null as the third argument to the shared handler.
        ErrorHandler.handleError(getActivity(), error, null);
    }

    private void onThreadLoaded() {
        // runOnUiThread makes the launch happen on the UI thread whichever thread calls this
        // method.
        getActivity().runOnUiThread(new ThreadUpdateRunnable(this));
    }

    private IntentFilter getThreadFilter() {
        IntentFilter filter = new IntentFilter ("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_EMAIL_THREAD");
        return filter;
    }

    public class ConversationUserAdapter extends CursorAdapterBase {

        public ConversationUserAdapter(Context context, Cursor c) {
            // The value 10 is passed to the base adapter unchanged.
            super(context, c, 10);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Kept local to this row, so binding does not change the clicked conversation.
            ConversationUser conversationUser = ConversationUsersProvider.getConversationUsers(cursor);

            BezelImageView2 image = (BezelImageView2) view.findViewById(R.id.profile_image);
            String photoUrl = conversationUser.getPhotoUrl();
            // Only a non-null URL is rewritten with image type 2; a null URL goes to the image
            // view as it is, and the error image set below applies.
            if (photoUrl != null) {
                photoUrl = ServerData.getImageUrlWithType(photoUrl, 2);
            }

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(photoUrl, MatchApplication.getInstance().getImageLoader());
            image.setErrorImageResId(R.drawable.no_img);

			/*
             * Title, activity status
			 */
            TextView title  = (TextView) view.findViewById(R.id.title);
            title.setVisibility(View.VISIBLE);
            // Picks the singular label only when the count is exactly 1, so a count of 1 gives "1
            // message" and a count of 3 gives "3 messages", using the string resources.
            title.setText(conversationUser.getTotalCount() + " " +
                    (conversationUser.getTotalCount() == 1 ? getString(R.string.message) : getString(R.string.messages)));

            TextView activityStatus = (TextView) view.findViewById(R.id.activity_status);
            // The activity status is hidden on every row of this list.
            activityStatus.setVisibility(View.GONE);

			/*
			 * username
			 */
            TextView username = (TextView) view.findViewById(R.id.handle);
            username.setText(conversationUser.getHandle());

            TextView age_location = (TextView) view.findViewById(R.id.date_or_age_location);
            Date date = conversationUser.getLastMessageReceivedDate();
            // This default is always replaced, because one of the two branches below always runs.
            String prefix = getString(R.string.last_message);
            if (conversationUser.getIsSender())
            {
                prefix = getString(R.string.last_sent);
            }
            else
            {
                prefix = getString(R.string.last_received);
            }


            // The date is formatted relative to the current time, with the sent or received
            // prefix.
            age_location.setText(DateFormatUtil.formatDateWithLabel(getActivity(), date, new Date(), prefix));
        }

        @Override
        public long getItemId(int position) {
            // Returns the value in column 0 for the row at this position, or 0 when there is no
            // cursor or the position is out of range.
            return getCursor() != null && getCursor().moveToPosition(position) ? getCursor().getLong(0) : 0L;
        }
    }


    /**
     * Asks for the thread of the tapped conversation; EmailThreadResultReceiver opens it once it
     * has arrived.
     */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final EmailFragment fragment;

        ItemClickListener(EmailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row from the fragment's current cursor, not from the adapter's.
            Cursor cursor = fragment.cursorHolder.getCurrentCursor();
            // A missing cursor or an out-of-range position leaves the stored conversation and the
            // pending flag as they were.
            if (cursor == null || !cursor.moveToPosition(position)) {
                return;
            }
            fragment.conversationUser = ConversationUsersProvider.getConversationUsers(cursor);
            fragment.threadRequestPending = true;
            // Asks for the inbox thread from offset 0; the result comes back as a thread-category
            // broadcast.
            EmailThreadService.getEmailThread(fragment.getActivity(), fragment.conversationUser.getUserId(), 0,
                    MatchIntent.EXTRA_FOLDER_INBOX);
        }
    }

    /**
     * Opens the conversation whose thread has just been loaded.
     */
    static class ThreadUpdateRunnable implements Runnable {
        private final EmailFragment fragment;

        ThreadUpdateRunnable(EmailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // isAdded makes sure the fragment still has an activity to launch from, and a null
            // conversation means no row was tapped, so nothing is opened in either case.
            if (fragment.conversationUser != null && fragment.isAdded()) {
                MessagesHolderList.launch(fragment.getActivity(), fragment.conversationUser.getUserId(),
                        MatchIntent.EXTRA_FOLDER_INBOX);
            }
        }
    }
}
