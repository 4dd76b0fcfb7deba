/*
 * Keeps a per-process cached ActivityDto of the user's activity counters, backed by a SQLite table
 * reached through the content resolver. getActivity serves the cache or, on a miss, loads the
 * first row the query returns and maps it with the Cursor overload. getContentValues is the
 * reverse mapping used by save. save clears the cache, writes, then reloads it, and the delete
 * override clears it after rows are removed. Every cache read and reset shown happens under the
 * ActivityProvider class lock, which the static synchronized methods and the synchronized block in
 * delete share.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.ActivityDto;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.Date;

/**
 * This provider is for getting activity data
 * 
 */
public class ActivityProvider extends MatchDataProvider {
    /**
     * Authority for content provider
     * 
     */
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.activity";

    /**
     * SQLite table name
     * 
     */
    static final String TABLE_NAME = "Activity";

    /**
     * SQLite columnds
     * 
     */

    public static final String USER_ID = "UserId";
    /**
     * Each *_COLUMN value is the index of its name in CONTENT_PROJECTION, where _ID is 0.
     * getActivity(Cursor) reads by these indexes, so the cursor must use that projection; a new
     * column means appending it to the projection and giving it the next number after 29.
     */
    public static final int USER_ID_COLUMN = 1;
    // Number of new favorites
    public static final String FAVORITES = "Favorites";
    public static final int FAVORITES_COLUMN = 2;
    // Number of new removed profiles
    public static final String REMOVED_PROFILES = "RemovedProfiles";
    public static final int REMOVED_PROFILES_COLUMN = 3;
    // number of new blocked profiles
    public static final String BLOCKED_PROFILES = "BlockedProfiles";
    public static final int BLOCKED_PROFILES_COLUMN = 4;
    // Number of new Daily 5 picks
    public static final String NEW_DAILY_5_PICKS = "NewDaily5Picks";
    public static final int NEW_DAILY_5_PICKS_COLUMN = 5;
    // Number of new Daily 5 interests
    public static final String NEW_DAILY_5_INTERESTS = "NewDaily5Interests";
    public static final int NEW_DAILY_5_INTERESTS_COLUMN = 6;
    // Number of new photo likes
    public static final String NEW_PHOTO_LIKES = "NewPhotoLikes";
    public static final int NEW_PHOTO_LIKES_COLUMN = 7;
    // Who favored me
    public static final String WHO_FAVORED_ME = "WhoFavoredMe";
    public static final int WHO_FAVORITED_ME_COLUMN = 8;
    // Number of Who viewed me
    public static final String WHO_VIEWED_ME = "WhoViewedMe";
    public static final int WHO_VIEWED_ME_COLUMN = 9;
    // Number of new Match Talks
    public static final String NEW_MATCH_TALKS = "NewMatchTalks";
    public static final int NEW_MATCH_TALKS_COLUMN = 10;
    // Is the profile valid
    public static final String IS_VALID = "IsValid";
    public static final int IS_VALID_COLUMN = 11;
    // Number of Connections
    public static final String CONNECTIONS = "Connections";
    public static final int CONNECTIONS_COLUMN = 12;
    // Profile status
    public static final String PROFILE_STATUS = "ProfileAprovalStatus";
    public static final int PROFILE_STATUS_COLUMN = 13;
    // Profile photo status
    public static final String PHOTO_STATUS = "PrimaryPhotoStatus";
    public static final int PHOTO_STATUS_COLUMN = 14;
    // Unread Email Count
    public static final String UNREAD_EMAILS = "UnreadEmails";
    public static final int UNREAD_EMAILS_COLUMN = 15;
    public static final String UNREAD_FILTERED_EMAILS = "UnreadFilteredEmails";
    public static final int UNREAD_FILTERED_EMAILS_COLUMN = 16;
    public static final String UNREAD_EMAILS_EXCLUDING_FILTERED_MESSAGES = "UnreadEmailsExcludingFilteredMessages";
    public static final int UNREAD_EMAILS_EXCLUDING_FILTERED_MESSAGES_COLUMN = 17;
    // Count of new emails. (Not marked as read.)
    public static final String EMAIL_RECEIVED = "EmailReceived";
    public static final int EMAIL_RECEIVED_COLUMN = 18;
    public static final String EMAIL_RECEIVED_EXCLUDING_FILTERED_MESSAGES = "EmailReceivedExcludingFilteredMessages";
    public static final int EMAIL_RECEIVED_EXCLUDING_FILTERED_MESSAGES_COLUMN = 19;
    // Count of sent emails
    public static final String EMAIL_SENT = "EmailSent";
    public static final int EMAIL_SENT_COLUMN = 20;
    // Count of unread emails sent by favorites
    public static final String UNREAD_VIP = "UnreadVIP";
    public static final int UNREAD_VIP_COLUMN = 21;
    public static final String LAST_EMAIL_SENT_ON = "LastEmailSentOn";
    public static final int LAST_EMAIL_SENT_ON_COLUMN = 22;
    public static final String NEW_WINKS = "NewWinks";
    public static final int NEW_WINKS_COLUMN = 23;
    public static final String WINKS_SENT = "WinksSent";
    public static final int WINKS_SENT_COLUMN = 24;
    public static final String WINKS_RECEIVED= "WinksReceived";
    public static final int WINKS_RECEIVED_COLUMN = 25;
    
