/*
 * Defines a shared vocabulary of action names, category names, extra keys and small integer codes,
 * plus an Intent subclass that only forwards its constructors to Intent. Senders and receivers
 * that use these constants agree on the same strings without retyping them. Most string values are
 * built as a common prefix plus a segment such as "action.", "category.", "extra." or "result.",
 * followed by a suffix. A few are written out in full or use other prefixes. No instance state is
 * added, so each constant works just as well on a plain Intent as on a MatchIntent.
 */
package com.zentafen.android.matchcore.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Subclasses Intent without adding fields or overriding behaviour, so it carries exactly what an
 * Intent carries. Its static constants are the main content and are referenced through the class
 * name.
 */
public class MatchIntent extends Intent {

    /**
     * Prefix for most keys in this class. Every constant built from it is a compile-time constant
     * expression, so Java inlines the full string into each class that reads it. If this value
     * changes, all users must be recompiled, or they will keep matching the old strings.
     */
    private static final String NAMESPACE = "com.zentafen.intent.";

    // ACTIONS
    public static final String ACTION_COUNT = NAMESPACE + "action.COUNT";
    public static final String ACTION_DELETE = NAMESPACE + "action.DELETE";
    public static final String ACTION_GET = NAMESPACE + "action.GET";
    public static final String ACTION_LOAD = NAMESPACE + "action.LOAD";
    public static final String ACTION_MOVE = NAMESPACE + "action.MOVE";
    public static final String ACTION_PURGE = NAMESPACE + "action.PURGE";
    public static final String ACTION_POST = NAMESPACE + "action.POST";
    public static final String ACTION_PUT = NAMESPACE + "action.PUT";
    public static final String ACTION_RESPOND = NAMESPACE + "action.RESPOND";
    public static final String ACTION_THREAD = NAMESPACE + "action.THREAD";
    public static final String ACTION_SEND = NAMESPACE + "action.SEND";
    public static final String ACTION_RESTORE = NAMESPACE + "action.RESTORE";
    public static final String ACTION_UPDATE = NAMESPACE + "action.UPDATE";

    // AUTHENTICATION
    public static final String ACTION_AUTHENTICATE = NAMESPACE + "action.AUTHENTICATE";
    public static final String ACTION_SIGN_IN = NAMESPACE + "action.SIGN_IN";
    public static final String ACTION_SIGN_OUT = NAMESPACE + "action.SIGN_OUT";

    // LAUNCHERS
    public static final String ACTION_LAUNCH_HOME = NAMESPACE + "action.ACTION_LAUNCH_HOME";
    public static final String ACTION_LAUNCH_MY_PROFILE = NAMESPACE + "action.ACTION_LAUNCH_MY_PROFILE";
    public static final String ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD = NAMESPACE + "action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD";
    public static final String ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY = NAMESPACE + "action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY";
    public static final String ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_EXTERNAL = NAMESPACE + "action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_EXTERNAL";
    public static final String ACTION_LAUNCH_EMAIL = NAMESPACE + "action.ACTION_LAUNCH_EMAIL";
    public static final String ACTION_LAUNCH_EMAIL_INBOX = NAMESPACE + "action.ACTION_LAUNCH_EMAIL_INBOX";
    public static final String ACTION_LAUNCH_REVERSE_MATCHES_SEARCH = NAMESPACE + "action.ACTION_LAUNCH_REVERSE_MATCHES_SEARCH";
    public static final String ACTION_LAUNCH_WINKS = NAMESPACE + "action.ACTION_LAUNCH_WINKS";
    public static final String ACTION_LAUNCH_MUTUAL_MATCHES_SEARCH = NAMESPACE + "action.ACTION_LAUNCH_MUTUAL_MATCHES_SEARCH";
    public static final String ACTION_LAUNCH_SETTINGS = NAMESPACE + "action.ACTION_LAUNCH_SETTINGS";
    public static final String ACTION_LAUNCH_RATE_CARD = NAMESPACE + "action.ACTION_LAUNCH_RATE_CARD";
    public static final String ACTION_LAUNCH_PHOTO_LIKES = NAMESPACE + "action.ACTION_LAUNCH_PHOTO_LIKES";
    public static final String ACTION_LAUNCH_SEARCH = NAMESPACE + "action.ACTION_LAUNCH_SEARCH";
    public static final String ACTION_LAUNCH_LIKES_LIST = NAMESPACE + "action.ACTION_LAUNCH_LIKES_LIST";
    public static final String ACTION_LAUNCH_DAILY_MATCHES = NAMESPACE + "action.ACTION_LAUNCH_DAILY_MATCHES";
    public static final String ACTION_LAUNCH_DAILY_MATCHES_THEYRE_INTERESTED = NAMESPACE + "action.ACTION_LAUNCH_DAILY_MATCHES_THEYRE_INTERESTED";
    public static final String ACTION_LAUNCH_STREAM = NAMESPACE + "action.ACTION_LAUNCH_STREAM";
    public static final String ACTION_LAUNCH_UNHIDE_PROFILE = NAMESPACE + "action.ACTION_LAUNCH_UNHIDE_PROFILE";
    public static final String ACTION_LAUNCH_TIPS_N_TRICKS = NAMESPACE + "action.ACTION_LAUNCH_TIPS_N_TRICKS";
    public static final String ACTION_LAUNCH_FAVORITES = NAMESPACE + "action.ACTION_LAUNCH_FAVORITES";

