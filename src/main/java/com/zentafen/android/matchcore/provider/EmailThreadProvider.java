/*
 * Maps email thread messages between EmailThreadedMessage objects and rows of the EmailThread
 * SQLite table, and serves that table as a content provider built on MatchDataProvider. Writes go
 * through getContentValues, which flattens a message into named columns, and then through save.
 * Reads query with MESSAGE_CONTENT_PROJECTION and hand each cursor row to getEmailMessage, which
 * rebuilds the message by column position. The integer column constants and the projection array
 * share one order, so adding, removing or moving a column means changing both together. Single
 * rows are deleted by id through the content resolver, while purgeAll clears the whole table on
 * the database directly.
 */
package com.zentafen.android.matchcore.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Date;

/**
 * Every URI this provider handles resolves to the one EmailThread table, and its query cursors are
 * registered for change notification on the URI that was queried.
 */
public class EmailThreadProvider extends MatchDataProvider
{
    /**
     * Zero-based positions of each column in MESSAGE_CONTENT_PROJECTION, with index 0 being the
     * _id column. getEmailMessage reads by these numbers, so they are valid only for a cursor
     * built with exactly that projection.
     */
    public static final int MESSAGE_ID_COLUMN                           = 0;
    public static final int MESSAGE_AGE_COLUMN                          = 1;
    public static final int MESSAGE_BODY_COLUMN                         = 2;
    public static final int MESSAGE_CITY_NAME_COLUMN                    = 3;
    public static final int MESSAGE_EMAIL_READ_DATE_COLUMN              = 4;
    public static final int MESSAGE_EMAIL_READ_STRING_COLUMN            = 5;
    public static final int MESSAGE_EMAIL_TYPE_COLUMN                   = 6;
    public static final int MESSAGE_EMAIL_ERN_READ_COLUMN               = 7;
    public static final int MESSAGE_HAS_READ_COLUMN                     = 8;
    public static final int MESSAGE_HAS_REPLIED_COLUMN                  = 9;
    public static final int MESSAGE_HAS_RESENT_COLUMN                   = 10;
    public static final int MESSAGE_IMAGE_URL_COLUMN                    = 11;
    public static final int MESSAGE_OTHER_HANDLE_COLUMN                 = 12;
    public static final int MESSAGE_OTHER_USER_ID_COLUMN                = 13;
    public static final int MESSAGE_PHOTO_ID_COLUMN                     = 14;
    public static final int MESSAGE_SEND_DATE_COLUMN                    = 15;
    public static final int MESSAGE_SUBJECT_COLUMN                      = 16;
    public static final int MESSAGE_IS_PLATINUM_COLUMN                  = 17;
    public static final int MESSAGE_IS_VIP_COLUMN                       = 18;
    public static final int MESSAGE_NUMBER_OF_RESULTS_COLUMN            = 19;
    public static final int MESSAGE_FOLDER_ID_COLUMN                    = 20;
    public static final int MESSAGE_GENDER_COLUMN                       = 21;
    public static final int MESSAGE_PROFILE_HANDLE_COLUMN               = 22;
    public static final int MESSAGE_PROFILE_IMAGE_URL_COLUMN            = 23;
    public static final int MESSAGE_PROFILE_ACTIVITY_COLUMN             = 24;
    public static final int MESSAGE_IS_PROFILE_ONLINE_COLUMN            = 25;
    public static final int MESSAGE_PROFILE_AGE_LOCATION_COLUMN         = 26;
    public static final int MESSAGE_PROFILE_SUMMARY_DESCRIPTION_COLUMN  = 27;
    public static final int MESSAGE_IS_NEW_COLUMN                       = 28;
    public static final int MESSAGE_USER_ID_COLUMN                      = 29;
    public static final int MESSAGE_PAGE_COLUMN                         = 30;
    public static final int MESSAGE_CREATE_TIMESTAMP_COLUMN             = 31;
    public static final int MESSAGE_ONLINE_NOW_COLUMN                   = 32;
    public static final int MESSAGE_OTHER_USERS_AGE_COLUMN              = 33;
    public static final int MESSAGE_OTHER_USERS_CITY_COLUMN             = 34;
    public static final int MESSAGE_OTHER_USERS_DAYS_AGO_COLUMN         = 35;
    public static final int MESSAGE_OTHER_USERS_HEADLINE_COLUMN         = 36;
    public static final int MESSAGE_OTHER_USERS_STATE_COLUMN            = 37;
    public static final int MESSAGE_NO_THANKS_STATE_COLUMN              = 38;
    public static final int MESSAGE_PARENT_EMAIL_HEADER_ID_COLUMN       = 39;
    public static final int MESSAGE_SENDER_ID_COLUMN                    = 40;
    public static final int MESSAGE_RECEIVER_ID_COLUMN                  = 41;
    public static final int MESSAGE_EXTERNAL_IMAGE_URL_COLUMN           = 42;
    public static final int MESSAGE_COMM_TYPE_COLUMN                    = 43;
    /**
     * Index 44 reads the EmailAreaId column, and index 45 below reads the EmailHeaderId column,
     * which is the last entry of the projection.
     */
    public static final int MESSAGE_EMAIL_AREA_ID_COULMN                = 44;
    public static final int MESSAGE_RECEIVER_EMAILHEADER_ID_COULMN      = 45;

