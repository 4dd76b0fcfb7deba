/*
 * Serves email folders and messages through an Android content provider built on
 * MatchDataProvider, and converts between EmailFolder or EmailMessage objects and database rows.
 * The static block registers the folder and message URI patterns on URI_MATCHER, and getTableName
 * turns a matched code back into a table name. Writes go out as ContentValues keyed by the
 * column-name constants, but reads come back by position. Each *_COLUMN constant must therefore
 * equal the index of its name in the matching projection array. query reads paging and folder
 * parameters from the URI, then either filters message rows by folder, groups them by the other
 * user, or passes the request to the parent, and attaches a notification URI to the returned
 * cursor.
 */
package com.zentafen.android.matchcore.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.EmailFolder;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.Date;

public class EmailProvider extends MatchDataProvider {

	/**
	 * Match codes returned by URI_MATCHER. The first four map to a table in getTableName, while
	 * EMAIL_MESSAGE_DISTINCT is handled only inside query.
	 */
	private static final int EMAIL_FOLDER = 1;
	private static final int EMAIL_FOLDER_ID = 2;
	private static final int EMAIL_MESSAGE = 3;
	private static final int EMAIL_MESSAGE_ID = 4;
	private static final int EMAIL_MESSAGE_DISTINCT = 5;
	/**
	 * Column names used both as ContentValues keys and in the projection arrays; the string
	 * values, not the constant names, are what the tables hold.
	 */
	public static final String FOLDER_NAME = "Name";
	public static final String FOLDER_COUNT = "Count";
	public static final String FOLDER_NEW_COUNT = "NewCount";
	public static final String FOLDER_ORDER_ID = "OrderId";
	public static final String MESSAGE_AGE = "Age";
	public static final String MESSAGE_BODY = "Body";
	public static final String MESSAGE_CITY_NAME = "CityName";
	public static final String MESSAGE_EMAIL_READ_DATE = "EmailReadDate";
	public static final String MESSAGE_EMAIL_READ_STRING = "EmailReadString";
	public static final String MESSAGE_EMAIL_TYPE = "EmailType";
	public static final String MESSAGE_EMAIL_ERN_READ = "EmailErnRead";
	public static final String MESSAGE_EMAIL_HEADER_ID = "EmailHeaderId";
	public static final String MESSAGE_FLAGS = "flags";
	public static final String MESSAGE_HAS_READ = "HasRead";
	public static final String MESSAGE_HAS_REPLIED = "HasReplied";
	public static final String MESSAGE_HAS_RESENT = "HasResent";
	public static final String MESSAGE_IMAGE_URL = "ImageUrl";
	public static final String MESSAGE_EXTERNAL_IMAGE_URL = "ExternalUrl";
	public static final String MESSAGE_OTHER_HANDLE = "OtherHandle";
	public static final String MESSAGE_OTHER_USER_ID = "OtherUserId";
	public static final String MESSAGE_PHOTO_ID = "PhotoId";
	public static final String MESSAGE_SEND_DATE = "SendDate";
	public static final String MESSAGE_SUBJECT = "Subject";
	public static final String MESSAGE_IS_PLATINUM = "IsPlatinum";
	public static final String MESSAGE_IS_VIP = "IsVIP";
	public static final String MESSAGE_NUMBER_OF_RESULTS = "NumberOfResults";
	public static final String MESSAGE_FOLDER_ID = "FolderId";
	/**
	 * Differs from MESSAGE_FOLDER_ID only in the case of its last letter, and it is not part of
	 * MESSAGE_CONTENT_PROJECTION.
	 */
	public static final String MESSAGE_FOLDER_ID_CAP = "FolderID";
	public static final String MESSAGE_GENDER = "Gender";
	public static final String MESSAGE_PROFILE_HANDLE = "ProfileHandle";
	public static final String MESSAGE_PROFILE_IMAGE_URL = "ProfileImageUrl";
	public static final String MESSAGE_PROFILE_ACTIVITY = "ProfileActivity";
	public static final String MESSAGE_IS_PROFILE_ONLINE = "IsProfileOnline";
	public static final String MESSAGE_PROFILE_AGE_LOCATION = "ProfileAgeLocation";
	public static final String MESSAGE_PROFILE_SUMMARY_DESCRIPTION = "ProfileSummaryDescription";
	public static final String MESSAGE_IS_NEW = "IsNew";
	public static final String MESSAGE_USER_ID = "UserId";
	public static final String MESSAGE_PAGE = "Page";
	public static final String MESSAGE_CREATE_TIMESTAMP = "CreateTimestamp";
	public static final String MESSAGE_ONLINE_NOW = "OnlineNow";
	public static final String MESSAGE_OTHER_USERS_AGE = "OtherUsersAge";
	public static final String MESSAGE_OTHER_USERS_CITY = "OtherUsersCity";
	public static final String MESSAGE_OTHER_USERS_DAYS_AGO = "OtherUsersDaysAgo";
	public static final String MESSAGE_OTHER_USERS_HEADLINE = "OtherUsersHeadline";
	public static final String MESSAGE_OTHER_USERS_STATE = "OtherUsersState";
	public static final String MESSAGE_NO_THANKS_STATE = "NoThanks";
	public static final String MESSAGE_PARENT_EMAIL_HEADER_ID = "ParentEmailHeaderId";
	public static final String MESSAGE_SENDER_ID = "SenderId";
	public static final String MESSAGE_RECEIVER_ID = "RecipientId";
	public static final String MESSAGE_PAGE_SIZE = "Pagesize";
	public static final String MESSAGE_COMM_TYPE = "CommType";
	/**
	 * Holds the same string as MESSAGE_EMAIL_HEADER_ID, so both constants name one column; only
	 * this constant appears in the projection and in getContentValues.
	 */
	public static final String MESSAGE_RECEIVER_EMAIL_ID = "EmailHeaderId";
	/**
	 * Positions within FOLDER_CONTENT_PROJECTION, read by getEmailFolder. Reordering that array
	 * without renumbering these makes the getters read the wrong columns.
	 */
	public static final int FOLDER_ID_COLUMN = 0;
	public static final int FOLDER_NAME_COLUMN = 1;
	public static final int FOLDER_COUNT_COLUMN = 2;
	public static final int FOLDER_NEW_COUNT_COLUMN = 3;
	public static final int FOLDER_ORDER_ID_COLUMN = 4;
	/**
	 * Positions within MESSAGE_CONTENT_PROJECTION, from _id at 0 to EmailHeaderId at 44, 45
	 * columns in all. The numbering follows the array, not the order in which getContentValues
	 * puts values.
	 */
	public static final int MESSAGE_ID_COLUMN = 0;
	public static final int MESSAGE_AGE_COLUMN = 1;
	public static final int MESSAGE_BODY_COLUMN = 2;
	public static final int MESSAGE_CITY_NAME_COLUMN = 3;
	public static final int MESSAGE_EMAIL_READ_DATE_COLUMN = 4;
	public static final int MESSAGE_EMAIL_READ_STRING_COLUMN = 5;
	public static final int MESSAGE_EMAIL_TYPE_COLUMN = 6;
	public static final int MESSAGE_EMAIL_ERN_READ_COLUMN = 7;
	public static final int MESSAGE_HAS_READ_COLUMN = 8;
	public static final int MESSAGE_HAS_REPLIED_COLUMN = 9;
	public static final int MESSAGE_HAS_RESENT_COLUMN = 10;
	public static final int MESSAGE_IMAGE_URL_COLUMN = 11;
	public static final int MESSAGE_OTHER_HANDLE_COLUMN = 12;
	public static final int MESSAGE_OTHER_USER_ID_COLUMN = 13;
	public static final int MESSAGE_PHOTO_ID_COLUMN = 14;
	public static final int MESSAGE_SEND_DATE_COLUMN = 15;
	public static final int MESSAGE_SUBJECT_COLUMN = 16;
	public static final int MESSAGE_IS_PLATINUM_COLUMN = 17;
	public static final int MESSAGE_IS_VIP_COLUMN = 18;
	public static final int MESSAGE_NUMBER_OF_RESULTS_COLUMN = 19;
	public static final int MESSAGE_FOLDER_ID_COLUMN = 20;
	public static final int MESSAGE_GENDER_COLUMN = 21;
	public static final int MESSAGE_PROFILE_HANDLE_COLUMN = 22;
	public static final int MESSAGE_PROFILE_IMAGE_URL_COLUMN = 23;
	public static final int MESSAGE_PROFILE_ACTIVITY_COLUMN = 24;
	public static final int MESSAGE_IS_PROFILE_ONLINE_COLUMN = 25;
	public static final int MESSAGE_PROFILE_AGE_LOCATION_COLUMN = 26;
	public static final int MESSAGE_PROFILE_SUMMARY_DESCRIPTION_COLUMN = 27;
	public static final int MESSAGE_IS_NEW_COLUMN = 28;
	public static final int MESSAGE_USER_ID_COLUMN = 29;
	public static final int MESSAGE_PAGE_COLUMN = 30;
	public static final int MESSAGE_CREATE_TIMESTAMP_COLUMN = 31;
	public static final int MESSAGE_ONLINE_NOW_COLUMN = 32;
	public static final int MESSAGE_OTHER_USERS_AGE_COLUMN = 33;
	public static final int MESSAGE_OTHER_USERS_CITY_COLUMN = 34;
	public static final int MESSAGE_OTHER_USERS_DAYS_AGO_COLUMN = 35;
	public static final int MESSAGE_OTHER_USERS_HEADLINE_COLUMN = 36;
	public static final int MESSAGE_OTHER_USERS_STATE_COLUMN = 37;
	public static final int MESSAGE_NO_THANKS_STATE_COLUMN = 38;
	public static final int MESSAGE_PARENT_EMAIL_HEADER_ID_COLUMN = 39;
	public static final int MESSAGE_SENDER_ID_COLUMN = 40;
	public static final int MESSAGE_RECEIVER_ID_COLUMN = 41;
	public static final int MESSAGE_EXTERNAL_IMAGE_URL_COLUMN = 42;
	public static final int MESSAGE_COMM_TYPE_COLUMN = 43;
	public static final int MESSAGE_RECEIVER_EMAIL_ID_COLUMN = 44;
	/**
	 * Table names that getTableName returns for the folder and message match codes.
	 */
	static final String FOLDER_TABLE_NAME = "EmailFolder";
	static final String MESSAGE_TABLE_NAME = "EmailMessage";
	static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.email";
	private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".email");
	public static final Uri FOLDER_CONTENT_URI = Uri.parse(EmailProvider.CONTENT_URI + "/folder");
	public static final Uri MESSAGE_CONTENT_URI = Uri.parse(EmailProvider.CONTENT_URI + "/message");
	/**
	 * Ends in /messaged, the path that query treats as a grouped read of the message table.
	 */
	public static final Uri MESSAGE_DISTINCT_CONTENT_URI = Uri.parse(EmailProvider.CONTENT_URI + "/messaged");
	/**
	 * The column order here fixes the FOLDER_*_COLUMN indexes.
	 */
	public static final String[] FOLDER_CONTENT_PROJECTION = new String[] {
		"_id", FOLDER_NAME, FOLDER_COUNT, FOLDER_NEW_COUNT, FOLDER_ORDER_ID
	};
	/**
	 * The column order here fixes the MESSAGE_*_COLUMN indexes. A new column needs an entry here,
	 * a matching index constant, a put in getContentValues and a read in getEmailMessage.
	 */
	public static final String[] MESSAGE_CONTENT_PROJECTION = new String[] {
		"_id", MESSAGE_AGE, MESSAGE_BODY, MESSAGE_CITY_NAME, MESSAGE_EMAIL_READ_DATE, MESSAGE_EMAIL_READ_STRING,
		MESSAGE_EMAIL_TYPE, MESSAGE_EMAIL_ERN_READ, MESSAGE_HAS_READ, MESSAGE_HAS_REPLIED, MESSAGE_HAS_RESENT,
		MESSAGE_IMAGE_URL, MESSAGE_OTHER_HANDLE, MESSAGE_OTHER_USER_ID, MESSAGE_PHOTO_ID, MESSAGE_SEND_DATE,
		MESSAGE_SUBJECT, MESSAGE_IS_PLATINUM, MESSAGE_IS_VIP, MESSAGE_NUMBER_OF_RESULTS, MESSAGE_FOLDER_ID,
		MESSAGE_GENDER, MESSAGE_PROFILE_HANDLE, MESSAGE_PROFILE_IMAGE_URL, MESSAGE_PROFILE_ACTIVITY,
		MESSAGE_IS_PROFILE_ONLINE, MESSAGE_PROFILE_AGE_LOCATION, MESSAGE_PROFILE_SUMMARY_DESCRIPTION,
		MESSAGE_IS_NEW, MESSAGE_USER_ID, MESSAGE_PAGE, MESSAGE_CREATE_TIMESTAMP, MESSAGE_ONLINE_NOW,
		MESSAGE_OTHER_USERS_AGE, MESSAGE_OTHER_USERS_CITY, MESSAGE_OTHER_USERS_DAYS_AGO,
		MESSAGE_OTHER_USERS_HEADLINE, MESSAGE_OTHER_USERS_STATE, MESSAGE_NO_THANKS_STATE,
		MESSAGE_PARENT_EMAIL_HEADER_ID, MESSAGE_SENDER_ID, MESSAGE_RECEIVER_ID, MESSAGE_EXTERNAL_IMAGE_URL,
		MESSAGE_COMM_TYPE, MESSAGE_RECEIVER_EMAIL_ID
	};
	
	static {
		URI_MATCHER.addURI(DATA_AUTHORITY, "folder", EMAIL_FOLDER);
		URI_MATCHER.addURI(DATA_AUTHORITY, "folder/#", EMAIL_FOLDER_ID);
		URI_MATCHER.addURI(DATA_AUTHORITY, "message", EMAIL_MESSAGE);
		URI_MATCHER.addURI(DATA_AUTHORITY, "message/*", EMAIL_MESSAGE_ID);
		URI_MATCHER.addURI(DATA_AUTHORITY, "messaged", EMAIL_MESSAGE_DISTINCT);
	}

	/**
	 * Builds the row for a folder; the folder id goes in as _id so that it lines up with
	 * FOLDER_ID_COLUMN when read back.
	 */
	public static ContentValues getContentValues(EmailFolder emailFolder) {
		ContentValues values = new ContentValues();
		values.put("_id", emailFolder.getFolderId());
		values.put(FOLDER_NAME, emailFolder.getName());
		values.put(FOLDER_COUNT, emailFolder.getCount());
		values.put(FOLDER_NEW_COUNT, emailFolder.getNewCount());
		values.put(FOLDER_ORDER_ID, emailFolder.getOrderId());
		return values;
	}

	/**
	 * Reads the cursor's current row by position. The cursor must use FOLDER_CONTENT_PROJECTION's
	 * column order and be moved onto a row first.
	 */
	public static EmailFolder getEmailFolder(Cursor cursor) {
		EmailFolder folder = new EmailFolder();
		folder.setFolderId(cursor.getLong(FOLDER_ID_COLUMN));
		folder.setName(cursor.getString(FOLDER_NAME_COLUMN));
		folder.setCount(cursor.getInt(FOLDER_COUNT_COLUMN));
		folder.setNewCount(cursor.getInt(FOLDER_NEW_COUNT_COLUMN));
		folder.setOrderId(cursor.getInt(FOLDER_ORDER_ID_COLUMN));
		return folder;
	}

	/**
	 * Builds the message row keyed by column name, so the put order does not matter. Dates are
	 * stored as epoch milliseconds.
	 */
	public static ContentValues getContentValues(EmailMessage emailMessage) {
		ContentValues values = new ContentValues();
		values.put("_id", emailMessage.getId());
		values.put(MESSAGE_AGE, emailMessage.getAge());
		values.put(MESSAGE_BODY, emailMessage.getBody());
		values.put(MESSAGE_CITY_NAME, emailMessage.getCityName());
		// A null read date is stored as 0. getEmailMessage turns that back into new Date(0), the
		// epoch, so the null is not restored.
		values.put(MESSAGE_EMAIL_READ_DATE,
				emailMessage.getEmailReadDate() != null ? emailMessage.getEmailReadDate().getTime() : 0);
		values.put(MESSAGE_EMAIL_READ_STRING, emailMessage.getEmailReadString());
		values.put(MESSAGE_EMAIL_TYPE, emailMessage.getEmailType());
		values.put(MESSAGE_COMM_TYPE, emailMessage.getCommType());
		values.put(MESSAGE_EMAIL_ERN_READ, emailMessage.getEmailERNRead());
		// Booleans go in through ContentValues and SQLite stores them as 1 or 0, which the == 1
		// checks in getEmailMessage rely on.
		values.put(MESSAGE_HAS_READ, emailMessage.isRead());
		values.put(MESSAGE_HAS_REPLIED, emailMessage.isReplied());
		values.put(MESSAGE_HAS_RESENT, emailMessage.isResent());
		values.put(MESSAGE_IMAGE_URL, emailMessage.getImageUrl());
		values.put(MESSAGE_EXTERNAL_IMAGE_URL, emailMessage.getExternalImageUrl());
		values.put(MESSAGE_OTHER_HANDLE, emailMessage.getOtherHandle());
		values.put(MESSAGE_OTHER_USER_ID, emailMessage.getOtherUserId());
		values.put(MESSAGE_PHOTO_ID, emailMessage.getPhotoId());
		// The send date follows the same null-to-0 rule as the read date.
		values.put(MESSAGE_SEND_DATE, emailMessage.getSendDate() != null ? emailMessage.getSendDate().getTime() : 0);
		values.put(MESSAGE_SUBJECT, emailMessage.getSubject());
		values.put(MESSAGE_IS_PLATINUM, emailMessage.isPlatinum());
		values.put(MESSAGE_IS_VIP, emailMessage.isVIP());
		values.put(MESSAGE_NUMBER_OF_RESULTS, emailMessage.getNumberOfResults());
		values.put(MESSAGE_FOLDER_ID, emailMessage.getFolderId());
		values.put(MESSAGE_GENDER, emailMessage.getGender());
		values.put(MESSAGE_PROFILE_HANDLE, emailMessage.getProfileHandle());
		values.put(MESSAGE_PROFILE_IMAGE_URL, emailMessage.getProfileImageURL());
		values.put(MESSAGE_PROFILE_ACTIVITY, emailMessage.getProfileActivity());
		values.put(MESSAGE_IS_PROFILE_ONLINE, emailMessage.isProfileOnline());
		values.put(MESSAGE_PROFILE_AGE_LOCATION, emailMessage.getProfileAgeLocation());
		values.put(MESSAGE_PROFILE_SUMMARY_DESCRIPTION, emailMessage.getProfileSummaryDescription());
		values.put(MESSAGE_IS_NEW, emailMessage.isNew());
		values.put(MESSAGE_USER_ID, emailMessage.getUserId());
		values.put(MESSAGE_PAGE, emailMessage.getPage());
		// Unlike the read and send dates, a missing create timestamp takes the current time when
		// the values are built. For example, a message built at epoch ms 1000 with no timestamp is
		// stored with 1000.
		values.put(MESSAGE_CREATE_TIMESTAMP, emailMessage.getCreateTimestamp() != null ? emailMessage.getCreateTimestamp().getTime() : new Date().getTime());
		values.put(MESSAGE_ONLINE_NOW, emailMessage.isOnlineNow());
		values.put(MESSAGE_OTHER_USERS_AGE, emailMessage.getOtherUserAge());
		values.put(MESSAGE_OTHER_USERS_CITY, emailMessage.getOtherUserCity());
		values.put(MESSAGE_OTHER_USERS_DAYS_AGO, emailMessage.getOtherUsersDaysAgo());
		values.put(MESSAGE_OTHER_USERS_HEADLINE, emailMessage.getOtherUsersHeadline());
		values.put(MESSAGE_OTHER_USERS_STATE, emailMessage.getOtherUsersState());
		values.put(MESSAGE_NO_THANKS_STATE, emailMessage.getNoThanksState());
		values.put(MESSAGE_PARENT_EMAIL_HEADER_ID, emailMessage.getParentEmailHeaderId());
		values.put(MESSAGE_SENDER_ID, emailMessage.getSenderId());
		values.put(MESSAGE_RECEIVER_ID, emailMessage.getReceiverId());
		// The header id is written under EmailHeaderId, the column read back at
		// MESSAGE_RECEIVER_EMAIL_ID_COLUMN (44).
		values.put(MESSAGE_RECEIVER_EMAIL_ID, emailMessage.getEmailHeaderId());
		return values;
	}
	/**
	 * Hands the full row, including _id from getId(), to the inherited save for the EmailMessage
	 * table.
	 */
	public static void save(Context context, EmailMessage email){
		save(context, MESSAGE_TABLE_NAME, getContentValues(email));
	}
	
	public static void delete(Context context, EmailMessage email) {
		// Goes through the ContentResolver with MESSAGE_CONTENT_URI, matching _id against the mId
		// field passed as a string bind argument. Only rows with that id are targeted.
		context.getContentResolver().delete(MESSAGE_CONTENT_URI, "_id = ?", new String[] {Long.toString(email.mId)});
	}

	/**
	 * Reads by position like getEmailFolder, so the cursor must follow
	 * MESSAGE_CONTENT_PROJECTION's order and sit on a row. A date stored as 0 comes back as the
	 * epoch.
	 */
	public static EmailMessage getEmailMessage(Cursor cursor) {
		EmailMessage message = new EmailMessage();
		message.setId(cursor.getInt(MESSAGE_ID_COLUMN));
		message.setAge(cursor.getInt(MESSAGE_AGE_COLUMN));
		message.setBody(cursor.getString(MESSAGE_BODY_COLUMN));
		message.setCityName(cursor.getString(MESSAGE_CITY_NAME_COLUMN));
		message.setEmailReadDate(new Date(cursor.getLong(MESSAGE_EMAIL_READ_DATE_COLUMN)));
		message.setEmailReadString(cursor.getString(MESSAGE_EMAIL_READ_STRING_COLUMN));
		message.setEmailType(cursor.getInt(MESSAGE_EMAIL_TYPE_COLUMN));
		message.setCommType(cursor.getString(MESSAGE_COMM_TYPE_COLUMN));
		message.setEmailERNRead(cursor.getString(MESSAGE_EMAIL_ERN_READ_COLUMN));
		// Any stored value other than 1 reads as false; this rule applies to every boolean column
		// below.
		message.setRead(cursor.getInt(MESSAGE_HAS_READ_COLUMN ) == 1 ? true : false);
		message.setReplied(cursor.getInt(MESSAGE_HAS_REPLIED_COLUMN ) == 1 ? true : false);
		message.setResent(cursor.getInt(MESSAGE_HAS_RESENT_COLUMN ) == 1 ? true : false);
		message.setImageUrl(cursor.getString(MESSAGE_IMAGE_URL_COLUMN));
		message.setExternalImageUrl(cursor.getString(MESSAGE_EXTERNAL_IMAGE_URL_COLUMN));
		message.setOtherHandle(cursor.getString(MESSAGE_OTHER_HANDLE_COLUMN));
		message.setOtherUserId(cursor.getInt(MESSAGE_OTHER_USER_ID_COLUMN));
		message.setPhotoId(cursor.getInt(MESSAGE_PHOTO_ID_COLUMN));
		message.setSendDate(new Date(cursor.getLong(MESSAGE_SEND_DATE_COLUMN)));
		message.setSubject(cursor.getString(MESSAGE_SUBJECT_COLUMN));
		message.setPlatinum(cursor.getInt(MESSAGE_IS_PLATINUM_COLUMN ) == 1 ? true : false);
		message.setVIP(cursor.getInt(MESSAGE_IS_VIP_COLUMN ) == 1 ? true : false);
		message.setNumberOfResults(cursor.getInt(MESSAGE_NUMBER_OF_RESULTS_COLUMN ));
		message.setFolderId(cursor.getInt(MESSAGE_FOLDER_ID_COLUMN));
		message.setGender(cursor.getString(MESSAGE_GENDER_COLUMN));
		message.setProfileHandle(cursor.getString(MESSAGE_PROFILE_HANDLE_COLUMN));
		message.setProfileImageURL(cursor.getString(MESSAGE_PROFILE_IMAGE_URL_COLUMN));
		message.setProfileActivity(cursor.getString(MESSAGE_PROFILE_ACTIVITY_COLUMN));
		message.setProfileOnline(cursor.getInt(MESSAGE_IS_PROFILE_ONLINE_COLUMN ) == 1 ? true : false);
		message.setProfileAgeLocation(cursor.getString(MESSAGE_PROFILE_AGE_LOCATION_COLUMN));
		message.setProfileSummaryDescription(cursor.getString(MESSAGE_PROFILE_SUMMARY_DESCRIPTION_COLUMN));
		message.setNew(cursor.getInt(MESSAGE_IS_NEW_COLUMN ) == 1 ? true : false);
		message.setUserId(cursor.getInt(MESSAGE_USER_ID_COLUMN));
		message.setPage(cursor.getInt(MESSAGE_PAGE_COLUMN));
		message.setCreateTimestamp(new Date(cursor.getLong(MESSAGE_CREATE_TIMESTAMP_COLUMN)));
		message.setOnlineNow(cursor.getInt(MESSAGE_ONLINE_NOW_COLUMN ) == 1 ? true : false);
		// OtherUsersAge is read as a string, unlike Age at column 1, which is read as an int.
		message.setOtherUserAge(cursor.getString(MESSAGE_OTHER_USERS_AGE_COLUMN));
		message.setOtherUserCity(cursor.getString(MESSAGE_OTHER_USERS_CITY_COLUMN));
		message.setOtherUsersDaysAgo(cursor.getString(MESSAGE_OTHER_USERS_DAYS_AGO_COLUMN));
		message.setOtherUsersHeadline(cursor.getString(MESSAGE_OTHER_USERS_HEADLINE_COLUMN));
		message.setOtherUsersState(cursor.getString(MESSAGE_OTHER_USERS_STATE_COLUMN));
		message.setNoThanksState(cursor.getInt(MESSAGE_NO_THANKS_STATE_COLUMN ) == 1 ? true : false);
		message.setParentEmailHeaderId(cursor.getInt(MESSAGE_PARENT_EMAIL_HEADER_ID_COLUMN));
		message.setSenderId(cursor.getInt(MESSAGE_SENDER_ID_COLUMN));
		message.setReceiverId(cursor.getInt(MESSAGE_RECEIVER_ID_COLUMN));
		// Reads column 44, EmailHeaderId, into the header id, mirroring the last put in
		// getContentValues.
		message.setEmailHeaderId(cursor.getInt(MESSAGE_RECEIVER_EMAIL_ID_COLUMN));
		return message;
	}
	
	/**
	 * The ten-argument SQLiteDatabase.query with a CancellationSignal, used in the grouped branch,
	 * exists only from API 16, which the NewApi suppression covers.
	 */
	@Override
	@SuppressLint("NewApi")
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Defaults for the case where a parameter is absent from the URI. Each present value goes
		// through Integer.parseInt, which throws NumberFormatException for non-numeric text such
		// as Page=abc.
		int flags = 0;
		int parentEmailHeaderId = 0;
		int folderId = 0;
		// The Flags key is a literal here and differs in case from MESSAGE_FLAGS; URI query keys
		// are matched case-sensitively.
		String flag = uri.getQueryParameter("Flags");
		if (flag != null)
			flags = Integer.parseInt(uri.getQueryParameter("Flags"));

		// Page falls back to 1 and page size to 10 when missing.
		int page = 1;

		flag = uri.getQueryParameter(MESSAGE_PAGE);
		if (flag != null)
			page = Integer.parseInt(uri.getQueryParameter(MESSAGE_PAGE));

		int pageSize = 10;
		flag = uri.getQueryParameter(MESSAGE_PAGE_SIZE);
		if (flag != null)
			pageSize = Integer.parseInt(uri.getQueryParameter(MESSAGE_PAGE_SIZE));

		// FolderId decides the branch below. A value of 0, whether sent or defaulted, means no
		// folder handling.
		flag = uri.getQueryParameter(MESSAGE_FOLDER_ID);
		if (flag != null)
			folderId = Integer.parseInt(uri.getQueryParameter(MESSAGE_FOLDER_ID));

		flag = uri.getQueryParameter(MESSAGE_PARENT_EMAIL_HEADER_ID);
		if (flag != null)
			parentEmailHeaderId = Integer.parseInt(uri.getQueryParameter(MESSAGE_PARENT_EMAIL_HEADER_ID));

		flag = uri.getQueryParameter("logpagecode");
		if (flag != null) {
			boolean logPageCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));
		}

		// The match code matters only when a folder id is present; without one, the request goes
		// to the parent unchanged.
		int match = URI_MATCHER.match(uri);
		Cursor retval = null;
		String[] addSelectionArgs;
		String addSelectionClause;

		if (folderId != 0) {
			// Grouped read: distinct rows from the message table, grouped by OtherUserId, with the
			// caller's selection and sort used as given. The folder id only gates this path and is
			// not added to the selection. getTableName receives EMAIL_MESSAGE rather than the
			// match code because it throws for EMAIL_MESSAGE_DISTINCT.
			if (match == EMAIL_MESSAGE_DISTINCT) {
				String sort = sortOrder;

				// One row per other user
				retval = getDatabase().query(true, getTableName(EMAIL_MESSAGE), projection, selection, selectionArgs,
						MESSAGE_OTHER_USER_ID, null, sort, null, null);

			} else {
				// Replaces the caller's selection and arguments with a folder filter. For example,
				// ?FolderId=3 gives the selection "FolderId = ?" with the argument "3", and any
				// selection passed in is dropped.
				addSelectionClause = MESSAGE_FOLDER_ID + " = ?";
				addSelectionArgs = new String[] {
					folderId + ""
				};
				retval = super.query(uri, projection, addSelectionClause, addSelectionArgs, sortOrder);
			}
		} else {
			// With no folder id, the caller's selection, arguments and sort pass through to the
			// parent query.
			retval = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		// Ties the cursor to the requested URI, so a notifyChange on that URI reaches observers
		// registered on this cursor.
		retval.setNotificationUri(getContext().getContentResolver(), uri);
		return retval;
	}
	
	/**
	 * Maps a match code to its table; the collection code and the single-item code share one
	 * table.
	 */
	@Override
	protected String getTableName(int uriMatch) {
		// Logs each lookup with the numeric match code.
		MatchLog.Info(TAG, "Table name uri match = " + uriMatch);
		String baseTableName = null;
		switch (uriMatch) {
			case EMAIL_FOLDER:
			case EMAIL_FOLDER_ID:
				baseTableName = FOLDER_TABLE_NAME;
				break;
			case EMAIL_MESSAGE:
			case EMAIL_MESSAGE_ID:
				baseTableName = MESSAGE_TABLE_NAME;
				break;
			// Any other code, such as EMAIL_MESSAGE_DISTINCT, throws IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Unsupported URI.");
		}
		return baseTableName;
	}

}
