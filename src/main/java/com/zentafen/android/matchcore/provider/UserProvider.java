/*
 * Maps one user record between a database table and a User object, and keeps a process-wide cached
 * copy of it. The column names, CONTENT_PROJECTION and the *_COLUMN indices must agree, because
 * getUser(Cursor) reads each field by position in a cursor built from that projection, while
 * getContentValues writes each field by column name. getUser(Context) queries CONTENT_URI and
 * fills the cache from the first row. save clears the cache, writes the values through the
 * parent's save, then reloads so the cache holds what the table now contains. delete and resetUser
 * clear the cache, so the next read goes back to the table.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * getTableName returns "User" for every match code, so each URI routed to this provider reaches
 * the same single table.
 */
public class UserProvider extends MatchDataProvider {

    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.user";
    /**
     * Built by appending ".user" to the text of the parent's CONTENT_URI, not from DATA_AUTHORITY;
     * getUser(Context) queries this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".user");
    static final String TABLE_NAME = "User";

    /**
     * Each name is both a projection entry and a ContentValues key, so changing a string renames
     * the column that is both read and written.
     */
    public static final String USER_ID = "UserId";
    public static final String FREE_TRIAL_LINK = "FreeTrialLink";
    public static final String ONE_CLICK_ADD_ON_LINK = "OneClickAddOnLink";
    public static final String LANDING_URL = "LandingUrl";
    public static final String UPDATE_APP_LINK = "UpdateAppLink";
    public static final String SHOW_IN_APP_ADVERTISING = "ShowInAppAdvertising";
    public static final String NEW_DAILY_5_INTERESTS = "NewDaily5Interests";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String AUTH_TOKEN = "AuthToken";
    public static final String APP_VERSION = "AppVersion";
    public static final String BIRTHDAY = "Birthday";
    public static final String LAGE = "LAge";
    public static final String UAGE = "UAge";
    public static final String DISCLOSE_LOCATION = "DiscloseLocation";
    public static final String NEW_MATCH_TALKS = "NewMatchTalks";
    public static final String CALL_US_NUMBER = "CallUsNumber";
    public static final String PROFILE_ONCE = "ProfileOnce";
    public static final String SEEKING_GENDER = "SeekingGender";
    public static final String NEW_WINKS = "NewWinks";
    public static final String RECEIVED_WINKS = "ReceivedWink";
    public static final String SMS_ALERTS = "SmsAlerts";
    public static final String EMAIL_ALERTS = "EmailAlerts";
    public static final String IS_USER_IN_MOBILE_SUBWINDOW = "IsUserInMobileSubWindow";
    public static final String PROFILE_COMPLETE_NAG_INTERVAL = "ProfileCompleteNagInterval";
    public static final String INBOX_COUNT = "InboxCount";
    public static final String SENT_COUNT = "SentCount";
    public static final String TRASH_COUNT = "TrashCount";
    public static final String ENABLE_MAP = "EnableMap";
    public static final String SUBSCRIPTION_CONFIRMATION_PAGE = "SubscriptionConfirmationPage";
    public static final String MOBILE = "Mobile";
    public static final String IS_SUBSCRIBED = "IsSubscribed";
    public static final String HANDLE = "Handle";
    public static final String BLOCKED = "Blocked";
    public static final String HAS_PROFILE = "HasProfile";
    public static final String MAIL_ME = "MailMe";
    public static final String BASIC_SUB = "BasicSub";
    public static final String FAV_COUNT = "FavCount";
    public static final String IS_PROMO_ELIGIBLE = "IsPromoEligible";
    public static final String AGE = "Age";
    public static final String GENDER = "Gender";
    public static final String BRAND_ID = "BrandId";
    public static final String SENT_WINK = "SentWink";
    public static final String PROMO_ID = "PromoId";
    public static final String POSTAL = "Postal";
    public static final String COUNTRY = "Country";
    public static final String SITE_CODE = "SiteCode";
    public static final String NEW_DAILY_5_PICKS = "NewDaily5Picks";
    public static final String NEW_MAIL_COUNT = "NewMailCount";
    public static final String NEW_FILTER_MAIL_COUNT = "NewFilterMailCount";
    /**
     * Holds "NewFilteredMailCount", while the stored column is NEW_FILTER_MAIL_COUNT
     * ("NewFilterMailCount"); only the latter appears in CONTENT_PROJECTION and getContentValues.
     */
    public static final String NEW_FILTER_MAIL_COUNT_JSON = "NewFilteredMailCount";
    public static final String HAS_FILTERED_INBOX = "hasFilteredInbox";
    public static final String WHO_VIEWED_ME = "WhoViewedMe";
    public static final String EMAIL = "Email";
    public static final String RIGHT_NOW_HELP_LINK = "CustomerCareFAQLink";
    public static final String PROMPT_REVIEW_NAG_INTERVAL = "PromptforReviewNagInterval";
    public static final String ERN = "ERN";
    /**
     * TOKEN and AB_TESTS are not in CONTENT_PROJECTION and have no column index, so
     * getUser(Cursor) never reads them and getContentValues never writes them.
     */
    public static final String TOKEN ="Token";
    public static final String AB_TESTS ="Tests";