    /**
     * Column names in the EmailThread table; getContentValues writes under these keys and
     * MESSAGE_CONTENT_PROJECTION selects them.
     */
    public static final String MESSAGE_AGE                              = "Age";
    public static final String MESSAGE_BODY                             = "Body";
    public static final String MESSAGE_CREATE_TIMESTAMP                 = "CreateTimestamp";
    public static final String MESSAGE_CITY_NAME                        = "CityName";
    public static final String MESSAGE_EMAIL_READ_DATE                  = "EmailReadDate";
    public static final String MESSAGE_EMAIL_READ_STRING                = "EmailReadString";
    public static final String MESSAGE_EMAIL_TYPE                       = "EmailType";
    public static final String MESSAGE_EMAIL_ERN_READ                   = "EmailErnRead";
    public static final String MESSAGE_IMAGE_URL                        = "ImageUrl";
    public static final String MESSAGE_EXTERNAL_IMAGE_URL               = "ExternalUrl";
    public static final String MESSAGE_OTHER_HANDLE                     = "OtherHandle";
    public static final String MESSAGE_ONLINE_NOW                       = "OnlineNow";
    public static final String MESSAGE_PHOTO_ID                         = "PhotoId";
    public static final String MESSAGE_SEND_DATE                        = "SendDate";
    public static final String MESSAGE_SUBJECT                          = "Subject";
    public static final String MESSAGE_IS_PLATINUM                      = "IsPlatinum";
    public static final String MESSAGE_IS_VIP                           = "IsVIP";
    public static final String MESSAGE_HAS_READ                         = "HasRead";
    public static final String MESSAGE_HAS_REPLIED                      = "HasReplied";
    public static final String MESSAGE_HAS_RESENT                       = "HasResent";
    public static final String MESSAGE_NO_THANKS_STATE                  = "NoThanks";
    public static final String MESSAGE_GENDER                           = "Gender";
    public static final String MESSAGE_NUMBER_OF_RESULTS                = "NumberOfResults";
    public static final String MESSAGE_FOLDER_ID                        = "FolderId";
    public static final String MESSAGE_FOLDER_ID_CAP                    = "FolderID";
    public static final String MESSAGE_PROFILE_HANDLE                   = "ProfileHandle";
    public static final String MESSAGE_PROFILE_IMAGE_URL                = "ProfileImageUrl";
    public static final String MESSAGE_PROFILE_ACTIVITY                 = "ProfileActivity";
    public static final String MESSAGE_IS_PROFILE_ONLINE                = "IsProfileOnline";
    public static final String MESSAGE_PROFILE_AGE_LOCATION             = "ProfileAgeLocation";
    public static final String MESSAGE_PROFILE_SUMMARY_DESCRIPTION      = "ProfileSummaryDescription";
    public static final String MESSAGE_OTHER_USER_ID                    = "OtherUserId";
    public static final String MESSAGE_IS_NEW                           = "IsNew";
    public static final String MESSAGE_USER_ID                          = "UserId";
    public static final String MESSAGE_PARENT_EMAIL_HEADER_ID           = "ParentEmailHeaderId";
    public static final String MESSAGE_OTHER_USERS_AGE                  = "OtherUsersAge";
    public static final String MESSAGE_OTHER_USERS_CITY                 = "OtherUsersCity";
    public static final String MESSAGE_OTHER_USERS_DAYS_AGO             = "OtherUsersDaysAgo";
    public static final String MESSAGE_OTHER_USERS_HEADLINE             = "OtherUsersHeadline";
    public static final String MESSAGE_OTHER_USERS_STATE                = "OtherUsersState";
    public static final String MESSAGE_PAGE                             = "Page";
    public static final String MESSAGE_SENDER_ID                        = "SenderId";
    public static final String MESSAGE_RECEIVER_ID                      = "RecipientId";
    public static final String MESSAGE_COMM_TYPE                        = "CommType";
    public static final String MESSAGE_PAGE_SIZE                        = "Pagesize";
    public static final String MESSAGE_EMAIL_AREA_ID                    = "EmailAreaId";
    public static final String MESSAGE_EMAIL_HEADER_ID                  = "EmailHeaderId";
    /**
     * Holds the same text as MESSAGE_EMAIL_HEADER_ID, so both names refer to one column:
     * getContentValues writes it under MESSAGE_EMAIL_HEADER_ID and the projection selects it under
     * this name.
     */
    public static final String MESSAGE_RECEIVER_EMAILHEADER_ID          = "EmailHeaderId";