    public static final String ACTION_LAUNCH_CONNECTIONS = NAMESPACE + "action.ACTION_LAUNCH_CONNECTIONS";
    /**
     * The field name and its string value differ in spelling. Callers must refer to this field
     * name as it stands, and the value still resolves to "...action.UNBLOCK".
     */
    public static final String ACITON_UNBLOCK = NAMESPACE + "action.UNBLOCK";
    public static final String ACTION_BLOCK = NAMESPACE + "action.BLOCK";
    public static final String ACTION_TRIGGER_MESSAGE_READ = NAMESPACE + "action.TRIGGER_MESSAGE_READ";
    public static final String ACTION_LAUNCH_WVM = NAMESPACE + "action.ACTION_LAUNCH_WVM";
    public static final String ACTION_LAUNCH_WFM = NAMESPACE + "action.ACTION_LAUNCH_WFM";

    // CATEGORIES
    public static final String CATEGORY_BATCH_SEARCH = NAMESPACE + "category.BATCH_SEARCH";
    public static final String CATEGORY_AUTH = NAMESPACE + "category.AUTH";
    public static final String CATEGORY_SEARCH = NAMESPACE + "category.SEARCH";
    public static final String CATEGORY_MIXER = NAMESPACE + "category.MIXER";
    public static final String CATEGORY_DAILY_FIVE = NAMESPACE + "category.DAILY_FIVE";
    public static final String CATEGORY_CONTACT = NAMESPACE + "category.CONTACT";
    public static final String CATEGORY_SUBSCRIPTION = NAMESPACE + "category.SUBSCRIPTION";
    public static final String CATEGORY_PROFILE_WIZARD_QUESTIONS = NAMESPACE + "category.CATEGORY_PROFILE_WIZARD_QUESTIONS";
    /**
     * This key sits under the "result." segment, not "category.", even though it is declared among
     * the categories.
     */
    public static final String RESULT_PROFILE_WIZARD_QUESTIONS = NAMESPACE + "result.PROFILE_WIZARD_QUESTIONS";
    public static final String CATEGORY_SUBSCRIPTION_RFF = NAMESPACE + "category.SUBSCRIPTION_RFF";
    public static final String CATEGORY_SUBSCRIPTION_RFFDETAILS = NAMESPACE + "category.SUBSCRIPTION_RFFDETAILS";
    public static final String CATEGORY_FORGOT_PASSWORD = NAMESPACE + "category.FORG0T_PASSWORD";
    public static final String CATEGORY_NO_THANKS = NAMESPACE + "category.NO_THANKS";
    /**
     * These four flags are plain ints from 6 to 9, separate from Intent's own FLAG_ bit masks.
     * They share bits (6 is 110 and 7 is 111 in binary), so OR-ing them together cannot be undone.
     * They are only meaningful when compared one at a time by equality.
     */
    public static final int FLAG_RFF_SUB_DETAILS = 6;
    public static final int FLAG_NO_REFRESH = 7;
    public static final int FLAG_CLEAR_CACHE = 8;
    public static final int FLAG_RFF_SUB = 9;
    /**
     * From here the category list resumes with the same prefix-plus-"category." pattern as above.
     */
    public static final String CATEGORY_CONNECTION = NAMESPACE + "category.CONNECTION";
    public static final String CATEGORY_STREAM = NAMESPACE + "category.STREAM";
    public static final String CATEGORY_ABTEST = NAMESPACE + "category.ABTEST";
    public static final String CATEGORY_USER_ACTIVITY = NAMESPACE + "category.USER_ACTIVITY";
    public static final String CATEGORY_OUR_HISTORY = NAMESPACE + "category.CATEGORY_OUR_HISTORY";
    public static final String CATEGORY_WHOS_FAVORITED_ME = NAMESPACE + "category.WHOS_FAVORITED_ME";

