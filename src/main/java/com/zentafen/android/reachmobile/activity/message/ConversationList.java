/*
 * Shows the messages exchanged with one other user as a list of chat bubbles inside a fragment. A
 * loader with id 50 queries the message provider for rows whose OtherUserId matches the fragment
 * argument, sorted by SendDate ascending. MessageLoaderCallbacks pushes each result into the
 * shared messages list behind ConversationListAdapter, whose getView builds every bubble through
 * buildMessageView. Layout, labels, unread tag and context-menu items depend on each message's
 * email type and on the static folderId and isRffMode values of MessagesHolderList. Reply,
 * new-message and resume actions go to the host activity through OnMessageSendListener, while
 * trash and delete actions move messages through EmailThreadService and set suppressReload so the
 * next loader result does not overwrite the locally edited list.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.EmailThreadProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.ObjectCursor;
import com.zentafen.android.matchcore.utility.ObjectCursorLoader;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.utility.DateFormatUtil;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.util.ArrayList;
import java.util.Date;

/**
 * The host activity is cast to OnMessageSendListener in onAttach, to MessagesHolderList in
 * updateHolderState and to ActionBarActivity when the title is set, so it has to be all three;
 * MessagesHolderList also supplies the static folderId and isRffMode values that steer row layout
 * and context menus.
 */
public class ConversationList extends MatchListFragment {

    final static String TAG = ConversationList.class.getSimpleName();

    /**
     * Creates a conversation list for the given other user
     */
    public static ConversationList newInstance(int otherUserId) {
        // The other user's id travels in the arguments bundle under the key "otherUserId", which
        // onCreate reads back; a fragment created any other way has no arguments and onCreate
        // fails with a NullPointerException.
        ConversationList newList = new ConversationList();
        Bundle args = new Bundle();
        args.putInt("otherUserId", otherUserId);
        newList.setArguments(args);
        return newList;
    }

    /**
     * Maximum number of body lines shown while a message is collapsed
     */
    static int collapsedMaxLines = 5;
    private ScrollView settingsScrollView;
    /**
     * Loader for the conversation messages
     */
    private Loader messageLoader;

    /**
     * Loader callbacks that fill the adapter
     */
    private MessageLoaderCallbacks loaderCallbacks;
    /**
     * Custom ArrayAdapter reference for the data which should be displayed for
     * this section
     */
    ConversationListAdapter adapter;

    private Genetics genetics;

    /**
     * Loaded in onCreate; its mUserId is compared with each message's sender id to pick the
     * unread-tag text, the photo-comment subject wording and the context-menu items, and its
     * mImageUrl is the picture on bubbles that are not type 1.
     */
    private Profile currentUserProfile;

    /**
     * Loaded in onCreate; buildMessageView uses mGender to swap placeholder thumbnails and mErn to
     * decide whether already-read messages show their read string.
     */
    private User currentUser;

    /**
     * Played on a row just once for each locally created message; see the mIsAnimated check in
     * buildMessageView.
     */
    private Animation fadeInAnimation;

    /**
     * Shared by all animateCollapse calls, each of which replaces its listener, so a later call
     * replaces the collapse step set by an earlier one.
     */
    Animation fadeOutAnimation;

    /**
     * One list shared by the adapter (ArrayAdapter keeps the list it is given and changes it in
     * remove, clear and addAll), the adapter's items field and setReplyButtonsActive; loader
     * results reach it through the adapter rather than by replacing it.
     */
    ArrayList<EmailThreadedMessage> messages = new ArrayList<EmailThreadedMessage>();

    /**
     * Id of the other user in this conversation
     */
    private int otherUserId;

    /**
     * Content provider URI
     */
    Uri messageUri;

    /**
     * Current active messages sort order
     */
    private String sortOrder = "SendDate ASC";
    private boolean hasLoaded = true;
    /**
     * True until the first row is bound; that first bind sets the action bar title to the other
     * user's handle.
     */
    private boolean firstBind = true;
    /**
     * Set in onViewCreated to 40 density-independent pixels expressed in raw pixels, truncated to
     * int: 80 at density 2.0, 60 at density 1.5.
     */
    int bottomPadding = 0;
    /**
     * Holds the row being deleted or trashed while a context-menu action runs; the trash path sets
     * it back to null right after trashMessage.
     */
    View selectedView;

    /**
     * When true, the next non-empty loader result is skipped instead of replacing the adapter's
     * contents, so rows just removed locally stay removed for that result; processCursor resets it
     * to false after skipping once.
     */
    boolean suppressReload = false;

    /**
     * The host activity receives messages for its compose flow; in this class sendType is 0 from
     * startNewMessage, 1 from a row's reply button and 2 from editMessage.
     */
    public interface OnMessageSendListener {
        public void sendMessage(EmailThreadedMessage msg, int sendType);
    }

    /**
     * Assigned in onAttach; the reply button, startNewMessage and editMessage all call it without
     * a null check, so the fragment must be attached first.
     */
    OnMessageSendListener sendListener;

    public ConversationList() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genetics = Genetics.getInstance(this.getActivity());
        otherUserId = getArguments().getInt("otherUserId");
        // buildUpon().build() with no changes yields a URI equal to MESSAGE_CONTENT_URI; it is
        // handed to the loader as a string and parsed back in onCreateLoader.
        messageUri = EmailThreadProvider.MESSAGE_CONTENT_URI.buildUpon()
                .build();

        // Setup the list adapter
        adapter = new ConversationListAdapter(getActivity(),
                R.id.folderName, messages);

        // The callbacks hold the same messages list and adapter, so loaded rows reach the screen
        // through the adapter bound to the list view below.
        loaderCallbacks = new MessageLoaderCallbacks(getActivity(), messages,
                adapter);

        // Must come after otherUserId and messageUri are set, because initLoader copies both into
        // the loader arguments; it also assigns messageLoader, which reloadMessages needs.
        startLoader(loaderCallbacks);

        setListAdapter(adapter);