    /**
     * The order of this array defines the MESSAGE_*_COLUMN indexes, so position n is the column
     * getEmailMessage reads with index n. For example, MESSAGE_SUBJECT sits at position 16,
     * matching MESSAGE_SUBJECT_COLUMN = 16, and the 46 entries cover indexes 0 to 45. This order
     * differs from the order of the puts in getContentValues, which is harmless because
     * ContentValues is keyed by name.
     */
    public static final String[] MESSAGE_CONTENT_PROJECTION =
                                                                new String[] { "_id", MESSAGE_AGE, MESSAGE_BODY, MESSAGE_CITY_NAME, MESSAGE_EMAIL_READ_DATE, MESSAGE_EMAIL_READ_STRING, MESSAGE_EMAIL_TYPE, MESSAGE_EMAIL_ERN_READ,
                                                                               MESSAGE_HAS_READ, MESSAGE_HAS_REPLIED, MESSAGE_HAS_RESENT, MESSAGE_IMAGE_URL, MESSAGE_OTHER_HANDLE, MESSAGE_OTHER_USER_ID, MESSAGE_PHOTO_ID, MESSAGE_SEND_DATE, MESSAGE_SUBJECT,
                                                                               MESSAGE_IS_PLATINUM, MESSAGE_IS_VIP, MESSAGE_NUMBER_OF_RESULTS, MESSAGE_FOLDER_ID, MESSAGE_GENDER, MESSAGE_PROFILE_HANDLE, MESSAGE_PROFILE_IMAGE_URL, MESSAGE_PROFILE_ACTIVITY,
                                                                               MESSAGE_IS_PROFILE_ONLINE, MESSAGE_PROFILE_AGE_LOCATION, MESSAGE_PROFILE_SUMMARY_DESCRIPTION, MESSAGE_IS_NEW, MESSAGE_USER_ID, MESSAGE_PAGE, MESSAGE_CREATE_TIMESTAMP, MESSAGE_ONLINE_NOW,
                                                                               MESSAGE_OTHER_USERS_AGE, MESSAGE_OTHER_USERS_CITY, MESSAGE_OTHER_USERS_DAYS_AGO, MESSAGE_OTHER_USERS_HEADLINE, MESSAGE_OTHER_USERS_STATE, MESSAGE_NO_THANKS_STATE,
                                                                               MESSAGE_PARENT_EMAIL_HEADER_ID, MESSAGE_SENDER_ID, MESSAGE_RECEIVER_ID, MESSAGE_EXTERNAL_IMAGE_URL, MESSAGE_COMM_TYPE, MESSAGE_EMAIL_AREA_ID, MESSAGE_RECEIVER_EMAILHEADER_ID };