    // Email
    public static final String CATEGORY_EMAIL = NAMESPACE + "category.EMAIL";
    public static final String CATEGORY_EMAIL_THREAD = NAMESPACE +"category.CATEGORY_EMAIL_THREAD";
    public static final String CATEGORY_REVERSE_MATCHES_SEARCH = NAMESPACE +"category.CATEGORY_REVERSE_MATCHES_SEARCH";
    public static final String CATEGORY_MUTUAL_MATCHES_SEARCH = NAMESPACE +"category.CATEGORY_MUTUAL_MATCHES_SEARCH";
    public static final String CATEGORY_CONVERSATION_USERS = NAMESPACE +"category.CATEGORY_CONVERSATION_USERS";
    public static final String CATEGORY_NOTIFICATIONS_GCM_ID = NAMESPACE + "category.CATEGORY_NOTIFICATIONS_GCM_ID";
    public static final String CATEGORY_USERNAME_SEARCH = NAMESPACE + "category.USERNAME_SEARCH";
    public static final String CATEGORY_NOTIFICATIONS = NAMESPACE + "category.CATEGORY_NOTIFICATIONS";
    public static final String CATEGORY_ID_VERIFICATION = NAMESPACE + "category.CATEGORY_ID_VERIFICATION";
    /**
     * This result key and the extra key on the next line use the "result." and "extra." segments,
     * although they are grouped with the categories.
     */
    public static final String RESULT_ID_VERIFICATION_SUCCESS = NAMESPACE + "result.ID_VERIFICATION_SUCCESS";
    public static final String EXTRA_ID_IMAGE_PATH = NAMESPACE + "extra.ID_IMAGE_PATH";
    /**
     * This key is a bare string without the shared prefix. Unlike the namespaced keys, it does not
     * change if the prefix changes.
     */
    public static final String EMAIL_VALIDITY = "email_validity";

    //TopSpot
    public static final String CATEGORY_TOPSPOT_STATUS = NAMESPACE + "category.TOPSPOT_STATUS";
    public static final String CATEGORY_TOPSPOT_ACTIVATION = NAMESPACE + "category.TOPSPOT_ACTIVATION";
    public static final String CATEGORY_TOPSPOT_IMPRESSION = NAMESPACE + "category.TOPSPOT_IMPRESSION";
    public static final String CATEGORY_TOPSPOT_START = NAMESPACE + "category.TOPSPOT_START";