        currentUserProfile = ProfileProvider.getCurrentUserProfile(getActivity()
                .getApplicationContext());
        // Each notifyDataSetChanged from the adapter, including those fired by clear, addAll and
        // remove, reruns fetchUnreadMessages, so unread received messages are requested as soon as
        // they appear in the list.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                fetchUnreadMessages();
            }
        });
        // buildMessageView reads fields of both currentUser and currentUserProfile when drawing
        // rows, so both are loaded during onCreate.
        currentUser = UserProvider.getUser(getActivity());

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.fade_out);

    }

    @Override
    protected void refreshList() {
        // The refresh hook from MatchListFragment simply restarts the message loader.
        reloadMessages();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MatchLog.v(TAG, "click!");
        // Any tap on a row hides the soft keyboard through the host activity.
        updateHolderState();

    }

    void updateHolderState() {
        // Casts the host to MessagesHolderList; a host of another type throws ClassCastException
        // here.
        MessagesHolderList holderList = ((MessagesHolderList) this
                .getActivity());
        holderList.hideKeyboardAndRefresh();
        holderList.isKeyboardShowing();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_list_layout,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsScrollView = (ScrollView) view.findViewById(R.id.scrollSettings);

        Resources res = getActivity().getResources();
        bottomPadding = (int) (res.getDisplayMetrics().density * 40);

        // ALWAYS_SCROLL with stack-from-bottom keeps the newest message, which sorts last under
        // SendDate ASC, in view when the list opens and whenever rows are added.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getListView().setStackFromBottom(true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment's own onCreateContextMenu builds the long-press menu for list rows, and
        // onContextItemSelected handles the chosen item.
        getListView().setOnCreateContextMenuListener(this);
        // Reloading on each resume picks up messages changed while the screen was hidden;
        // messageLoader is already set because onCreate runs before onResume.
        reloadMessages();

    }

    @Override
    public void onPause() {
        super.onPause();

        MatchLog.v(TAG, "*** onPause from ConvoList");

    }

    /**
     * Method to refresh all currently visible messages by restarting the
     * message loader
     */

    public void reloadMessages() {
        // Calls startLoading on the loader saved by initLoader; whatever it delivers is handled by
        // MessageLoaderCallbacks.processCursor.
        messageLoader.startLoading();
    }

    public void startLoader(MessageLoaderCallbacks loaderCallbacks) {
        initLoader(messageUri, loaderCallbacks);
    }

    private void initLoader(Uri conversationUri,
            MessageLoaderCallbacks loaderCallbacks) {
        // The id 50 and the keys "conversation-user-uri" and "conversation-selection" must match
        // what onCreateLoader reads; LoaderManager.initLoader reuses an existing loader with that
        // id instead of calling onCreateLoader again.
        LoaderManager lm = getLoaderManager();
        Bundle args = new Bundle();
        args.putString("conversation-user-uri", conversationUri.toString());
        args.putInt("conversation-selection", otherUserId);
        messageLoader = lm
                .initLoader(50, args,
                        loaderCallbacks);
    }

    protected void postMessage(final CharSequence fromName, final boolean endList) {

        // The Handler belongs to the UI thread that binds rows, so the title change runs after the
        // current bind returns, and only when endList is true.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (endList) {
                    ((ActionBarActivity) getActivity()).getSupportActionBar()
                            .setTitle(fromName);
                }
            }
        });
    }

    // Customize message based on folder type
    protected View buildMessageView(int position, View convertView,
            ViewGroup parent, ArrayList<EmailThreadedMessage> data,
            Context context) {
        View view = convertView;
        final EmailThreadedMessage msg = data.get(position);
        // Only the first bound row touches the action bar: title display is switched off and back
        // on around posting the other user's handle, and the posted setTitle runs after both
        // calls.
        if (firstBind) {
            firstBind = false;
            ( ((ActionBarActivity) getActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
            postMessage(msg.getOtherHandle(), true);
            ( ((ActionBarActivity) getActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(true);

        }

        // The folder id is the screen-wide static value from MessagesHolderList, not the message's
        // own folder, so each row is judged against the folder currently shown.
        int folderId = MessagesHolderList.folderId;
        int type = msg.getEmailType();

        // In folder 4 any message that is not type 4 is drawn as an empty TextView, so only drafts
        // are visible there. That empty TextView gets no tag, so onCreateContextMenu builds no
        // menu for it.
        if (folderId == 4
                && type != 4) {
            // empty view
            view = new TextView(getActivity());
        } else {

            MatchLog.v(TAG, "conversationListAdapter.getView(" + position
                    + ") sFolderId=" + MessagesHolderList.folderId + ", msgFolderId="
                    + msg.getFolderId() + ", type=" + type);
            LayoutInflater inflater = LayoutInflater.from(context);

            // Any row in folder 4 or of type 4 gets the right-hand bubble with an orange
            // background; type 1 rows use the left-hand bubble and all other types the plain
            // right-hand one.
            if (folderId == 4
                    || msg.getEmailType() == 4
                    || (folderId == 3
                    && msg.getEmailType() == 4 && msg
                    .isVIP())) {
                view = inflater.inflate(
                        R.layout.message_bubble_collapsed_right, parent,
                        false);
                RelativeLayout rl = (RelativeLayout) view
                        .findViewById(R.id.msg_contents);
                rl.setBackgroundResource(R.drawable.rectangle_orange);
            } else if (msg.getEmailType() == 1) {

                view = inflater.inflate(R.layout.message_bubble_collapsed_left,
                        parent, false);
            } else {
                view = inflater.inflate(
                        R.layout.message_bubble_collapsed_right, parent,
                        false);
            }

            // mIsAnimated lives on the message, so the fade-in plays once per locally created
            // message even though each notifyDataSetChanged re-inflates every visible row.
            if (msg.mIsCreatedLocally && msg.mIsAnimated == false) {
                msg.mIsAnimated = true;
                view.setAnimation(fadeInAnimation);
                view.getAnimation().start();

            }

            // Add the profile icon
            BezelImageView2 profileImage = (BezelImageView2) view
                    .findViewById(R.id.profile_image);
            msg.getImageUrl();
            profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profileImage.setErrorImageResId(R.drawable.no_img);
            // The sender's user id is kept as the image view's tag.
            profileImage.setTag(Long.valueOf(msg.getUserId()));

            // Add the profile icon
            if (type == 1) {

                // Type 1 rows show the message's own image URL, converted by ServerData with image
                // type 2, and a tap opens that user's profile; the other branch shows the current
                // user's picture and sets no tap handler.
                profileImage.setImageUrl(ServerData
                        .getImageUrlWithType(msg.getImageUrl(),
                                2), MatchApplication
                        .getInstance().getImageLoader());

                // Add comment image (photo thumbnail) left of the text bubble
                // if there is some image to show
                BezelImageView2 commentImage = (BezelImageView2) view
                        .findViewById(R.id.comment_image);
                commentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                commentImage.setErrorImageResId(R.drawable.no_img);
                // A message with email area id 33 shows a fixed bundled drawable instead of a
                // downloaded thumbnail.
                if (msg.getEmailAreaId() == 33) {
                    commentImage.setImageResource(R.drawable.starbucks);
                }
                else if (msg.getExternalImageUrl() != null) {
                    // If the external image is a placeholder thumbnail of the opposite gender to
                    // the current user, it is replaced with the placeholder for the user's own
                    // gender; a Male user, for example, sees the man placeholder in place of a URL
                    // containing sthumbnail_woman. Any other URL is shown unchanged.
                    String userGender = currentUser.mGender;
                    String externalImageUrl = ServerData.getImageUrlWithType(
                            msg.getExternalImageUrl(),
                            2);
                    MatchLog.v("URL PHOTO", "fullUrl : " + externalImageUrl);
                    if (userGender.equals("Male")
                            && externalImageUrl.contains("sthumbnail_woman")) {
                        externalImageUrl = "http://images.datingsite.example/mobile/sthumbnail_man80.png";
                    }

                    if (userGender.equals("Female")
                            && externalImageUrl.contains("sthumbnail_man")) {
                        externalImageUrl = "http://images.datingsite.example/mobile/sthumbnail_woman80.png";
                    }
                    commentImage.setVisibility(View.VISIBLE);
                    commentImage.setImageUrl(externalImageUrl, MatchApplication
                            .getInstance().getImageLoader());
                } else {
                    // With no external image the comment image is removed and the message text is
                    // pinned to the parent's left edge, where the thumbnail would otherwise sit.
                    TextView message = (TextView) view
                            .findViewById(R.id.message);
                    RelativeLayout.LayoutParams paramm = (RelativeLayout.LayoutParams) message
                            .getLayoutParams();
                    paramm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    message.setLayoutParams(paramm);
                    commentImage.setVisibility(View.GONE);
                }

                // Allow touch event to launch the profile
                profileImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openProfile(msg.getUserId());

                    }
                });

            } else {
                // Own messages use the current user's profile picture; a null mImageUrl is passed
                // on unconverted, so the image loader gets no URL.
                String imageUrl = currentUserProfile.mImageUrl;

                if (imageUrl != null) {
                    imageUrl = ServerData.getImageUrlWithType(imageUrl,
                            2);
                }
                profileImage.setImageUrl(imageUrl, MatchApplication
                        .getInstance().getImageLoader());

                // Same thumbnail handling as the type 1 branch, except that no scale type or error
                // image is set on the comment image.
                BezelImageView2 commentImage = (BezelImageView2) view
                        .findViewById(R.id.comment_image);

                if (msg.getEmailAreaId() == 33) {
                    commentImage.setImageResource(R.drawable.starbucks);
                }
                else if (msg.getExternalImageUrl() != null) {
                    String userGender = currentUser.mGender;
                    String externalImageUrl = ServerData.getImageUrlWithType(
                            msg.getExternalImageUrl(),
                            2);
                    if (userGender.equals("Male")
                            && externalImageUrl.contains("sthumbnail_woman")) {
                        externalImageUrl = "http://images.datingsite.example/mobile/sthumbnail_man80.png";
                    }

                    if (userGender.equals("Female")
                            && externalImageUrl.contains("sthumbnail_man")) {
                        externalImageUrl = "http://images.datingsite.example/mobile/sthumbnail_woman80.png";
                    }
                    commentImage.setVisibility(View.VISIBLE);
                    commentImage.setImageUrl(externalImageUrl, MatchApplication
                            .getInstance().getImageLoader());
                } else {
                    TextView message = (TextView) view
                            .findViewById(R.id.message);
                    RelativeLayout.LayoutParams paramm = (RelativeLayout.LayoutParams) message
                            .getLayoutParams();
                    paramm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    message.setLayoutParams(paramm);
                    commentImage.setVisibility(View.GONE);
                }

            }

            // Add the date stamp
            TextView date = (TextView) view.findViewById(R.id.msg_date);
            MatchLog.v(TAG, "receiverID=" + msg.mReceiverId + ", senderId="
                    + msg.mSenderId + ", type=" + msg.getEmailType()
                    + ", folderId" + msg.getFolderId());

            String lastText = getString(R.string.Last_Message);
            Date sendDate = msg.getSendDate();

            // Label shown with the send date: type 1 uses Received, type 4 Saved and every other
            // type sent.
            String typeText = "";
            if (type == 1) {
                typeText = getString(R.string.Received);
            } else if (type == 4) {
                typeText = getString(R.string.Saved);
            } else {
                typeText = getString(R.string.sent);
            }
            date.setText(DateFormatUtil.formatDate(getActivity(), sendDate,
                    new Date(), typeText));

            MatchLog.v(TAG, "isRead= " + msg.isRead());

            // Add unread indicator where necessary
            TextView newTag = (TextView) view.findViewById(R.id.new_tag);
            // Type 4 never shows the tag. A message counts as unread when isRead is false or its
            // read string is exactly "Not Yet Read"; it then shows bold text, the new label if
            // someone else sent it or the read string if the current user did, white on type 1 and
            // green otherwise.
            if (type == 4) {
                newTag.setVisibility(View.GONE);
            } else if (!msg.isRead()
                    || (msg.getEmailReadString() != null && "Not Yet Read"
                    .equals(msg.getEmailReadString()))) {
                newTag.setVisibility(View.VISIBLE);
                newTag.setTypeface(null, Typeface.BOLD);
                if (currentUserProfile.mUserId != msg.getSenderId()) {
                    newTag.setText(getResources().getString(R.string.txt_new));
                } else {
                    newTag.setText(msg.getEmailReadString());
                }
                if (msg.getEmailType() == 1) {

                    newTag.setTextColor(getResources().getColor(R.color.white));
                } else {
                    newTag.setTextColor(getResources().getColor(R.color.green));
                }

            } else {
                // For read messages the tag stays hidden on type 1 or when the current user's mErn
                // is false; otherwise the read string is shown in orange at normal weight.
                if (msg.getEmailType() == 1
                        || !currentUser.mErn) {
                    newTag.setVisibility(View.GONE);
                } else {
                    newTag.setText(msg.getEmailReadString());
                    newTag.setTextColor(getResources().getColor(R.color.orange));
                    newTag.setTypeface(null, Typeface.NORMAL);
                }
            }

            // Add the subject line
            TextView name = (TextView) view.findViewById(R.id.msg_subject);
            // Photo comments with a gender get a sentence chosen by whether the current user sent
            // them and whether the gender is Male or Female; for any other gender value the
            // subject view keeps its layout text. All other messages show their subject.
            if (msg.getCommType() != null && msg.getGender() != null) {
                if (msg.getCommType().equals("PhotoComment")) {
                    if (currentUserProfile.mUserId == msg.getSenderId()) {
                        if (msg.getGender().equals("Male")) {
                            name.setText(getResources().getString(
                                    R.string.you_commented_on_his_photo));
                        } else if (msg.getGender().equals("Female")) {
                            name.setText(getResources().getString(
                                    R.string.you_commented_on_her_photo));
                        }
                    } else {
                        if (msg.getGender().equals("Male")) {
                            name.setText(getResources().getString(
                                    R.string.he_commented_on_your_photo));
                        } else if (msg.getGender().equals("Female")) {
                            name.setText(getResources().getString(
                                    R.string.she_commented_on_your_photo));
                        }
                    }

                } else {
                    name.setText(msg.getSubject());
                }
            } else {

                name.setText(msg.getSubject());
            }

            // Reply button logic
            RelativeLayout navLayout = (RelativeLayout) view
                    .findViewById(R.id.msg_nav);
            final ImageButton replyButton = (ImageButton) view
                    .findViewById(R.id.msg_reply_btn);
            // Only layouts that contain msg_reply_btn get a reply handler.
            if (replyButton != null) {
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // The press is ignored while reply buttons are disabled; startNewMessage
                        // and editMessage disable them before handing a message to the host, and
                        // enableReplyButtons turns them back on.
                        if (msg.mIsReplyButtonActive) {
                            sendListener.sendMessage(msg, 1);
                        }

                    }
                });

                // Runs after the row is laid out; both branches set the button's width and height
                // to MATCH_PARENT on its existing layout params.
                navLayout.post(new Runnable() {
                    @Override
                    public void run() {

                        LayoutParams currentLp = replyButton.getLayoutParams();

                        if (msg.getEmailType() == 1) {
                            currentLp.width = LayoutParams.MATCH_PARENT;
                            currentLp.height = LayoutParams.MATCH_PARENT;
                        } else {
                            currentLp.width = LayoutParams.MATCH_PARENT;
                            currentLp.height = LayoutParams.MATCH_PARENT;
                        }
                    }
                });
            }
            // If a VIP Message, then show the VIP tag.
            TextView vipImage = (TextView) view.findViewById(R.id.vip);
            // VIP tag and background are handled only for messages whose own folder id is not 3;
            // for those the layout's default applies. While MessagesHolderList shows folder 4 the
            // background is left as set earlier.
            if (msg.getFolderId() != 3) {
                if (msg.isVIP()) {
                    vipImage.setVisibility(View.VISIBLE);
                    RelativeLayout rl = (RelativeLayout) view
                            .findViewById(R.id.msg_contents);

                    if (MessagesHolderList.folderId != 4) {
                        if (msg.getEmailType() == 1) {
                            rl.setBackgroundResource(R.drawable.rectangle_green_white);
                        } else if (msg.getEmailType() == 4) {
                            rl.setBackgroundResource(R.drawable.rectangle_orange);
                        } else {
                            rl.setBackgroundResource(R.drawable.rectangle_green_gray);
                        }
                    }
                } else {
                    vipImage.setVisibility(View.GONE);
                }
            }

            // Add expand / collapse function for the message body

            String more = getString(R.string.MORE);
            String less = getString(R.string.LESS);

            RelativeLayout messageInnerLayout = (RelativeLayout) view
                    .findViewById(R.id.msg_contents);
            final TextView mMoreLessTextView = (TextView) messageInnerLayout
                    .findViewById(R.id.more_less);
            final TextView message2 = (TextView) messageInnerLayout
                    .findViewById(R.id.message);

            TextView message = (TextView) view.findViewById(R.id.message);

            // Raw line breaks become <br/> because Html.fromHtml ignores plain newlines; for
            // example "Hi\nthere" becomes "Hi<br/>there" and renders on two lines.
            String bodyWithNewLines = msg.getBody().replaceAll("(\r\n|\n)",
                    "<br/>");
            message.setText(message != null ? Html.fromHtml(bodyWithNewLines)
                    : null);

            // Shows or hides the more/less toggle once the body has been measured; see
            // bindExpandToggle.
            bindExpandToggle(msg, mMoreLessTextView, message);
            // Expanded state is kept on the message so it survives rebinding: expanded rows allow
            // up to 1000 lines and show the less label, collapsed rows are cut to
            // collapsedMaxLines and show the more label.
            if (msg.mIsExpanded) {
                message2.setMaxLines(1000);
                mMoreLessTextView.setText(less);
                msg.mIsExpanded = true;

            } else {
                // collapsedMaxLines is a static field shared by all rows. It is 4 for photo
                // comments and 5 otherwise; bindExpandToggle works out the same limit from its
                // own row.
                if (("" + msg.getCommType()).equals("PhotoComment")) {
                    collapsedMaxLines = 4;
                } else {
                    collapsedMaxLines = 5;
                }

                message2.setMaxLines(collapsedMaxLines);
                mMoreLessTextView.setText(more);
                msg.mIsExpanded = false;
            }
            // Tapping the bubble flips mIsExpanded and calls notifyDataSetChanged, which rebinds
            // all rows so the branch above applies the new limit; it also fires the data-set
            // observer and thus fetchUnreadMessages.
            messageInnerLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    boolean isExpanded = msg.mIsExpanded;
                    if (isExpanded) {
                        msg.mIsExpanded = false;
                        adapter.notifyDataSetChanged();

                    } else {
                        msg.mIsExpanded = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            mMoreLessTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean isExpanded = msg.mIsExpanded;
                    if (isExpanded) {
                        msg.mIsExpanded = false;
                        // The toggle label animates in place instead of rebinding: on API 11 and
                        // later ObjectAnimator drives setMaxLines through the "maxLines" property
                        // over 300 ms, and older versions set the limit at once. Collapsing here
                        // uses a fixed 5 lines.
                        if (Build.VERSION.SDK_INT >= 11) {
                            ObjectAnimator mAnimator = ObjectAnimator
                                    .ofInt(message2, "maxLines", 5).setDuration(
                                            300);
                            mAnimator.start();
                        } else {
                            message2.setMaxLines(5);
                        }
                        mMoreLessTextView.setText(getString(R.string.MORE));

                    } else {
                        msg.mIsExpanded = true;
                        if (Build.VERSION.SDK_INT >= 11) {
                            ObjectAnimator mAnimator = ObjectAnimator
                                    .ofInt(message2, "maxLines", 1000)
                                    .setDuration(300);

                            mAnimator.start();
                        } else {
                            message2.setMaxLines(1000);
                        }
                        mMoreLessTextView.setText(getString(R.string.LESS));

                    }
                }
            });

            // Returning false leaves the long press unconsumed.
            messageInnerLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            // The message is stored as the row's tag; onCreateContextMenu and
            // onContextItemSelected read it back from the target view.
            view.setTag(msg);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void bindExpandToggle(final EmailThreadedMessage item,
            final TextView mExpandToggle, final TextView bodyView) {

        // Posted to the list view because getLineCount only reflects the text after the body
        // TextView has been laid out.
        getListView().post(new Runnable() {
            @Override
            public void run() {

                // The toggle appears only when the body has more lines than this row's
                // collapsed limit. For example, with a limit of 5, a 5-line body shows no toggle
                // and a 6-line body shows it.
                int rowMaxLines = ("" + item.getCommType()).equals("PhotoComment") ? 4 : 5;
                if (bodyView.getLineCount() > rowMaxLines) {

                    mExpandToggle.setVisibility(View.VISIBLE);
                } else {
                    mExpandToggle.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Whatever the folder, the loader sorts ascending by SendDate, so the oldest message comes
     * first and, with stack-from-bottom, the newest sits at the bottom.
     */
    public String getSortOrder() {
        if (MessagesHolderList.folderId == 4) {
        }
        return "SendDate ASC";
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ComposeFragment cb = (ComposeFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(
                        R.id.compose_box_fragment);
        // The menu is built only while the compose box fragment is absent or hidden.
        if (cb == null || (cb != null && !cb.isVisible())) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Rows drawn as empty placeholders carry no message tag and return here with no items.
            EmailThreadedMessage msg = (EmailThreadedMessage) info.targetView
                    .getTag();
            if (msg == null) {
                return;
            }
            menu.setHeaderTitle(getResources().getString(
                    R.string.message_option_header));

            // Folder 3 rows get one restore-or-trash item, worded by email type and by isRffMode,
            // followed by permanent delete; onContextItemSelected answers both ids.
            if (MessagesHolderList.folderId == 3) {
                if (MessagesHolderList.isRffMode) {
                    if (msg.getEmailType() == 2) {
                        menu.add(
                                0,
                                MESSAGE_TRASH_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.Rff_trash_option));
                    } else if (msg.getEmailType() == 4) {
                        menu.add(
                                0,
                                MESSAGE_TRASH_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.trash_restore_to_drafts));
                    } else {
                        menu.add(
                                0,
                                MESSAGE_TRASH_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.Rff_trash_option));

                    }

                    menu.add(
                            0,
                            TRASH_DELETE_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.trash_permanently_delete));
                } else {
                    if (msg.getEmailType() == 2) {
                        menu.add(
                                0,
                                MESSAGE_TRASH_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.trash_restore_to_messages));
                    } else if (msg.getEmailType() == 4) {
                        menu.add(
                                0,
                                MESSAGE_TRASH_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.trash_restore_to_drafts));
                    } else {
                        menu.add(
                                0,
                                MESSAGE_TRASH_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.trash_restore_to_messages_filtered));

                    }

                    menu.add(
                            0,
                            TRASH_DELETE_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.trash_permanently_delete));

                }

            } else if (MessagesHolderList.folderId == 4) {
                // Folder 4 rows get the resume_draft and menu_item_delete_message_draft items.
                menu.add(
                        0,
                        RESUME_DRAFT_CONTEXT_MENU_ITEM,
                        0,
                        getResources().getString(R.string.resume_draft));
                menu.add(
                        0,
                        DELETE_MESSAGE_CONTEXT_MENU_ITEM,
                        0,
                        getResources().getString(
                                R.string.menu_item_delete_message_draft));
            } else if (MessagesHolderList.folderId == 99) {
                // In folder 99, a message from someone else that is not a photo comment offers no
                // thanks; otherwise a non-photo-comment offers writing a new message. Delete, with
                // order 1 so it sorts after the first item, is added only for messages with a
                // positive id that were not created locally.
                if (currentUserProfile != null
                        && currentUserProfile.mUserId != msg.getSenderId()
                        && !msg.isPhotoComment()) {
                    menu.add(
                            0,
                            SAY_NO_THANKS_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.menu_item_say_no_thanks));
                } else {
                    if (!msg.isPhotoComment()) {

                        menu.add(
                                0,
                                WRITE_NEW_MESSAGE_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.menu_item_write_new_message));
                    }
                }
                if (msg.getId() > 0 && msg.mIsCreatedLocally == false) {
                    menu.add(
                            0,
                            DELETE_MESSAGE_CONTEXT_MENU_ITEM,
                            1,
                            getResources().getString(
                                    R.string.menu_item_delete_message));
                }
            } else if (MessagesHolderList.isRffMode) {

                // In isRffMode outside folders 3, 4 and 99, only the no-thanks and delete items
                // can appear.
                if (currentUserProfile != null
                        && currentUserProfile.mUserId != msg.getSenderId()
                        && !msg.isPhotoComment()) {
                    menu.add(
                            0,
                            SAY_NO_THANKS_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.menu_item_say_no_thanks));
                }

                if (msg.getId() > 0 && msg.mIsCreatedLocally == false) {
                    menu.add(
                            0,
                            DELETE_MESSAGE_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.menu_item_delete_message));
                }

            } else {
                // If is not the current users mesage and the message is not a
                // photo comment, then attach the no thanks option.
                if (currentUserProfile != null
                        && currentUserProfile.mUserId != msg.getSenderId()
                        && !msg.isPhotoComment()) {
                    menu.add(
                            0,
                            SAY_NO_THANKS_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.menu_item_say_no_thanks));
                } else
                    // If sent by the user, allow the user to write a new message
                    if (currentUserProfile != null
                            && currentUserProfile.mUserId == msg.getSenderId()) {
                        menu.add(
                                0,
                                WRITE_NEW_MESSAGE_CONTEXT_MENU_ITEM,
                                0,
                                getResources().getString(
                                        R.string.menu_item_write_new_message));
                    }

                // If the message being long pressed is not a new message, give
                // the option to delete it.
                if (msg.getId() > 0 && msg.mIsCreatedLocally == false) {
                    menu.add(
                            0,
                            DELETE_MESSAGE_CONTEXT_MENU_ITEM,
                            0,
                            getResources().getString(
                                    R.string.menu_item_delete_message));
                }
            }
        }
    }

    /*
     * Context menu item ids
     */

    static final int SAY_NO_THANKS_CONTEXT_MENU_ITEM = 1;
    /**
     * Item ids used when building the menu and switched on in onContextItemSelected; 30 and 31
     * appear only in folder 3 menus.
     */
    static final int DELETE_MESSAGE_CONTEXT_MENU_ITEM = 2;
    static final int WRITE_NEW_MESSAGE_CONTEXT_MENU_ITEM = 3;
    static final int RESUME_DRAFT_CONTEXT_MENU_ITEM = 4;
    static final int MESSAGE_TRASH_CONTEXT_MENU_ITEM = 30;
    static final int TRASH_DELETE_CONTEXT_MENU_ITEM = 31;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info and tagged message come from the long-pressed row; they are final so the
        // dialog callback below can use them.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        final EmailThreadedMessage msg = (EmailThreadedMessage) info.targetView
                .getTag();
        switch (item.getItemId()) {
            case TRASH_DELETE_CONTEXT_MENU_ITEM:
                // Permanent delete waits for confirmation; the row and message are only acted on
                // if the positive button is pressed.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        getActivity());
                dialog.setMessage(getString(R.string.txt_delete_from_trash_message));
                dialog.setPositiveButton(R.string.btn_delete_from_trash,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedView = info.targetView;
                                handleDelete(msg);
                            }
                        });
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.create().show();

                break;

            case RESUME_DRAFT_CONTEXT_MENU_ITEM:

                // Finds the conversation list fragment by its container id; when its adapter holds
                // only this row, the empty-state title and text are blanked and the separator
                // hidden before the row is removed.
                ConversationList msgList = (ConversationList) getActivity()
                        .getSupportFragmentManager().findFragmentById(
                                R.id.conversation_ui_list_fragment);
                if (msgList.adapter.getCount() == 1) {
                    TextView draftsText = (TextView) getActivity().findViewById(
                            R.id.no_data_title);
                    View divider = getActivity().findViewById(R.id.separator);
                    TextView emptyButtonBox = (TextView) getActivity()
                            .findViewById(R.id.no_data_text);
                    draftsText.setText("");
                    emptyButtonBox.setText("");
                    divider.setVisibility(View.INVISIBLE);
                }
                msgList.adapter.remove(msg);

                // The message leaves the list and goes to the host with sendType 2.
                editMessage(msg);
                break;
            case MESSAGE_TRASH_CONTEXT_MENU_ITEM:

                selectedView = info.targetView;
                getListView().requestFocus();

                // If the row is the last one the activity finishes after trashing; otherwise
                // suppressReload keeps the next loader result from replacing the adapter's
                // contents.
                if (getListAdapter().getCount() == 1) {

                    trashMessage(msg);
                    selectedView = null;
                    getActivity().finish();
                } else {

                    trashMessage(msg);
                    selectedView = null;

                    suppressReload = true;
                }

                break;
            case DELETE_MESSAGE_CONTEXT_MENU_ITEM:
                selectedView = info.targetView;
                confirmDelete(msg);
                break;
            case WRITE_NEW_MESSAGE_CONTEXT_MENU_ITEM:
                startNewMessage(msg);
                break;
            case SAY_NO_THANKS_CONTEXT_MENU_ITEM:
                sayNoThanks(msg);
                break;

        }
        // Every item id, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Moves a message out of its folder to folder 0, removes it from the List
     * and displays the new list
     */
    final void moveToFolder(EmailThreadedMessage msg) {
        // The service moves the message from its current folder to folder 0, and the row is
        // removed locally at once without waiting for a reload.
        int folderId = msg.getFolderId();
        EmailThreadService.moveMessage(getActivity(), msg.getId(),
                folderId, 0);

        adapter.remove(msg);
        adapter.notifyDataSetChanged();
    }

    private void startNewMessage(EmailThreadedMessage msg) {
        // Reply buttons are turned off before the host gets a message; enableReplyButtons
        // reactivates them.
        disableReplyButtons();
        // The new message copies only addressing, profile and VIP fields from msg, with an empty
        // subject, the current time as send date and the profile image URL as its image, and goes
        // to the host with sendType 0.
        EmailThreadedMessage newMsg = new EmailThreadedMessage();
        newMsg.setOtherHandle(msg.getOtherHandle());
        newMsg.setOtherUserId(msg.getOtherUserId());
        newMsg.setImageUrl(msg.getProfileImageURL());
        newMsg.setPlatinum(msg.isPlatinum());
        newMsg.setProfileHandle(msg.getProfileHandle());
        newMsg.setProfileImageURL(msg.getProfileImageURL());
        newMsg.setSubject("");
        newMsg.setVIP(msg.isVIP());
        newMsg.setParentEmailHeaderId(msg.getParentEmailHeaderId());
        newMsg.setSendDate(new Date());
        sendListener.sendMessage(newMsg, 0);

        // Start new message filling in to from their name and image and a blank
        // subject

    }

    private void editMessage(EmailThreadedMessage msg) {
        disableReplyButtons();
        EmailThreadedMessage newMsg = new EmailThreadedMessage();
        newMsg.setOtherHandle(msg.getOtherHandle());
        newMsg.setOtherUserId(msg.getOtherUserId());
        newMsg.setImageUrl(msg.getProfileImageURL());
        newMsg.setPlatinum(msg.isPlatinum());
        newMsg.setProfileHandle(msg.getProfileHandle());
        newMsg.setProfileImageURL(msg.getProfileImageURL());
        newMsg.setSubject(msg.getSubject());
        newMsg.setEmailType(msg.getEmailType());
        newMsg.setVIP(msg.isVIP());
        // The stored body becomes plain text: newlines turn into <br/>, Html.fromHtml renders them
        // and toString drops the markup, so "a\r\nb" ends as "a" and "b" separated by a newline.
        newMsg.setBody(Html.fromHtml(
                msg.getBody().replaceAll("(\r\n|\n)", "<br/>")).toString());
        newMsg.setParentEmailHeaderId(msg.getParentEmailHeaderId());
        // Unlike startNewMessage, the copy keeps the original id, email type, body and send date.
        newMsg.setId(msg.getId());
        newMsg.setSendDate(msg.getSendDate());
        MatchLog.d(TAG, "check for rff" + msg.getParentEmailHeaderId());
        sendListener.sendMessage(newMsg, 2);

    }

    private void sayNoThanks(EmailThreadedMessage msg) {
        // A message whose mNoThanksState is already set gets an alert instead of a second
        // no-thanks screen.
        if (!msg.mNoThanksState) {
            EmailNoThanks.start(getActivity(), msg,
                    21);
        } else {
            showNoThanksAlreadySent();
        }
    }

    /**
     * Turns off the reply buttons
     */
    public void disableReplyButtons() {
        setReplyButtonsActive(false);
    }

    /**
     * Turns on the reply buttons
     */
    public void enableReplyButtons() {
        setReplyButtonsActive(true);
    }

    /**
     * Sets the reply button state of all loaded messages
     */
    private void setReplyButtonsActive(boolean isActive) {
        MatchLog.v(TAG, " #*# setReplyButtonsState: " + isActive);
        // Sets the flag on each message in the shared list; the reply handler reads it at press
        // time, so no rebind is needed.
        if (messages != null) {
            for (EmailThreadedMessage thread : messages) {
                if (thread != null) {
                    thread.mIsReplyButtonActive = isActive;
                }
            }
        }
    }

    /**
     * Shows an alert that a no thanks was already sent for this message
     */
    private void showNoThanksAlreadySent() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.txt_email_no_thanks_already_sent));
        alert.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        alert.show();
    }

    protected void confirmDelete(final EmailThreadedMessage reportMsg) {
        // The confirmation text differs for type 4 messages; handleDelete runs only if OK is
        // pressed.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete))
                .setMessage(
                        reportMsg.getEmailType() == 4 ? getString(R.string.txt_draft_will_be_deleted)
                                : getString(R.string.txt_message_will_be_deleted))
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleDelete(reportMsg);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    void handleDelete(EmailThreadedMessage msg) {
        // Set first so the loader result triggered by reloadMessages at the end does not refill
        // the adapter.
        suppressReload = true;
        MatchLog.v(TAG, "handleDelete: " + msg.getSubject());

        // Messages already in folder 3 are moved to folder 0; messages in any other folder are
        // moved to folder 3.
        if (msg.getFolderId() == 3) {
            EmailThreadService.moveMessage(getActivity(), msg.mId,
                    msg.getFolderId(), 0);
        } else {
            EmailThreadService.moveMessage(getActivity(), msg.mId,
                    msg.getFolderId(), 3);
        }

        // Both branches delete the provider row; the row is removed from the adapter only while
        // the adapter still has items.
        if (getListAdapter().getCount() == 0) {
            EmailThreadProvider.delete(getActivity(), msg);
        } else {
            EmailThreadProvider.delete(getActivity(), msg);
            adapter.remove(msg);

        }
        reloadMessages();
    }

    private void animateCollapse(final View v,
            final Animation.AnimationListener listener) {
        // Fades the view out, then shrinks its height to zero over 300 ms and finally sets it
        // GONE; for a 200-pixel view at interpolated time 0.25 the height is 200 - 50 = 150. The
        // view must have been measured before this is called.
        final int mOriginalHeight = v.getMeasuredHeight();
        final Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = mOriginalHeight
                            - (int) (mOriginalHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        if (listener != null) {
            a.setAnimationListener(listener);
        }

        // The fade-out's listener starts the collapse when the fade ends; setting it here replaces
        // any listener from an earlier call.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(a);

            }
        });
        v.startAnimation(fadeOutAnimation);

    }

    void openProfile(long userId) {

        ProfileNavigator.openProfile(getActivity(), userId,
                751);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException if the host does not implement
        // OnMessageSendListener, since reply and compose actions depend on it.
        try {
            sendListener = (OnMessageSendListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    void fetchUnreadMessages() {

        // Walks the adapter's rows and asks EmailThreadService to fetch each type 1 message that
        // is still unread.
        for (int i = 0; i < adapter.getCount(); i++) {
            EmailMessage m = adapter.getItem(i);
            if (m.getEmailType() == 1 && !m.isRead()) {
                fetchMessageIfUnread(m);
            }
        }
    }

    void fetchMessageIfUnread(EmailMessage message) {
        // Repeats the type and read checks so it can also be called on its own.
        if (message.getEmailType() == 1 && !message.isRead()) {
            EmailThreadService.getMessage(getActivity(),
                    message.getFolderId(), message.getId(),
                    message.getParentEmailHeaderId(), 0);

        }
    }

    /**
     * Moves a message out of folder 4 into the folder matching its email type
     * and removes it from the list
     */
    private void trashMessage(EmailThreadedMessage msg) {
        // The move is from folder 4 to the folder whose id equals the message's email type; the
        // activity finishes when the removed row was the last one.
        EmailThreadService.moveMessage(getActivity(), msg.getId(), 4,
                msg.getEmailType());
        if (getListAdapter().getCount() == 1) {
            adapter.remove(msg);
            getActivity().finish();
        } else {
            adapter.remove(msg);
        }
    }

    /**
     * An ArrayAdapter whose rows are all built by the enclosing fragment's buildMessageView;
     * because getView is overridden, the layout id given to super is never inflated.
     */
    public class ConversationListAdapter extends
            ArrayAdapter<EmailThreadedMessage> {
        Context context;

        int layoutResourceId;

        /**
         * Messages shown in this list
         */
        ArrayList<EmailThreadedMessage> items = null;

        public ConversationListAdapter(Context context, int layoutId,
                ArrayList<EmailThreadedMessage> data) {
            super(context, layoutId, data);
            layoutResourceId = layoutId;
            this.context = context;
            // items is the same list passed to super, so it reflects ArrayAdapter's add, remove
            // and clear, and getCount below counts it directly.
            this.items = data;
            MatchLog.v(TAG, "ConversationListAdapter - data: " + data.size());
        }

        @Override
        public void setNotifyOnChange(boolean notifyOnChange) {
            super.setNotifyOnChange(notifyOnChange);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildMessageView(position, convertView, parent, items, context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

    }

    /**
     * Receives the loader's cursor of message models and, through processCursor, either replaces
     * the adapter contents, starts a first message for an empty conversation or closes the screen.
     */
    final class MessageLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<ObjectCursor<EmailThreadedMessage>> {
        private ArrayList<EmailThreadedMessage> messageList;

        /**
         * Context to be used for creating the cursors
         */
        private final Context context;

        /**
         * Reference to the list adapter in order to interact with the received
         * cursors
         */
        private ConversationListAdapter listAdapter;

        /**
         * Becomes true after the first non-empty result; an empty result after that finishes the
         * activity.
         */
        boolean loaded = false;

        @Override
        public void onLoadFinished(
                Loader<ObjectCursor<EmailThreadedMessage>> loader,
                ObjectCursor<EmailThreadedMessage> data) {
            processCursor(loader, data);
        }

        private MessageLoaderCallbacks(Context context,
                ArrayList<EmailThreadedMessage> messageList,
                ConversationListAdapter listAdapter) {
            this.context = context;
            this.messageList = messageList;
            this.listAdapter = listAdapter;
        }

        @Override
        public Loader<ObjectCursor<EmailThreadedMessage>> onCreateLoader(int id,
                Bundle bundle) {
            ObjectCursorLoader cursorLoader = null;
            // Only id 50, the one used by initLoader, builds a loader; any other id logs an error
            // and returns null.
            switch (id) {
                case 50: {
                    String[] projection = EmailThreadProvider.MESSAGE_CONTENT_PROJECTION;
                    Uri uri = Uri.parse(bundle
                            .getString("conversation-user-uri"));
                    int userId = bundle.getInt("conversation-selection");
                    // The selection limits rows to the other user, for example "OtherUserId = 42"
                    // for user 42; the id is an int read from the bundle.
                    String select = "OtherUserId = " + userId;
                    cursorLoader = new ObjectCursorLoader<EmailThreadedMessage>(
                            context, uri, projection,
                            EmailThreadedMessage.FACTORY, getSortOrder(), select);
                    break;
                }
                default:
                    MatchLog.e("ObjectCursorDemo",
                            "Creating a ConversationUser loader with an invalid ID");
                    break;
            }
            return cursorLoader;
        }

        @Override
        public void onLoaderReset(Loader loader) {

            MatchLog.v(TAG,
                    "public void onLoaderReset(Loader loader) conversationlist");
        }

        public void processCursor(
                Loader<ObjectCursor<EmailThreadedMessage>> loader,
                ObjectCursor<EmailThreadedMessage> threadCursor) {
            MatchLog.v(TAG, "onLoadFinished... " + System.currentTimeMillis());

            // Models are gathered into a new list so the adapter's list is only touched by clear
            // and addAll at the end.
            ArrayList<EmailThreadedMessage> temp = new ArrayList<EmailThreadedMessage>();

            // A conversation without messages opens the compose box for a first message; once
            // messages were shown, an empty cursor (the last one deleted) closes the screen.
            if (threadCursor == null || !threadCursor.moveToFirst()) {
                if (loaded) {
                    getActivity().finish();
                } else if (listAdapter.isEmpty()) {
                    // Builds an unsent message addressed to the other user, taking the handle from
                    // their stored profile, and posts startNewMessage so the compose flow opens
                    // after this callback returns.
                    final EmailThreadedMessage first = new EmailThreadedMessage();
                    first.setOtherUserId(otherUserId);
                    first.setOtherHandle(ProfileProvider.getProfileById(context, otherUserId).mHandle);
                    new Handler().post(new Runnable() {
                        public void run() {
                            startNewMessage(first);
                        }
                    });
                }
            } else {
                loaded = true;
                do {
                    EmailThreadedMessage msg = threadCursor.getModel();
                    temp.add(msg);
                    String body = msg.getBody();
                    MatchLog.i(TAG, temp.size() - 1 + ": " + body);
                } while (threadCursor.moveToNext());

                // The new list is kept only in this field; the adapter keeps its own list and
                // receives the models through addAll.
                messageList = temp;

                // A pending suppressReload swallows exactly one result and leaves the adapter as
                // edited locally.
                if (suppressReload) {
                    suppressReload = false;
                } else {
                    // clear and addAll each notify observers, so the list redraws and
                    // fetchUnreadMessages runs for the new rows.
                    listAdapter.clear();
                    listAdapter.addAll(messageList);
                }
            }

        }
    }
}