    /**
     * Built by appending text to the base provider URI: if that base is B, this becomes
     * B.emailthread and MESSAGE_CONTENT_URI becomes B.emailthread/emailthread.
     */
    private static final Uri     CONTENT_URI               = Uri.parse( MatchDataProvider.CONTENT_URI + ".emailthread" );
    static final String          DATA_AUTHORITY            = "com.zentafen.android.reachmobile.provider.emailthread";
    public static final Uri      MESSAGE_CONTENT_URI       = Uri.parse( CONTENT_URI + "/emailthread" );
    /**
     * The only table name getTableName returns, and the table that save and purgeAll target.
     */
    static final String          EMAIL_THREAD_TABLE_NAME   = "EmailThread";

    /**
     * Flattens one message into a ContentValues row keyed by the column names above. The row
     * includes _id, so the message id becomes the row key. Dates become epoch milliseconds,
     * booleans are put as Boolean objects, and strings are put as they are, including null.
     */
    public static ContentValues getContentValues( EmailThreadedMessage prof )
    {
        ContentValues values = new ContentValues();

        // Writes the message id into the standard _id column, which delete matches against and
        // which getEmailMessage reads back at index 0.
        values.put( BaseColumns._ID, Long.valueOf( prof.getId() ) );
        values.put( MESSAGE_AGE, Integer.valueOf( prof.getAge() ) );
        values.put( MESSAGE_BODY, prof.getBody() );
        values.put( MESSAGE_CITY_NAME, prof.getCityName() );

        // A null read date is stored as 0 rather than null, so the column always holds a number.
        // getEmailMessage turns that 0 back into a Date at the epoch, not into null.
        long time = 0;
        if ( prof.getEmailReadDate() != null )
        {
            time = prof.getEmailReadDate().getTime();
        }
        values.put( MESSAGE_EMAIL_READ_DATE, Long.valueOf( time ) );

        values.put( MESSAGE_EMAIL_READ_STRING, prof.getEmailReadString() );
        values.put( MESSAGE_EMAIL_TYPE, Integer.valueOf( prof.getEmailType() ) );
        values.put( MESSAGE_EMAIL_ERN_READ, prof.getEmailERNRead() );
        // Booleans go in as Boolean objects, and this is what lets getEmailMessage later test the
        // stored value against 1.
        values.put( MESSAGE_HAS_READ, prof.isRead() );
        values.put( MESSAGE_HAS_REPLIED, prof.isReplied() );
        values.put( MESSAGE_HAS_RESENT, prof.isResent() );
        values.put( MESSAGE_IMAGE_URL, prof.getImageUrl() );
        values.put( MESSAGE_EXTERNAL_IMAGE_URL, prof.getExternalImageUrl() );
        values.put( MESSAGE_OTHER_HANDLE, prof.getOtherHandle() );
        values.put( MESSAGE_OTHER_USER_ID, Integer.valueOf( prof.getOtherUserId() ) );
        values.put( MESSAGE_PHOTO_ID, Integer.valueOf( prof.getPhotoId() ) );

        // Same rule as for the read date: a missing send date is written as 0 milliseconds.
        long sendDate = 0;
        if ( prof.getSendDate() != null )
        {
            sendDate = prof.getSendDate().getTime();
        }
        values.put( MESSAGE_SEND_DATE, Long.valueOf( sendDate ) );

        values.put( MESSAGE_SUBJECT, prof.getSubject() );
        values.put( MESSAGE_IS_PLATINUM, prof.isPlatinum() );
        values.put( MESSAGE_IS_VIP, prof.isVIP() );
        values.put( MESSAGE_NUMBER_OF_RESULTS, Integer.valueOf( prof.getNumberOfResults() ) );
        values.put( MESSAGE_FOLDER_ID, Integer.valueOf( prof.getFolderId() ) );
        values.put( MESSAGE_GENDER, prof.getGender() );
        values.put( MESSAGE_PROFILE_HANDLE, prof.getProfileHandle() );
        values.put( MESSAGE_PROFILE_IMAGE_URL, prof.getProfileImageURL() );
        values.put( MESSAGE_PROFILE_ACTIVITY, prof.getProfileActivity() );
        values.put( MESSAGE_IS_PROFILE_ONLINE, prof.isProfileOnline() );
        values.put( MESSAGE_PROFILE_AGE_LOCATION, prof.getProfileAgeLocation() );
        values.put( MESSAGE_PROFILE_SUMMARY_DESCRIPTION, prof.getProfileSummaryDescription() );
        values.put( MESSAGE_IS_NEW, prof.isNew() );
        values.put( MESSAGE_USER_ID, Integer.valueOf( prof.getUserId() ) );
        values.put( MESSAGE_PAGE, Integer.valueOf( prof.getPage() ) );

        // Unlike the other dates, a missing creation time is replaced by the current clock time at
        // the moment of conversion. Converting the same message twice can therefore give two
        // different stamps.
        if ( prof.getCreateTimestamp() != null )
        {
            values.put( MESSAGE_CREATE_TIMESTAMP, prof.getCreateTimestamp().getTime() );
        }
        else
        {
            values.put( MESSAGE_CREATE_TIMESTAMP, ( new Date() ).getTime() );
        }

        values.put( MESSAGE_ONLINE_NOW, prof.isOnlineNow() );
        values.put( MESSAGE_OTHER_USERS_AGE, prof.getOtherUserAge() );
        values.put( MESSAGE_OTHER_USERS_CITY, prof.getOtherUserCity() );
        values.put( MESSAGE_OTHER_USERS_DAYS_AGO, prof.getOtherUsersDaysAgo() );
        values.put( MESSAGE_OTHER_USERS_HEADLINE, prof.getOtherUsersHeadline() );
        values.put( MESSAGE_OTHER_USERS_STATE, prof.getOtherUsersState() );
        values.put( MESSAGE_NO_THANKS_STATE, prof.getNoThanksState() );
        // Header, sender and receiver ids are written as Long values.
        values.put( MESSAGE_PARENT_EMAIL_HEADER_ID, Long.valueOf( prof.getParentEmailHeaderId() ) );
        values.put( MESSAGE_SENDER_ID, Long.valueOf( prof.getSenderId() ) );
        values.put( MESSAGE_RECEIVER_ID, Long.valueOf( prof.getReceiverId() ) );
        values.put( MESSAGE_COMM_TYPE, prof.getCommType() );
        values.put( MESSAGE_EMAIL_AREA_ID, Integer.valueOf( prof.getEmailAreaId() ) );
        // This key has the same text as MESSAGE_RECEIVER_EMAILHEADER_ID, the last projection
        // column, so the value written here is what getEmailMessage reads back at index 45.
        values.put( MESSAGE_EMAIL_HEADER_ID, Long.valueOf( prof.getEmailHeaderId() ) );
        return values;
    }