    /**
     * Each index is the position of its name in CONTENT_PROJECTION: "_id" is entry 0 and USER_ID
     * is entry 1, through ERN at 56. A new column needs its name appended to the projection, the
     * next index (57) here, and matching reads and writes in getUser(Cursor) and getContentValues.
     */
    public static final int USER_ID_COLUMN = 1;
    public static final int FREE_TRIAL_LINK_COLUMN = 2;
    public static final int ONE_CLICK_ADD_ON_LINK_COLUMN = 3;
    public static final int LANDING_URL_COLUMN = 4;
    public static final int UPDATE_APP_LINK_COLUMN = 5;
    public static final int SHOW_IN_APP_ADVERTISING_COLUMN = 6;
    public static final int NEW_DAILY_5_INTERESTS_COLUMN = 7;
    public static final int LATITUDE_COLUMN = 8;
    public static final int LONGITUDE_COLUMN = 9;
    public static final int AUTH_TOKEN_COLUMN = 10;
    public static final int APP_VERSION_COLUMN = 11;
    public static final int BIRTHDAY_COLUMN = 12;
    public static final int LAGE_COLUMN = 13;
    public static final int UAGE_COLUMN = 14;
    public static final int DISCLOSE_LOCATION_COLUMN = 15;
    public static final int NEW_MATCH_TALKS_COLUMN = 16;
    public static final int CALL_US_NUMBER_COLUMN = 17;
    public static final int PROFILE_ONCE_COLUMN = 18;
    public static final int SEEKING_GENDER_COLUMN = 19;
    public static final int NEW_WINKS_COLUMN = 20;
    public static final int RECEIVED_WINKS_COLUMN = 21;
    public static final int SMS_ALERTS_COLUMN = 22;
    public static final int EMAIL_ALERTS_COLUMN = 23;
    public static final int IS_USER_IN_MOBILE_SUBWINDOW_COLUMN = 24;
    public static final int PROFILE_COMPLETE_NAG_INTERVAL_COLUMN = 25;
    public static final int INBOX_COUNT_COLUMN = 26;
    public static final int SENT_COUNT_COLUMN = 27;
    public static final int TRASH_COUNT_COLUMN = 28;
    public static final int ENABLE_MAP_COLUMN = 29;
    public static final int SUBSCRIPTION_CONFIRMATION_PAGE_COLUMN = 30;
    public static final int MOBILE_COLUMN = 31;
    public static final int IS_SUBSCRIBED_COLUMN = 32;
    public static final int HANDLE_COLUMN = 33;
    public static final int BLOCKED_COLUMN = 34;
    public static final int HAS_PROFILE_COLUMN = 35;
    public static final int MAIL_ME_COLUMN = 36;
    public static final int BASIC_SUB_COLUMN = 37;
    public static final int FAV_COUNT_COLUMN = 38;
    public static final int IS_PROMO_ELIGIBLE_COLUMN = 39;
    public static final int AGE_COLUMN = 40;
    public static final int GENDER_COLUMN = 41;
    public static final int BRAND_ID_COLUMN = 42;
    public static final int SENT_WINK_COLUMN = 43;
    public static final int PROMO_ID_COLUMN = 44;
    public static final int POSTAL_COLUMN = 45;
    public static final int COUNTRY_COLUMN = 46;
    public static final int SITE_CODE_COLUMN = 47;
    public static final int NEW_DAILY_5_PICKS_COLUMN = 48;
    public static final int NEW_MAIL_COUNT_COLUMN = 49;
    /**
     * Indexes the NEW_FILTER_MAIL_COUNT entry at position 50, not the column named by
     * NEW_FILTER_MAIL_COUNT_JSON.
     */
    public static final int NEW_FILTERED_MAIL_COUNT_COLUMN = 50;
    public static final int HAS_FILTERED_INBOX_COLUMN = 51;
    public static final int WHO_VIEWED_ME_COLUMN = 52;
    public static final int EMAIL_COLUMN = 53;
    public static final int RIGHT_NOW_HELP_LINK_COLUMN = 54;
    public static final int PROMPT_REVIEW_NAG_INTERVAL_COLUMN = 55;
    public static final int ERN_COLUMN = 56;