    // EXTRAS
    public static final String EXTRA_ACTION_TEXT = NAMESPACE + "extra.ACTION";
    public static final String EXTRA_COUNT = NAMESPACE + "extra.COUNT";
    public static final String EXTRA_PATH = NAMESPACE + "extra.PATH";
    public static final String EXTRA_PAGE = NAMESPACE + "extra.PAGE";
    /**
     * The suffix here is "PAGESIZE" without an underscore, unlike the field name.
     */
    public static final String EXTRA_PAGE_SIZE = NAMESPACE + "extra.PAGESIZE";
    public static final String EXTRA_URI = NAMESPACE + "extra.URI";
    public static final String EXTRA_HANDLE = NAMESPACE + "extra.HANDLE";
    public static final String EXTRA_TO_HANDLE = NAMESPACE + "extra.TO_HANDLE";
    public static final String EXTRA_SESSION_PATH = NAMESPACE + "extra.EXTRA_SESSION_PATH";
    public static final String EXTRA_ERROR = NAMESPACE + "extra.ERROR";
    public static final String EXTRA_DEBUG_LOG = NAMESPACE + "extra.DEBUG_LOG";
    public static final String EXTRA_FOR_WEAR = NAMESPACE + "extra.FOR_WEAR";
    public static final String EXTRA_SUBSCRIPTION_RESULT = NAMESPACE + "extra.SUBSCRIPTION_RESULT";
    public static final String EXTRA_PHOTO_ID = NAMESPACE + "extra.photo.ID";
    public static final String EXTRA_PHOTO_COMMENT = NAMESPACE + "extra.photo.COMMENT";
    public static final String EXTRA_PHOTO_CAPTION_TEXT = NAMESPACE + "extra.photo.CAPTION_TEXT";
    /**
     * This key uses a capital "Photo." segment, while the neighbouring photo keys use "photo.".
     * Bundle keys are case-sensitive, so a reader must use this constant rather than assume a
     * common lowercase prefix.
     */
    public static final String EXTRA_PHOTO_GUID = NAMESPACE + "extra.Photo.GUID";
    /**
     * These three extra keys carry the "result." segment in their values despite their EXTRA_
     * names.
     */
    public static final String EXTRA_PHOTO_OWNER_ID = NAMESPACE + "result.PHOTO_OWNER_ID";
    public static final String EXTRA_PHOTO_OWNER_GENDER = NAMESPACE + "result.PHOTO_OWNDER_GENDER";
    public static final String EXTRA_MY_GENDER = NAMESPACE + "result.MY_GENDER";
    public static final String EXTRA_ORDER_BY = NAMESPACE + "extra.ORDER_BY";
    public static final String EXTRA_POSITION = NAMESPACE + "extra.POSITION";
    public static final String EXTRA_TOID = NAMESPACE + "extra.TOID";
    public static final String EXTRA_ANALYTICS = NAMESPACE + "extra.ANALYTICS";
    public static final String EXTRA_TITLE = NAMESPACE + "extra.TITLE";
    public static final String EXTRA_MESSAGE = NAMESPACE + "extra.MESSAGE";
    public static final String EXTRA_INTERACTION_TYPE = NAMESPACE + "extra.INTERACTION_TYPE";
    public static final String EXTRA_NO_THANKS_MESSAGE = NAMESPACE + "extra.NO_THANKS_MESSAGE";

    //Search
    public static final String EXTRA_SEARCH_PROFILES = NAMESPACE + "extra.EXTRA_SEARCH_PROFILES";
    public static final String EXTRA_LATITUDE = NAMESPACE + "extra.LATITUDE";
    public static final String EXTRA_LONGITUDE = NAMESPACE + "extra.LONGITUDE";
    public static final String EXTRA_SHOW_RATE_CARD = NAMESPACE + "extra.EXTRA_SHOW_RATE_CARD";
    public static final String EXTRA_SHOW_RATE_RFF_CARD = NAMESPACE + "extra.EXTRA_SHOW_RATE_RFF_CARD";
    /**
     * Although named as a category, this value lives under the "extra." segment and its suffix
     * reads "EXTRA_SHOW_TOPSPOT_RATE_CARD".
     */
    public static final String CATEGORY_SHOW_TOPSPOT_RATE_CARD = NAMESPACE + "extra.EXTRA_SHOW_TOPSPOT_RATE_CARD";
    public static final String EXTRA_APP_VERSION = NAMESPACE + "extra.APP_VERSION";

    //EMAIL
    public static final String EXTRA_EMAIL_COMPOSE_TYPE = NAMESPACE + "extra.EXTRA_EMAIL_COMPOSE_TYPE";
    public static final String EXTRA_REPLY_MODE = NAMESPACE + "extra.EXTRA_REPLY_MODE";
    public static final String EXTRA_REGION = NAMESPACE + "extra.REGION";