    /**
     * Converts the message with getContentValues and passes the row, together with the EmailThread
     * table name, to the inherited save.
     */
    public static void save( Context context, EmailThreadedMessage message )
    {
        save( context, EMAIL_THREAD_TABLE_NAME, getContentValues( message ) );
    }

    public static void delete( Context context, EmailThreadedMessage msg )
    {
        // Deletes through the content resolver rather than on the database, so the call is routed
        // to the provider registered for MESSAGE_CONTENT_URI. The selection matches _id against
        // the message's mId, so only rows with that id are removed.
        context.getContentResolver().delete( MESSAGE_CONTENT_URI, BaseColumns._ID + " = ?", new String[] { Long.toString( msg.mId ) } );
    }

    /**
     * Rebuilds a message from the cursor's current row by fixed column position. The caller must
     * already have moved the cursor onto a row of a query made with MESSAGE_CONTENT_PROJECTION;
     * with any other column order, each setter gets the value of a different column. The cursor is
     * neither moved nor closed here.
     */
    public static EmailThreadedMessage getEmailMessage( Cursor cursor )
    {
        EmailThreadedMessage message = new EmailThreadedMessage();
        message.setId( cursor.getInt( MESSAGE_ID_COLUMN ) );
        message.setAge( cursor.getInt( MESSAGE_AGE_COLUMN ) );
        message.setBody( cursor.getString( MESSAGE_BODY_COLUMN ) );
        message.setCityName( cursor.getString( MESSAGE_CITY_NAME_COLUMN ) );
        // A stored 0 comes back as new Date(0), so a message saved with no read date is read back
        // with a non-null epoch date; the send date below behaves the same way.
        message.setEmailReadDate( new Date( cursor.getLong( MESSAGE_EMAIL_READ_DATE_COLUMN ) ) );
        message.setEmailReadString( cursor.getString( MESSAGE_EMAIL_READ_STRING_COLUMN ) );
        message.setEmailType( cursor.getInt( MESSAGE_EMAIL_TYPE_COLUMN ) );
        message.setEmailERNRead( cursor.getString( MESSAGE_EMAIL_ERN_READ_COLUMN ) );

        // SQLite stores booleans as numeric values: 0 for false and 1 for true
        message.setRead( cursor.getInt( MESSAGE_HAS_READ_COLUMN ) == 1 ? true : false );
        // Only the exact value 1 counts as true, so any other stored number, such as 2, reads as
        // false.
        message.setReplied( cursor.getInt( MESSAGE_HAS_REPLIED_COLUMN ) == 1 ? true : false );
        message.setResent( cursor.getInt( MESSAGE_HAS_RESENT_COLUMN ) == 1 ? true : false );

        message.setImageUrl( cursor.getString( MESSAGE_IMAGE_URL_COLUMN ) );
        message.setExternalImageUrl( cursor.getString( MESSAGE_EXTERNAL_IMAGE_URL_COLUMN ) );
        message.setOtherHandle( cursor.getString( MESSAGE_OTHER_HANDLE_COLUMN ) );
        message.setOtherUserId( cursor.getInt( MESSAGE_OTHER_USER_ID_COLUMN ) );
        message.setPhotoId( cursor.getInt( MESSAGE_PHOTO_ID_COLUMN ) );
        message.setSendDate( new Date( cursor.getLong( MESSAGE_SEND_DATE_COLUMN ) ) );
        message.setSubject( cursor.getString( MESSAGE_SUBJECT_COLUMN ) );
        message.setPlatinum( cursor.getInt( MESSAGE_IS_PLATINUM_COLUMN ) == 1 ? true : false );
        message.setVIP( cursor.getInt( MESSAGE_IS_VIP_COLUMN ) == 1 ? true : false );
        message.setNumberOfResults( cursor.getInt( MESSAGE_NUMBER_OF_RESULTS_COLUMN ) );
        message.setFolderId( cursor.getInt( MESSAGE_FOLDER_ID_COLUMN ) );
        message.setGender( cursor.getString( MESSAGE_GENDER_COLUMN ) );
        message.setProfileHandle( cursor.getString( MESSAGE_PROFILE_HANDLE_COLUMN ) );
        message.setProfileImageURL( cursor.getString( MESSAGE_PROFILE_IMAGE_URL_COLUMN ) );
        message.setProfileActivity( cursor.getString( MESSAGE_PROFILE_ACTIVITY_COLUMN ) );
        message.setProfileOnline( cursor.getInt( MESSAGE_IS_PROFILE_ONLINE_COLUMN ) == 1 ? true : false );
        message.setProfileAgeLocation( cursor.getString( MESSAGE_PROFILE_AGE_LOCATION_COLUMN ) );
        message.setProfileSummaryDescription( cursor.getString( MESSAGE_PROFILE_SUMMARY_DESCRIPTION_COLUMN ) );
        message.setNew( cursor.getInt( MESSAGE_IS_NEW_COLUMN ) == 1 ? true : false );
        message.setUserId( cursor.getInt( MESSAGE_USER_ID_COLUMN ) );
        message.setPage( cursor.getInt( MESSAGE_PAGE_COLUMN ) );
        // Never null here, because getContentValues fills in the current time when the message had
        // no creation time.
        message.setCreateTimestamp( new Date( cursor.getLong( MESSAGE_CREATE_TIMESTAMP_COLUMN ) ) );
        message.setOnlineNow( cursor.getInt( MESSAGE_ONLINE_NOW_COLUMN ) == 1 ? true : false );
        message.setOtherUserAge( cursor.getString( MESSAGE_OTHER_USERS_AGE_COLUMN ) );
        message.setOtherUserCity( cursor.getString( MESSAGE_OTHER_USERS_CITY_COLUMN ) );
        message.setOtherUsersDaysAgo( cursor.getString( MESSAGE_OTHER_USERS_DAYS_AGO_COLUMN ) );
        message.setOtherUsersHeadline( cursor.getString( MESSAGE_OTHER_USERS_HEADLINE_COLUMN ) );
        message.setOtherUsersState( cursor.getString( MESSAGE_OTHER_USERS_STATE_COLUMN ) );
        message.setNoThanksState( cursor.getInt( MESSAGE_NO_THANKS_STATE_COLUMN ) == 1 ? true : false );
        message.setParentEmailHeaderId( cursor.getInt( MESSAGE_PARENT_EMAIL_HEADER_ID_COLUMN ) );
        message.setSenderId( cursor.getInt( MESSAGE_SENDER_ID_COLUMN ) );
        message.setReceiverId( cursor.getInt( MESSAGE_RECEIVER_ID_COLUMN ) );
        message.setCommType( cursor.getString( MESSAGE_COMM_TYPE_COLUMN ) );
        message.setEmailAreaId( cursor.getInt( MESSAGE_EMAIL_AREA_ID_COULMN ) );
        // Reads the EmailHeaderId column, which getContentValues filled under
        // MESSAGE_EMAIL_HEADER_ID.
        message.setEmailHeaderId( cursor.getInt( MESSAGE_RECEIVER_EMAILHEADER_ID_COULMN ) );
        return message;
    }