    /**
     * Position of "_id" in the projection; getUser(Cursor) does not read it and sets mId to 1
     * instead.
     */
    public static final int CONTENT_ID_COLUMN = 0;


    /**
     * Process-wide cache of the single user row. It is filled by getUser(Context), cleared by
     * resetUser, and replaced by setUser. getUser(Context), save and resetUser lock on the class;
     * setUser does not.
     */
    private static User sUser = null;

    /**
     * Holds 57 entries: "_id" followed by the 56 named columns in the same order as the index
     * constants 1 to 56. Reordering, inserting or removing an entry without renumbering those
     * constants makes getUser(Cursor) read the wrong columns.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "_id",
        USER_ID,
        FREE_TRIAL_LINK,
        ONE_CLICK_ADD_ON_LINK,
        LANDING_URL,
        UPDATE_APP_LINK,
        SHOW_IN_APP_ADVERTISING,
        NEW_DAILY_5_INTERESTS,
        LATITUDE,
        LONGITUDE,
        AUTH_TOKEN,
        APP_VERSION,
        BIRTHDAY,
        LAGE,
        UAGE,
        DISCLOSE_LOCATION,
        NEW_MATCH_TALKS,
        CALL_US_NUMBER,
        PROFILE_ONCE,
        SEEKING_GENDER,
        NEW_WINKS,
        RECEIVED_WINKS,
        SMS_ALERTS,
        EMAIL_ALERTS,
        IS_USER_IN_MOBILE_SUBWINDOW,
        PROFILE_COMPLETE_NAG_INTERVAL,
        INBOX_COUNT,
        SENT_COUNT,
        TRASH_COUNT,
        ENABLE_MAP,
        SUBSCRIPTION_CONFIRMATION_PAGE,
        MOBILE,
        IS_SUBSCRIBED,
        HANDLE,
        BLOCKED,
        HAS_PROFILE,
        MAIL_ME,
        BASIC_SUB,
        FAV_COUNT,
        IS_PROMO_ELIGIBLE,
        AGE,
        GENDER,
        BRAND_ID,
        SENT_WINK,
        PROMO_ID,
        POSTAL,
        COUNTRY,
        SITE_CODE,
        NEW_DAILY_5_PICKS,
        NEW_MAIL_COUNT,
        NEW_FILTER_MAIL_COUNT,
        HAS_FILTERED_INBOX,
        WHO_VIEWED_ME,
        EMAIL,
        RIGHT_NOW_HELP_LINK,
        PROMPT_REVIEW_NAG_INTERVAL,
        ERN
    };

    /**
     * Returns the cached user when there is one. Otherwise it queries every row, with no selection
     * or sort order, and caches the first. If the table is empty it returns null and leaves the
     * cache empty, so each later call queries again until a row exists.
     */
    public static synchronized User getUser(Context context) {
        if (sUser == null) {
            // Logged on every cache miss, which marks each time the table is actually read.
            MatchLog.Warn(TAG, "Getting User from DB");
            Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    null, null, null);
            try {
                if (c.moveToFirst()) {
                    // Only the first row is used; any further rows are ignored.
                    sUser = getUser(c);
                } else {
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed on this path too.
                    return null;
                }
            } finally {
                // Closes the cursor on every exit path, including an exception thrown while
                // getUser(Cursor) reads the row.
                c.close();
            }
        }

