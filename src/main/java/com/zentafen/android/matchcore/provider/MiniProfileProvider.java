/*
 * Defines the column names of a mini-profile row and converts between a MiniProfileBase and that
 * row: getContentValues builds the values to write, and getMiniProfileBase reads a cursor row back
 * by fixed position. The *_COLUMN constants are indexes into CONTENT_PROJECTION, so a cursor read
 * through getMiniProfileBase must have been queried with that exact projection, and reordering
 * either side shifts every field. ID is the key that MatchDataProvider's query, withRowId and save
 * filter on.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.Date;

public class MiniProfileProvider extends MatchDataProvider
{
	// MiniProfile column headers
	public static final String ID = BaseColumns._ID;
	public static final String SEEKING = "Seeking";
	public static final String PHOTO_COUNT = "PhotoCount";
	public static final String LOGIN_DATE = "LoginDate";
	public static final String LOCATION = "Location";
	public static final String IMAGE_URL = "ImageUrl";
	public static final String ONLINE_NOW = "OnlineNow";
	public static final String HANDLE = "Handle";
	public static final String AGE_RANGE = "AgeRange";
	public static final String NUMBER_OF_RESULTS = "NumberOfResults";
	public static final String ENCRYPTED_USER_ID = "EncryptedUserId";
	public static final String HEADLINE = "Headline";
	public static final String GENDER = "Gender";
	public static final String PROFILE_ON = "ProfileOn";
	/**
	 * Not in CONTENT_PROJECTION and never written by getContentValues; the user id is stored in
	 * the _id column instead.
	 */
	public static final String USER_ID = "UserId";
	public static final String DAYS_AGO = "DaysAgo";
	public static final String AGE = "Age";
	public static final String PAGE_NUMBER = "PageNumber";
	public static final String RANK = "Rank";
	public static final String REVERSE_RANK = "ReverseRank";
	public static final String CREATE_TIMESTAMP = "CreateTimestamp";

	// All columns in mini profile
	public static final String[] CONTENT_PROJECTION = new String[] { ID, SEEKING, PHOTO_COUNT,
			LOGIN_DATE, LOCATION, IMAGE_URL, ONLINE_NOW, HANDLE, AGE_RANGE, NUMBER_OF_RESULTS,
			ENCRYPTED_USER_ID, HEADLINE, GENDER, PROFILE_ON, DAYS_AGO, AGE, PAGE_NUMBER, RANK,
			REVERSE_RANK, CREATE_TIMESTAMP };

	// Constants representing the column index in the projection
	public static final int CONTENT_ID_COLUMN = 0;
	public static final int SEEKING_COLUMN = 1;
	public static final int PHOTO_COUNT_COLUMN = 2;
	public static final int LOGIN_DATE_COLUMN = 3;
	public static final int LOCATION_COLUMN = 4;
	public static final int IMAGE_URL_COLUMN = 5;
	public static final int ONLINE_NOW_COLUMN = 6;
	public static final int HANDLE_COLUMN = 7;
	public static final int AGE_RANGE_COLUMN = 8;
	public static final int NUMBER_OF_RESULTS_COLUMN = 9;
	public static final int ENCRYPTED_USER_ID_COLUMN = 10;
	public static final int HEADLINE_COLUMN = 11;
	public static final int GENDER_COLUMN = 12;
	public static final int PROFILE_ON_COLUMN = 13;
	public static final int DAYS_AGO_COLUMN = 14;
	public static final int AGE_COLUMN = 15;
	public static final int PAGE_NUMBER_COLUMN = 16;
	public static final int RANK_COLUMN = 17;
	public static final int REVERSE_RANK_COLUMN = 18;
	public static final int CREATE_TIMESTAMP_COLUMN = 19;
	/**
	 * Equals 19, the last index of the 20-entry CONTENT_PROJECTION.
	 */
	public static final int LAST_COLUMN = CREATE_TIMESTAMP_COLUMN;

	/**
	 * The cursor must already be positioned on a row and must use CONTENT_PROJECTION, since every
	 * field is read by index.
	 */
	public static MiniProfileBase getMiniProfileBase(Cursor c)
	{
		MiniProfileBase mp = new MiniProfileBase();

		mp.mId = c.getLong(CONTENT_ID_COLUMN);
		// getContentValues writes mUserId into _id, so reading _id back restores both the row id
		// and the user id.
		mp.mUserId = mp.mId;
		mp.mSeeking = c.getString(SEEKING_COLUMN);
		mp.mPhotoCount = c.getInt(PHOTO_COUNT_COLUMN);
		// The column holds milliseconds from Date.getTime(), written by getContentValues, and is
		// rebuilt into a Date here.
		mp.mLoginDate = new Date(c.getLong(LOGIN_DATE_COLUMN));
		mp.mLocation = c.getString(LOCATION_COLUMN);
		mp.mImageUrl = c.getString(IMAGE_URL_COLUMN);
		// A Boolean put into ContentValues is stored by SQLite as 1 or 0; any value other than 1
		// reads back as false.
		if(1 == c.getInt(ONLINE_NOW_COLUMN))
		{
			mp.mOnlineNow = true;
		}
		else
		{
			mp.mOnlineNow = false;
		}

		mp.mHandle = c.getString(HANDLE_COLUMN);
		mp.mAgeRange = c.getString(AGE_RANGE_COLUMN);
		mp.mNumberOfResults = c.getInt(NUMBER_OF_RESULTS_COLUMN);
		mp.mEncryptedUserId = c.getString(ENCRYPTED_USER_ID_COLUMN);
		mp.mHeadline = c.getString(HEADLINE_COLUMN);
		mp.mGender = c.getString(GENDER_COLUMN);
		if(1 == c.getInt(PROFILE_ON_COLUMN))
		{
			mp.mProfileOn = true;
		}
		else
		{
			mp.mProfileOn = false;
		}

		mp.mDaysAgo = c.getString(DAYS_AGO_COLUMN);
		mp.mAge = c.getInt(AGE_COLUMN);
		mp.mPageNumber = c.getInt(PAGE_NUMBER_COLUMN);
		mp.mRank = c.getInt(RANK_COLUMN);
		// CREATE_TIMESTAMP (index 19) is in the projection but is not read back, so
		// mCreateTimestamp is not set by this method.
		mp.mReverseRank = c.getInt(REVERSE_RANK_COLUMN);
		return mp;
	}

	public static ContentValues getContentValues(MiniProfileBase iMiniProfile)
	{
		MatchLog.Debug(TAG, " handle: " + iMiniProfile.mHandle + " Time: " + iMiniProfile.mCreateTimestamp) ;
		ContentValues values = new ContentValues();
		values.put(ID, iMiniProfile.mUserId);
		values.put(SEEKING, iMiniProfile.mSeeking);
		values.put(PHOTO_COUNT, iMiniProfile.mPhotoCount);
		// mLoginDate must be non-null here, since getTime() is called on it directly.
		values.put(LOGIN_DATE, iMiniProfile.mLoginDate.getTime());
		values.put(LOCATION, iMiniProfile.mLocation);
		values.put(IMAGE_URL, iMiniProfile.mImageUrl);
		values.put(ONLINE_NOW, iMiniProfile.mOnlineNow);
		values.put(HANDLE, iMiniProfile.mHandle);
		values.put(AGE_RANGE, iMiniProfile.mAgeRange);
		values.put(NUMBER_OF_RESULTS, iMiniProfile.mNumberOfResults);
		values.put(ENCRYPTED_USER_ID, iMiniProfile.mEncryptedUserId);
		values.put(HEADLINE, iMiniProfile.mHeadline);
		values.put(GENDER, iMiniProfile.mGender);
		values.put(PROFILE_ON, iMiniProfile.mProfileOn);
		values.put(DAYS_AGO, iMiniProfile.mDaysAgo);
		values.put(AGE, iMiniProfile.mAge);
		values.put(PAGE_NUMBER, iMiniProfile.mPageNumber);
		values.put(RANK, iMiniProfile.mRank);
		values.put(REVERSE_RANK, iMiniProfile.mReverseRank);
		// removePhotos in MatchDataProcessor deletes by a column of this name, comparing it to a
		// long date, so the timestamp is kept in the same long form.
		values.put(CREATE_TIMESTAMP, iMiniProfile.mCreateTimestamp);
		return values;
	}

}