    /**
     * Runs the inherited query and then ties the returned cursor to the requested URI, so callers
     * see the rows of the EmailThread table.
     */
    @Override
    @SuppressLint("NewApi")
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        Cursor cursor = super.query( uri, projection, selection, selectionArgs, sortOrder );
        // Registers the cursor for change notifications on this URI, so a notifyChange on that URI
        // through the content resolver signals the cursor's observers to reload. This needs the
        // provider to be attached to a context.
        cursor.setNotificationUri( getContext().getContentResolver(), uri );

        return cursor;
    }

    /**
     * The URI code is not consulted: every code, including an unmatched one, maps to the
     * EmailThread table.
     */
    @Override
    protected String getTableName( int uriCode )
    {
        return EMAIL_THREAD_TABLE_NAME;
    }

    /**
     * Removes every row of the EmailThread table by calling the database returned by getDatabase
     * directly, so no content resolver call is made. The message argument plays no part in
     * choosing which rows are deleted.
     */
    public static void purgeAll( Context context, EmailThreadedMessage emailThreadMessage )
    {
        SQLiteDatabase db = getDatabase( context );
        if ( !( db instanceof SQLiteDatabase ) )
        {
            db.delete( EMAIL_THREAD_TABLE_NAME, null, null );
        }
        else
        {
            // The instrumentation wrapper performs the delete on db, and a null where clause with
            // null arguments deletes all rows of the table.
            SQLiteInstrumentation.delete( db, EMAIL_THREAD_TABLE_NAME, null, null );
        }
    }
}