    //Profile View
    public static final int EXTRA_PROFILE_VIEW_THEYRE_INTERESTED_MATCH_TITLE = 9;

    /**
     * Key for the profile view type. The int constants that follow are its candidate values. View
     * types run 1 to 5 and title codes 8 to 11, so a reader can tell the two groups apart by
     * range.
     */
    public static final String EXTRA_PROFILE_VIEW_TYPE = NAMESPACE + "extra.PROFILE_TYPE";
    public static final int EXTRA_PROFILE_VIEW_TYPE_USER = 1;
    public static final int EXTRA_PROFILE_VIEW_TYPE_TODAY_MATCH = 2;
    public static final int EXTRA_PROFILE_VIEW_TYPE_MAYBE_MATCH = 3;
    public static final int EXTRA_PROFILE_VIEW_TYPE_YOURE_INTERESTED_MATCH = 4;
    public static final int EXTRA_PROFILE_VIEW_TYPE_THEYRE_INTERESTED_MATCH = 5;
    public static final int EXTRA_PROFILE_VIEW_YOURE_INTERESTED_MATCH_TITLE = 8;
    public static final int EXTRA_PROFILE_VIEW_MAYBE_MATCH_TITLE = 10;
    public static final int EXTRA_PROFILE_VIEW_TODAY_MATCH_TITLE = 11;

    //DailyMatch
    public static final String EXTRA_DAILY_FIVE = NAMESPACE + "extra.DAILY_FIVE";
    public static final String EXTRA_DAILY_FIVE_TODAYS_MATCHES = "D";
    public static final String EXTRA_DAILY_FIVE_YOUR_MAYBES = "M";
    public static final String EXTRA_DAILY_FIVE_YOURE_INTERESTED = "Y";
    public static final String EXTRA_DAILY_FIVE_THEYRE_INTERESTED = "Z";

    // requests
    public static final String EXTRA_REQUEST_TYPE = NAMESPACE + "extra.REQUEST_TYPE";

    // results
    public static final String EXTRA_PROFILE = NAMESPACE + "extra.user.PROFILE";
    public static final String EXTRA_DAILY_MATCH_PROFILE = NAMESPACE + "extra.user.DAILY_MATCH_PROFILE";
    public static final String EXTRA_DAILY_MATCH_PROFILE_TOTAL_COUNT = NAMESPACE + "extra.user.DAILY_MATCH_PROFILE_TOTAL_COUNT";
    public static final String EXTRA_DAILY_MATCH_PROFILE_INDEX = NAMESPACE + "extra.user.DAILY_MATCH_PROFILE_INDEX";
    public static final String EXTRA_SELF_PROFILE = NAMESPACE + "extra.user.self.PROFILE";
    public static final String EXTRA_USER_ID = NAMESPACE + "extra.user.ID";
    public static final String EXTRA_OTHER_USER_ID = NAMESPACE + "extra.user.OTHER_USER_ID";
    public static final String EXTRA_ENCRYPTED_USER_ID = NAMESPACE + "extra.user.ENCRYPTED_ID";
    public static final String EXTRA_PROFILE_SURVEY = NAMESPACE + "result.PROFILE_SURVEY";
    public static final String EXTRA_CREDENTIALS = NAMESPACE + "extra.CREDENTIALS";
    public static final String EXTRA_EMAIL = NAMESPACE + "extra.EMAIL";
    public static final String EXTRA_WIDGET_ACTION = NAMESPACE + "widget.ACTION";
    /**
     * These keys are written as full literals that happen to start with the same text as the
     * prefix. They will not follow a change to NAMESPACE on their own.
     */
    public static final String RESULT_REGION_PARENT = "com.zentafen.intent.result.REGION_PARENT";
    public static final String RESULT_REGION_TYPE = "com.zentafen.intent.result.REGION_TYPE";
    /**
     * Named as a result, but its literal value sits under the "category." segment.
     */
    public static final String RESULT_PROFILE_PRIVATE_MODE = "com.zentafen.intent.category.PROFILE_PRIVATE_MODE";