        return sUser;
    }

    /**
     * Builds a new User from the cursor's current row without moving it, so the caller must
     * position the cursor first and build it from CONTENT_PROJECTION. mId is fixed at 1 whatever
     * "_id" holds, so getContentValues writes "_id" 1 for any user built here.
     */
    public static User getUser(Cursor c) {
        User user = new User();
        user.mId = 1;
        user.mUserId = c.getLong(USER_ID_COLUMN);
        user.mFreeTrialLink = c.getString(FREE_TRIAL_LINK_COLUMN);
        user.mOneClickAddOnLink = c.getString(ONE_CLICK_ADD_ON_LINK_COLUMN);
        user.mLandingUrl = c.getString(LANDING_URL_COLUMN);
        user.mUpdateAppLink = c.getString(UPDATE_APP_LINK_COLUMN);
        // Flags are stored as integers, and only exactly 1 reads as true. 0, 2 or any other number
        // reads as false, and every flag below follows the same rule.
        if (c.getInt(SHOW_IN_APP_ADVERTISING_COLUMN) == 1) {
            user.mShowInAppAdvertising = true;
        } else {
            user.mShowInAppAdvertising = false;
        }
        user.mNewDaily5Interests = c.getInt(NEW_DAILY_5_INTERESTS_COLUMN);
        // Latitude and longitude are read with getInt, so they come back as integers.
        user.mLatitude = c.getInt(LATITUDE_COLUMN);
        user.mLongitude = c.getInt(LONGITUDE_COLUMN);
        user.mAuthToken = c.getString(AUTH_TOKEN_COLUMN);
        user.mAppVersion = c.getString(APP_VERSION_COLUMN);
        user.mBirthday = c.getString(BIRTHDAY_COLUMN);
        user.mLAge = c.getInt(LAGE_COLUMN);
        user.mUAge = c.getInt(UAGE_COLUMN);
        if (c.getInt(DISCLOSE_LOCATION_COLUMN) == 1) {
            user.mDiscloseLocation = true;
        } else {
            user.mDiscloseLocation = false;
        }
        user.mNewMatchTalks = c.getInt(NEW_MATCH_TALKS_COLUMN);
        user.mCallUsNumber = c.getString(CALL_US_NUMBER_COLUMN);
        if (c.getInt(PROFILE_ONCE_COLUMN) == 1) {
            user.mProfileOnce = true;
        } else {
            user.mProfileOnce = false;
        }
        user.mSeekingGender = c.getString(SEEKING_GENDER_COLUMN);
        user.mNewWinks = c.getInt(NEW_WINKS_COLUMN);
        user.mReceivedWink = c.getInt(RECEIVED_WINKS_COLUMN);
        if (c.getInt(SMS_ALERTS_COLUMN) == 1) {
            user.mSmsAlerts = true;
        } else {
            user.mSmsAlerts = false;
        }
        if (c.getInt(EMAIL_ALERTS_COLUMN) == 1) {
            user.mEmailAlerts = true;
        } else {
            user.mEmailAlerts = false;
        }
        if (c.getInt(IS_USER_IN_MOBILE_SUBWINDOW_COLUMN) == 1) {
            user.mIsUserInMobileSubWindow = true;
        } else {
            user.mIsUserInMobileSubWindow = false;
        }
        user.mProfileCompleteNagInterval = c.getInt(PROFILE_COMPLETE_NAG_INTERVAL_COLUMN);
        user.mInboxCount = c.getInt(INBOX_COUNT_COLUMN);
        user.mSentCount = c.getInt(SENT_COUNT_COLUMN);
        user.mTrashCount = c.getInt(TRASH_COUNT_COLUMN);
        if (c.getInt(ENABLE_MAP_COLUMN) == 1) {
            user.mEnableMap = true;
        } else {
            user.mEnableMap = false;
        }
        user.mSubscriptionConfirmationPage = c.getString(SUBSCRIPTION_CONFIRMATION_PAGE_COLUMN);
        user.mMobile = c.getString(MOBILE_COLUMN);
        if (c.getInt(IS_SUBSCRIBED_COLUMN) == 1) {
            user.mIsSubscribed = true;
        } else {
            user.mIsSubscribed = false;
        }
        user.mHandle = c.getString(HANDLE_COLUMN);
        if (c.getInt(BLOCKED_COLUMN) == 1) {
            user.mBlocked = true;
        } else {
            user.mBlocked = false;
        }
        if (c.getInt(HAS_PROFILE_COLUMN) == 1) {
            user.mHasProfile = true;
        } else {
            user.mHasProfile = false;
        }
        if (c.getInt(MAIL_ME_COLUMN) == 1) {
            user.mMailMe = true;
        } else {
            user.mMailMe = false;
        }
        if (c.getInt(BASIC_SUB_COLUMN) == 1) {
            user.mBasicSub = true;
        } else {
            user.mBasicSub = false;
        }
        user.mFavCount = c.getInt(FAV_COUNT_COLUMN);
        if (c.getInt(IS_PROMO_ELIGIBLE_COLUMN) == 1) {
            user.mIsPromoEligible = true;
        } else {
            user.mIsPromoEligible = false;
        }
        user.mAge = c.getInt(AGE_COLUMN);
        user.mGender = c.getString(GENDER_COLUMN);
        // mUserId and mBrandId are read with getLong; the other numeric fields use getInt.
        user.mBrandId = c.getLong(BRAND_ID_COLUMN);
        user.mSentWink = c.getInt(SENT_WINK_COLUMN);
        user.mPromoId = c.getString(PROMO_ID_COLUMN);
        user.mPostal = c.getString(POSTAL_COLUMN);
        user.mCountry = c.getString(COUNTRY_COLUMN);
        user.mSiteCode = c.getInt(SITE_CODE_COLUMN);
        user.mNewDaily5Picks = c.getInt(NEW_DAILY_5_PICKS_COLUMN);
        user.mNewMailCount = c.getInt(NEW_MAIL_COUNT_COLUMN);
        user.mNewFilterMailCount = c.getInt(NEW_FILTERED_MAIL_COUNT_COLUMN);
        // Same 1-only rule as the if/else blocks above, written as a conditional expression.
        user.mHasFilteredInbox = c.getInt(HAS_FILTERED_INBOX_COLUMN) == 1 ? true : false;
        user.mWhoViewedMe = c.getInt(WHO_VIEWED_ME_COLUMN);
        user.mEmail = c.getString(EMAIL_COLUMN);
        user.mRightNowHelpLink = c.getString(RIGHT_NOW_HELP_LINK_COLUMN);
        user.mPromptReviewNagInterval = c.getInt(PROMPT_REVIEW_NAG_INTERVAL_COLUMN);
       // ERN is the last projection entry, at index 56.
       if (c.getInt(ERN_COLUMN) == 1) {
            user.mErn = true;
        } else {
           user.mErn = false;
        }

        return user;
    }

    /**
     * Inverse of getUser(Cursor): one entry per projection column, keyed by column name and
     * including "_id" from mId. Boolean fields go in through the Boolean overload of put, which
     * SQLite stores as 1 or 0, so getUser(Cursor)'s check for == 1 reads them back unchanged.
     */
    public static ContentValues getContentValues(User user) {
        ContentValues cv = new ContentValues();
        // For a User built by getUser(Cursor), mId is 1, so every save of such a user carries the
        // same "_id".
        cv.put("_id", user.mId);
        cv.put(USER_ID, user.mUserId);
        cv.put(FREE_TRIAL_LINK, user.mFreeTrialLink);
        cv.put(ONE_CLICK_ADD_ON_LINK, user.mOneClickAddOnLink);
        cv.put(LANDING_URL, user.mLandingUrl);
        cv.put(UPDATE_APP_LINK, user.mUpdateAppLink);
        cv.put(SHOW_IN_APP_ADVERTISING, user.mShowInAppAdvertising);
        cv.put(NEW_DAILY_5_INTERESTS, user.mNewDaily5Interests);
        cv.put(LATITUDE, user.mLatitude);
        cv.put(LONGITUDE, user.mLongitude);
        cv.put(AUTH_TOKEN, user.mAuthToken);
        cv.put(APP_VERSION, user.mAppVersion);
        cv.put(BIRTHDAY, user.mBirthday);
        cv.put(LAGE, user.mLAge);
        cv.put(UAGE, user.mUAge);
        cv.put(DISCLOSE_LOCATION, user.mDiscloseLocation);
        cv.put(NEW_MATCH_TALKS, user.mNewMatchTalks);
        cv.put(CALL_US_NUMBER, user.mCallUsNumber);
        cv.put(PROFILE_ONCE, user.mProfileOnce);
        cv.put(SEEKING_GENDER, user.mSeekingGender);
        cv.put(NEW_WINKS, user.mNewWinks);
        cv.put(RECEIVED_WINKS, user.mReceivedWink);
        cv.put(SMS_ALERTS, user.mSmsAlerts);
        cv.put(EMAIL_ALERTS, user.mEmailAlerts);
        cv.put(IS_USER_IN_MOBILE_SUBWINDOW, user.mIsUserInMobileSubWindow);
        cv.put(PROFILE_COMPLETE_NAG_INTERVAL, user.mProfileCompleteNagInterval);
        cv.put(INBOX_COUNT, user.mInboxCount);
        cv.put(SENT_COUNT, user.mSentCount);
        cv.put(TRASH_COUNT, user.mTrashCount);
        cv.put(ENABLE_MAP, user.mEnableMap);
        cv.put(SUBSCRIPTION_CONFIRMATION_PAGE, user.mSubscriptionConfirmationPage);
        cv.put(MOBILE, user.mMobile);
        cv.put(IS_SUBSCRIBED, user.mIsSubscribed);
        cv.put(HANDLE, user.mHandle);
        cv.put(BLOCKED, user.mBlocked);
        cv.put(HAS_PROFILE, user.mHasProfile);
        cv.put(MAIL_ME, user.mMailMe);
        cv.put(BASIC_SUB, user.mBasicSub);
        cv.put(FAV_COUNT, user.mFavCount);
        cv.put(IS_PROMO_ELIGIBLE, user.mIsPromoEligible);
        cv.put(AGE, user.mAge);
        cv.put(GENDER, user.mGender);
        cv.put(BRAND_ID, user.mBrandId);
        cv.put(SENT_WINK, user.mSentWink);
        cv.put(PROMO_ID, user.mPromoId);
        cv.put(POSTAL, user.mPostal);
        cv.put(COUNTRY, user.mCountry);
        cv.put(SITE_CODE, user.mSiteCode);
        cv.put(NEW_DAILY_5_PICKS, user.mNewDaily5Picks);
        cv.put(NEW_MAIL_COUNT, user.mNewMailCount);
        cv.put(NEW_FILTER_MAIL_COUNT, user.mNewFilterMailCount);
        cv.put(HAS_FILTERED_INBOX, user.mHasFilteredInbox);
        cv.put(WHO_VIEWED_ME, user.mWhoViewedMe);
        cv.put(EMAIL, user.mEmail);
        cv.put(RIGHT_NOW_HELP_LINK, user.mRightNowHelpLink);
        cv.put(PROMPT_REVIEW_NAG_INTERVAL, user.mPromptReviewNagInterval);
        cv.put(ERN,user.mErn);

        return cv;
    }

    /**
     * The match code is ignored; all operations in MatchDataProvider that ask for a table name get
     * the one User table.
     */
    @Override
    protected String getTableName(int match) {
        return TABLE_NAME;
    }

    /**
     * The cache is cleared after the rows are removed, so a later getUser(Context) reloads from
     * the table, or returns null if the table is now empty.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The row count comes from the parent unchanged, and the cache is cleared even when no row
        // matched and the count is 0.
        int count = super.delete(uri, selection, selectionArgs);
        resetUser();
        return count;
    }

    /**
     * Holds the class lock throughout; getUser(Context) and resetUser are synchronized on the same
     * class, and the lock is reentrant, so the nested calls do not block.
     */
    public static synchronized void save(Context context, User user) {
        // Clearing first is what makes the final getUser(context) miss the cache and read the
        // stored row, instead of returning the old object.
        resetUser();
        // The write goes through the parent's static save, using this table's name and a full set
        // of column values built from the user.
        save(context, TABLE_NAME, getContentValues(user));
        // The returned user is discarded; the call only refills the cache with what the table now
        // holds, and leaves it empty if no row can be read.
        getUser(context);
    }

    /**
     * Synchronized like getUser and save, so a call waits for a load that holds the class lock to
     * finish before clearing.
     */
    protected static synchronized void resetUser() {
        // Dropping the reference is enough; getUser(Context) treats null as a miss and reloads.
        sUser = null;
    }

    /**
     * Replaces the cached user without writing to the table, so getUser(Context) returns this
     * object until the next resetUser, save or delete, even where it differs from the stored row.
     */
    protected static void setUser(User user) {
        sUser = user;
    }
}