    public static final String EMAIL_RECEIVED_RFF = "EmailReceivedReplyForFree";
    public static final int EMAIL_RECEIVED_RFF_COLUMN = 26;
    public static final String UNREAD_EMAIL_RFF = "UnreadEmailsReplyForFree";
    public static final int UNREAD_EMAIL_RFF_COLUMN = 27;
    
    public static final String EMAIL_RFF_CONV = "ReplyForFreeConversations";
    public static final int EMAIL_RFF_CONV_COLUMN = 28;
    
    public static final String UNREAD_EMAIL_RFF_CONV = "UnreadReplyForFreeConversations";
    public static final int UNREAD_EMAIL_RFF_CONV_COLUMN = 29;

    /**
     * SQLite projection
     * 
     */
    public static final String[] CONTENT_PROJECTION = { _ID, USER_ID, FAVORITES, REMOVED_PROFILES, BLOCKED_PROFILES,
            NEW_DAILY_5_PICKS, NEW_DAILY_5_INTERESTS, NEW_PHOTO_LIKES, WHO_FAVORED_ME, WHO_VIEWED_ME, NEW_MATCH_TALKS,
            IS_VALID, CONNECTIONS, PROFILE_STATUS, PHOTO_STATUS, UNREAD_EMAILS, UNREAD_FILTERED_EMAILS,
            UNREAD_EMAILS_EXCLUDING_FILTERED_MESSAGES, EMAIL_RECEIVED, EMAIL_RECEIVED_EXCLUDING_FILTERED_MESSAGES,
            EMAIL_SENT, UNREAD_VIP, LAST_EMAIL_SENT_ON, NEW_WINKS, WINKS_SENT, WINKS_RECEIVED, EMAIL_RECEIVED_RFF, UNREAD_EMAIL_RFF, EMAIL_RFF_CONV, UNREAD_EMAIL_RFF_CONV };