    /**
     * The email-message keys below are ordinary "extra." keys; the parent-header key repeats
     * "EXTRA_" inside its suffix.
     */
    public static final String EXTRA_EMAIL_HEADER_ID = NAMESPACE + "extra.EMAIL_HEADER_ID";
    public static final String EXTRA_EMAIL_GUID = NAMESPACE + "extra.EMAIL_GUID";
    public static final String EXTRA_PARENT_EMAIL_HEADER = NAMESPACE + "extra.EXTRA_PARENT_EMAIL_HEADER";

    public static final String EXTRA_EMAIL_ORIGIN_TYPE = NAMESPACE + "extra.EMAIL_ORIGIN_TYPE";

    public static final String EXTRA_DRAFT_MODE = NAMESPACE + "extra.EXTRA_DRAFT_MODE";
    /**
     * Both this key and EXTRA_SAVE_TO_DRAFTS below exist, with different suffixes
     * ("EMAIL_SAVE_TO_DRAFTS" and "SAVE_TO_DRAFTS"). The two are not interchangeable as bundle
     * keys.
     */
    public static final String EXTRA_EMAIL_SAVE_TO_DRAFTS = NAMESPACE + "extra.EMAIL_SAVE_TO_DRAFTS";
    public static final String EXTRA_FOR_NOTIFICATION = NAMESPACE + "extra.user.EXTRA_FOR_NOTIFICATION";
    /**
     * These two plain, unprefixed strings are distinct, lowercase values rather than keys. They
     * are only useful where both sides compare against the same constant.
     */
    public static final String TYPE_NO_THANKS_WINKS = "wink";
    public static final String TYPE_NO_THANKS_EMAIL = "email";
    public static final String EXTRA_SAVE_TO_DRAFTS = NAMESPACE + "extra.SAVE_TO_DRAFTS";

    public static final String EXTRA_VIEW_GALLERY_GRID = NAMESPACE + "extra.user.EXTRA_VIEW_GALLERY_GRID";

    //Category
    public static final String CATEGORY_NEWSFEED = NAMESPACE + "category.NEWSFEED";
    public static final String CATEGORY_PROFILE_NEWSFEED = NAMESPACE + "category.PROFILE_NEWSFEED";
    public static final String CATEGORY_PROFILE_EDIT = NAMESPACE + "category.PROFILE_EDIT";
    public static final String CATEGORY_PROFILE = NAMESPACE + "category.PROFILE";

    /**
     * An action declared among the categories, resolving to "com.zentafen.intent.action.UNIQUE".
     */
    public static final String ACTION_UNIQUE = NAMESPACE + "action.UNIQUE";

    // Category
    public static final String CATEGORY_USER_PROFILE = NAMESPACE + "category.USER_PROFILE";
    public static final String CATEGORY_SPOTLIGHT_PROFILE = NAMESPACE + "category.SPOTLIGHT_PROFILE";
    public static final String CATEGORY_WHOS_VIEWED_ME = NAMESPACE + "category.WHOS_VIEWED_ME";
    /**
     * Analytics and logging keys are ordinary "extra." keys grouped here with categories; the
     * advertiser key repeats "EXTRA_" in its suffix.
     */
    public static final String EXTRA_ANALYTICS_PAGE_NAME = NAMESPACE + "extra.ANALYTICS_PAGE_NAME";
    public static final String EXTRA_LOG_PAGE_CODE = NAMESPACE + "extra.LOG_PAGE_CODE";
    public static final String EXTRA_ANALYTICS_EVENT_NAME = NAMESPACE + "extra.ANALYTICS_EVENT_NAME";
    public static final String EXTRA_ADVERTISER_EVENT_NAME = NAMESPACE + "extra.EXTRA_ADVERTISER_EVENT_NAME";

    //PHOTO
    public static final String CATEGORY_PHOTO_LIKES = NAMESPACE + "category.CATEGORY_PHOTO_LIKES";
    public static final String CATEGORY_PHOTO_LIKES_SENT = NAMESPACE + "category.CATEGORY_PHOTO_LIKES_SENT";
    public static final String CATEGORY_PHOTO_LIKES_RECEIVED = NAMESPACE + "category.CATEGORY_PHOTO_LIKES_RECEIVED";
    public static final String CATEGORY_PHOTO_LIKES_RECEIVED_COUNT = NAMESPACE + "category.CATEGORY_PHOTO_LIKES_RECEIVED_COUNT";

    public static final String CATEGORY_PHOTO_COMMENT = NAMESPACE + "category.CATEGORY_PHOTO_COMMENT";
    public static final String CATEGORY_PHOTO_COMMENT_FROM = NAMESPACE + "category.CATEGORY_PHOTO_COMMENT_FROM";
    public static final String CATEGORY_PHOTO_LIKES_FROM = NAMESPACE +  "category.CATEGORY_PHOTO_LIKES_FROM";
    /**
     * This caption key uses the lowercase "extra.photo." segment, matching the other photo extras
     * except EXTRA_PHOTO_GUID.
     */
    public static final String EXTRA_APPROVED_ONLY_CAPTION_INDICATOR = NAMESPACE + "extra.photo.EXTRA_APPROVED_ONLY_CAPTION_INDICATOR";
    public static final String EXTRA_FETCH_BODY = NAMESPACE + "extra.EXTRA_FETCH_BODY";

    //Type
    public static final String CATEGORY_PHOTOS = NAMESPACE + "category.PHOTOS";
    public static final String CATEGORY_IMAGES = NAMESPACE + "category.IMAGES";
    public static final String CATEGORY_MY_MATCHES = NAMESPACE + "category.MY_MATCHES";
    public static final String CATEGORY_FAVORITE = NAMESPACE + "category.FAVORITE";
    public static final String CATEGORY_REPORT_CONCERN = NAMESPACE + "category.REPORT_CONCERN";
    public static final String CATEGORY_WINK = NAMESPACE + "category.WINK";
    /**
     * Written as a full literal equal to the prefix plus "category.FOLDERS". It is the same string
     * today but is not tied to NAMESPACE.
     */
    public static final String CATEGORY_FOLDERS ="com.zentafen.intent.category.FOLDERS";
    public static final String EXTRA_SKIP_SUB_VIEW = NAMESPACE + "extra.EXTRA_SKIP_SUB_VIEW";

    /**
     * This key uses the standard "extra." segment but, unlike its neighbours, has no space after
     * the plus sign, which does not change its value.
     */
    public static final String EXTRA_EXTERNAL_ID = NAMESPACE +"extra.EXTERNAL_ID";

    public static final String EXTRA_MESSAGE_TYPE = NAMESPACE + "extra.MESSAGE_TYPE";
    /**
     * The message-type and wink-type keys are separate extras with distinct suffixes.
     */
    public static final String EXTRA_WINK_TYPE = NAMESPACE + "extra.WINK_TYPE";

    //TOP SPOT
    public static final String EXTRA_TOP_SPOT_STATUS = "com.zentafen.android.topspot.status";
    public static final String EXTRA_TOP_SPOT_COUNT_ONLY = "com.zentafen.android.topspot.count_only";
    public static final String EXTRA_TOP_SPOT_SINCE_DATE = "com.zentafen.android.topspot.since_date";
    public static final String EXTRA_TOP_SPOT_IMPRESSIONS = "com.zentafen.android.topspot.impressions";
    public static final String EXTRA_TOP_SPOT_IMPRESSION_COUNT = "com.zentafen.android.topspot.impression_count";

    /**
     * Key for the folder selector. Its candidate values are the ints below: 1 to 4 form one run,
     * and 99 and 100 sit well apart from it. Any new folder code must avoid all of them.
     */
    public static final String EXTRA_FOLDER = NAMESPACE +"extra.FOLDER";
    /**
     * Its suffix is "FOLDER_RFF", which differs from the field name.
     */
    public static final String EXTRA_FOLDER_ISRFF = NAMESPACE + "extra.FOLDER_RFF";
    public static final String EXTRA_SORT_ORDER = NAMESPACE + "extra.EXTRA_SORT_ORDER";
    public static final String EXTRA_FILTER_BY = NAMESPACE + "extra.EXTRA_FILTER_BY";
    /**
     * These keys are ordinary "extra." entries that repeat "EXTRA_" in their suffixes.
     */
    public static final String EXTRA_NOTIFICATION_TYPES = NAMESPACE + "extra.EXTRA_NOTIFICATION_TYPES";
    public static final int EXTRA_FOLDER_INBOX = 1;
    public static final int EXTRA_FOLDER_SENT = 2;
    public static final int EXTRA_FOLDER_TRASH = 3;
    public static final int EXTRA_FOLDER_DRAFTS = 4;
    public static final int EXTRA_FOLDER_FILTERED =99;
    /**
     * This value (100) is distinct from the filtered folder code (99), so the two can be told
     * apart by equality.
     */
    public static final int EXTRA_FOLDER_RFF =100;