    /**
     * Content URI
     * 
     */
    public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".activity/activity");

    /**
     * Holds the last row loaded; null means it was never loaded or has been invalidated. It is
     * guarded by the ActivityProvider class monitor and returned by reference, so a caller that
     * changes the returned object changes the cached one too.
     */
    private static ActivityDto sActivityDto = null;

    /**
     * Get activity data
     * 
     * @param context
     * @return ActivityDto
     */
    public synchronized static ActivityDto getActivity(final Context context) {
        // The database is queried only on a cache miss; after a load, later calls return the same
        // object until resetActivity clears it.
        if (sActivityDto == null) {
            MatchLog.Warn(TAG, "Getting ActivityDto from DB");
            // There is no selection or sort order, so whichever row the query returns first is
            // taken as the activity record.
            Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null, null, null);

            try {
                if (c.moveToFirst()) {
                    sActivityDto = getActivity(c);
                }
                else {
                    // An empty table returns null and leaves the cache null, so the next call
                    // queries again. This early return skips backgroundUpdate, and the finally
                    // block still closes the cursor.
                    return null;
                }
            }
            finally {
                c.close();
            }
        }
        backgroundUpdate(context);
        return sActivityDto;
    }
    
    private static void backgroundUpdate(final Context context) {
    }

    /**
     * Create a ActivityDto instance from a Cursor.
     * 
     * @param cursor
     * @return ActivityDto
     */
    public static ActivityDto getActivity(final Cursor cursor) {
        // mId is fixed at 1 rather than read from the _ID column, so getContentValues on a dto
        // built here always writes _ID 1.
        long id = 1;
        ActivityDto data = new ActivityDto();
        data.mId = id;
        data.mUserId = cursor.getLong(USER_ID_COLUMN);
        data.mBlockedProfiles = cursor.getInt(BLOCKED_PROFILES_COLUMN);
        data.mConnections = cursor.getInt(CONNECTIONS_COLUMN);
        data.mFavorites = cursor.getInt(FAVORITES_COLUMN);
        // Only an exact 1 means valid; 0 or any other number gives false.
        if (cursor.getInt(IS_VALID_COLUMN) == 1) {
            data.mIsValid = true;
        }
        else {
            data.mIsValid = false;
        }
        data.mNewDaily5Interests = cursor.getInt(NEW_DAILY_5_INTERESTS_COLUMN);
        data.mNewDaily5Picks = cursor.getInt(NEW_DAILY_5_PICKS_COLUMN);
        data.mNewMatchTalks = cursor.getInt(NEW_MATCH_TALKS_COLUMN);
        data.mNewPhotoLikes = cursor.getInt(NEW_PHOTO_LIKES_COLUMN);
        data.mPhotoStatus = cursor.getInt(PHOTO_STATUS_COLUMN);
        data.mProfileStatus = cursor.getInt(PROFILE_STATUS_COLUMN);
        data.mRemovedProfiles = cursor.getInt(REMOVED_PROFILES_COLUMN);
        data.mWhoFavoredMe = cursor.getInt(WHO_FAVORITED_ME_COLUMN);
        data.mWhoViewedMe = cursor.getInt(WHO_VIEWED_ME_COLUMN);
        data.mUnreadEmails = cursor.getInt(UNREAD_EMAILS_COLUMN);
        data.mUnreadFilteredEmails = cursor.getInt(UNREAD_FILTERED_EMAILS_COLUMN);
        data.mUnreadEmailsExcludingFilteredMessages = cursor.getInt(UNREAD_EMAILS_EXCLUDING_FILTERED_MESSAGES_COLUMN);
        data.mEmailReceived = cursor.getInt(EMAIL_RECEIVED_COLUMN);
        data.mEmailReceivedExcludingFilteredMessages = cursor.getInt(EMAIL_RECEIVED_EXCLUDING_FILTERED_MESSAGES_COLUMN);
        data.mEmailSent = cursor.getInt(EMAIL_SENT_COLUMN);
        data.mUnreadVip = cursor.getInt(UNREAD_VIP_COLUMN);
        long timeInMillis = cursor.getLong(LAST_EMAIL_SENT_ON_COLUMN);
        // A value of 0 stands for no date: getContentValues writes 0 when mLastEmailSentOn is
        // null, and here 0 leaves the field unset. A stored 1500 becomes new Date(1500), while a
        // real date at epoch millisecond 0 would also read back as unset.
        if (timeInMillis != 0) {
            data.mLastEmailSentOn = new Date(timeInMillis);
        }
        data.mNewWinks = cursor.getInt(NEW_WINKS_COLUMN);
        data.mWinksSent = cursor.getInt(WINKS_SENT_COLUMN);
        data.mWinksReceived = cursor.getInt(WINKS_RECEIVED_COLUMN);
        data.mEmailReceivedRff = cursor.getInt(EMAIL_RECEIVED_RFF_COLUMN);
        data.mUnreadEmailsRff = cursor.getInt(UNREAD_EMAIL_RFF_COLUMN);
        data.mEmailsRff_conv = cursor.getInt(EMAIL_RFF_CONV_COLUMN);
        data.mUnreadEmailsRff_conv = cursor.getInt(UNREAD_EMAIL_RFF_CONV_COLUMN);
        return data;
    }

    /**
     * Get the ContentValues from a ActivityDto object.
     * 
     * @param data
     * @return ContentValues
     */
    public static ContentValues getContentValues(final ActivityDto data) {
        ContentValues values = new ContentValues();

        // _ID is written from mId, which is 1 for any dto built by getActivity(Cursor).
        values.put(_ID, data.mId);
        values.put(USER_ID, data.mUserId);
        values.put(FAVORITES, data.mFavorites);
        values.put(REMOVED_PROFILES, data.mRemovedProfiles);
        values.put(BLOCKED_PROFILES, data.mBlockedProfiles);
        values.put(NEW_DAILY_5_PICKS, data.mNewDaily5Picks);
        values.put(NEW_DAILY_5_INTERESTS, data.mNewDaily5Interests);
        values.put(NEW_PHOTO_LIKES, data.mNewPhotoLikes);
        values.put(WHO_FAVORED_ME, data.mWhoFavoredMe);
        values.put(WHO_VIEWED_ME, data.mWhoViewedMe);
        values.put(NEW_MATCH_TALKS, data.mNewMatchTalks);
        // Android's SQLite binding stores the boolean as 1 or 0, which matches the == 1 test on
        // read.
        values.put(IS_VALID, data.mIsValid);
        values.put(CONNECTIONS, data.mConnections);
        values.put(PROFILE_STATUS, data.mProfileStatus);
        values.put(PHOTO_STATUS, data.mPhotoStatus);
        values.put(UNREAD_EMAILS, data.mUnreadEmails);
        values.put(UNREAD_FILTERED_EMAILS, data.mUnreadFilteredEmails);
        values.put(UNREAD_EMAILS_EXCLUDING_FILTERED_MESSAGES, data.mUnreadEmailsExcludingFilteredMessages);
        values.put(EMAIL_RECEIVED, data.mEmailReceived);
        values.put(EMAIL_RECEIVED_EXCLUDING_FILTERED_MESSAGES, data.mEmailReceivedExcludingFilteredMessages);
        values.put(EMAIL_SENT, data.mEmailSent);
        values.put(UNREAD_VIP, data.mUnreadVip);
        // A null date is stored as 0, the value the read side treats as no date.
        long timeInMillis = 0;
        if (data.mLastEmailSentOn != null) {
            timeInMillis = data.mLastEmailSentOn.getTime();
        }
        values.put(LAST_EMAIL_SENT_ON, timeInMillis);
        values.put(NEW_WINKS, data.mNewWinks);
        values.put(WINKS_SENT, data.mWinksSent);
        values.put(WINKS_RECEIVED, data.mWinksReceived);
        values.put(EMAIL_RECEIVED_RFF, data.mEmailReceivedRff);
        values.put(UNREAD_EMAIL_RFF, data.mUnreadEmailsRff);
        values.put(EMAIL_RFF_CONV, data.mEmailsRff_conv);
        values.put(UNREAD_EMAIL_RFF_CONV, data.mUnreadEmailsRff_conv);
        
        

        return values;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The cache is cleared after the rows go, so a later getActivity cannot return a row that
        // has been deleted.
        int count = super.delete(uri, selection, selectionArgs);
        // This uses the same monitor as the static synchronized methods, so the reset cannot
        // interleave with a getActivity load or a save.
        synchronized (ActivityProvider.class) {
            resetActivity();
        }
        return count;
    }

    /**
     * Delete all data first and insert new ones.
     * 
     * @param context
     * @param dto
     */
    public synchronized static void save(final Context context, final ActivityDto dto) {
        // The cache is cleared first so that the getActivity call after the write misses and
        // reloads the row just stored. If the write throws, the cache stays empty and the next
        // getActivity reads the database.
        resetActivity();

        // The whole save runs under the class lock, so other threads never observe the gap between
        // the reset and the reload that follows.
        save(context, TABLE_NAME, getContentValues(dto));
        //update cache
        getActivity(context);
    }

    @Override
    protected String getTableName(int match) {
        // Every URI match code maps to the Activity table.
        return TABLE_NAME;
    }
    
    private static void resetActivity() {
        // This method is not synchronized itself; each caller shown holds the class lock, save
        // through its modifier and delete through its block.
        sActivityDto = null;
    }
}