    // Notification settings
    public static final String EXTRA_NOTIFICATIONS_GCM_ID = NAMESPACE + "extra.NOTIFICATIONS_GCM_ID";
    public static final String EXTRA_NOTIFICATIONS_EMAIL_ON = NAMESPACE + "extra.NOTIFICATIONS_EMAIL_ON";
    public static final String EXTRA_NOTIFICATIONS_WINK_ON = NAMESPACE + "extra.NOTIFICATIONS_WINK_ON";
    public static final String EXTRA_NOTIFICATIONS_FAVORITES_ON = NAMESPACE + "extra.NOTIFICATIONS_FAVORITES_ON";
    public static final String EXTRA_NOTIFICATIONS_DAILY_MATCH_RATED_YES_ON = NAMESPACE + "extra.NOTIFICATIONS_DAILY_MATCH_RATED_YES_ON";

    /**
     * This key sits under the "extra.user." sub-segment like the other user-scoped extras.
     */
    public static final String EXTRA_SKIP_WVM = NAMESPACE + "extra.user.EXTRA_SKIP_WVM";

    public static final String CATEGORY_REGIONS = NAMESPACE + "category.CATEGORY_REGIONS";

    /**
     * Registration email categories share the "category.REGISTER_" stem and differ only in their
     * final word.
     */
    public static final String CATEGORY_REGISTER_VALIDATE_EMAIL = NAMESPACE + "category.REGISTER_VALIDATE_EMAIL";
    public static final String CATEGORY_REGISTER_CAPTURE_EMAIL = NAMESPACE + "category.REGISTER_CAPTURE_EMAIL";

    /**
     * This key is a separate extra from EXTRA_NOTIFICATION_TYPES, with its own suffix.
     */
    public static final String EXTRA_NOTIFICATION_MASK = NAMESPACE + "extra.EXTRA_NOTIFICATION_MASK";

    public static final String EXTRA_BROADCAST_RESULT = NAMESPACE + "extra.BROADCAST_RESULT";

    /**
     * The stream extra and stream action use a third prefix,
     * "com.zentafen.android.reachmobile.intent.", that is independent of NAMESPACE.
     */
    public static final String EXTRA_STREAM = "com.zentafen.android.reachmobile.intent.extra.STREAM_DATA";
    public static final String INTENT_STREAM = "com.zentafen.android.reachmobile.intent.action.STREAM_DATA";

    /**
     * Creates an empty intent through Intent's no-argument constructor. Callers then fill in the
     * action, categories and extras with the constants above.
     */
    public MatchIntent() {
        super();
    }

    /**
     * Sets only the action, typically one of the ACTION_ constants defined in this class.
     */
    public MatchIntent(String action) {
        super(action);
    }

    /**
     * Sets the action and a data Uri together, as Intent's two-argument constructor does.
     */
    public MatchIntent(String action, Uri uri) {
            super(action, uri);
    }

    /**
     * Builds an explicit intent aimed at the given class in the caller's package. No action is
     * required for delivery in that case.
     */
    public MatchIntent(Context packageContext, Class<?> cls) {
            super(packageContext, cls);
    }

    /**
     * Combines an action, a data Uri and an explicit target class in one call.
     */
    public MatchIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
            super(action, uri, packageContext, cls);
    }

    /**
     * Copy constructor that accepts only a MatchIntent, so a plain Intent cannot be copied through
     * it. It relies on Intent's own copy constructor to duplicate the contents.
     */
    public MatchIntent(MatchIntent o) {
            super(o);
    }

}
