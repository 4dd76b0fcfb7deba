/*
 * Stores news-feed items in the NewsFeed table and converts between NewsFeed objects and rows.
 * Writes map an object with getContentValues and hand it to the base save. Reads map a cursor row
 * back with getNewsFeed(Cursor), which depends on the column order of NEWSFEED_CONTENT_PROJECTION.
 * The static readers query NEWSFEED_CONTENT_URI through the content resolver. The query override
 * first asks NewsFeedService to fetch the requested page for the news path, then reads the local
 * table through the base query. purgeAll clears the table directly through the database.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.NewsFeed;
import com.zentafen.android.matchcore.sync.NewsFeedService;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Date;

public class NewsFeedProvider extends MatchDataProvider
{
	public static final String NEWSFEED_TABLE_NAME = "NewsFeed";

	//Content Provider definitions
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.news";
	private static final int NEWS_FEED = 1;
	private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".news");
	public static final Uri NEWSFEED_CONTENT_URI = Uri.parse(CONTENT_URI + "/news");

	//Static constants for the table fields and projection IDs
	public static final String SORT_DATE = "SortDate";
	public static final String THEIR_USER_ID = "TheirUserId";
	public static final String THEIR_USER_NAME = "TheirUserName";
	public static final String THEIR_PHOTO_ID = "TheirPhotoId";
	public static final String THEIR_PHOTO_URL = "TheirPhotoUrl";
	public static final String IS_FAVORED_BY_ME = "IsFavoredByMe";
	public static final String NEWS_TYPE = "NewsType";
	public static final String IS_RESPONSE = "IsResponse";
	public static final String UPDATED_PHOTO = "UpdatedPhoto";
	public static final String UPDATED_PROFILE = "UpdatedProfile";
	public static final String IMAGE_PATH = "ImagePath";
	public static final String APPROVED_PHOTO_ID = "ApprovedPhotoId";
	public static final String APPROVED_PHOTO_URL = "ApprovedPhotoUrl";
	public static final String PERCENTAGE = "Percentage";
	public static final String NEWS_TEXT = "NewsText";
	public static final String NUMBER_OF_RESULTS = "NumberOfResults";
	public static final String PAGE = "Page";
	public static final String GENDER = "Gender";
	public static final String PROFILE_ON = "ProfileOn";

	/**
	 * Each index is the position of its column in NEWSFEED_CONTENT_PROJECTION. Reordering either
	 * list without the other makes getNewsFeed(Cursor) read the wrong columns.
	 */
	public static final int CONTENT_ID_COLUMN = 0;
	public static final int SORT_DATE_COLUMN = 1;
	public static final int THEIR_USER_ID_COLUMN = 2;
	public static final int THEIR_USER_NAME_COLUMN = 3;
	public static final int THEIR_PHOTO_ID_COLUMN = 4;
	public static final int THEIR_PHOTO_URL_COLUMN = 5;
	public static final int IS_FAVORED_BY_ME_COLUMN = 6;
	public static final int NEWS_TYPE_COLUMN = 7;
	public static final int IS_RESPONSE_COLUMN = 8;
	public static final int UPDATED_PHOTO_COLUMN = 9;
	public static final int UPDATED_PROFILE_COLUMN = 10;
	public static final int IMAGE_PATH_COLUMN = 11;
	public static final int APPROVED_PHOTO_ID_COLUMN = 12;
	public static final int APPROVED_PHOTO_URL_COLUMN = 13;
	public static final int PERCENTAGE_COLUMN = 14;
	public static final int NEWS_TEXT_COLUMN = 15;
	public static final int NUMBER_OF_RESULTS_COLUMN = 16;
	public static final int GENDER_COLUMN = 17;
	public static final int PROFILE_ON_COLUMN = 18;

	/**
	 * PAGE has no entry here. It is only the name of a query parameter read in query, so no column
	 * index exists for it.
	 */
	public static final String [] NEWSFEED_CONTENT_PROJECTION = new String[] 
			{
				"_id",
				SORT_DATE,        //Long • 1
				THEIR_USER_ID,    //Integer • 2
				THEIR_USER_NAME,  //String • 3
				THEIR_PHOTO_ID,   //Integer • 4
				THEIR_PHOTO_URL,  //String • 5
				IS_FAVORED_BY_ME, //Integer • 6
				NEWS_TYPE,        //String • 7
				IS_RESPONSE,      //Integer • 8
				UPDATED_PHOTO,    //Integer • 9
				UPDATED_PROFILE,  //Integer • 10
				IMAGE_PATH,       //String • 11
				APPROVED_PHOTO_ID,//Integer • 12
				APPROVED_PHOTO_URL, //String • 13
				PERCENTAGE,         //Integer • 14
				NEWS_TEXT,          //String • 15
				NUMBER_OF_RESULTS,  //Integer • 16
				GENDER,           //Integer • 17
				PROFILE_ON        //Integer • 18
			};
	static
	{
		// URI_MATCHER is a static inherited field, so this path joins the matcher shared by every
		// subclass, and only once this class is initialized. Other subclasses also use the code 1,
		// so the code alone does not tell which authority matched.
		URI_MATCHER.addURI(DATA_AUTHORITY, "news", NEWS_FEED);
	}

	public NewsFeedProvider()
	{
	}

	@Override
	protected String getTableName(int match)
	{
		// The match code is ignored because this provider serves a single table.
		return NEWSFEED_TABLE_NAME;
	}

	/**
	 * The cursor must already sit on a row and have the projection's column order. Each flag
	 * column becomes true only when it holds exactly 1, so 0 or 2 both read as false. A row saved
	 * with no date holds 0 and reads back as Date(0).
	 */
	public static NewsFeed getNewsFeed(Cursor c)
	{
		NewsFeed returnFeed = new NewsFeed();
		returnFeed.mSortDate = new Date(c.getLong(SORT_DATE_COLUMN));
		returnFeed.mTheirUserId = c.getInt(THEIR_USER_ID_COLUMN);
		returnFeed.mTheirUserName = c.getString(THEIR_USER_NAME_COLUMN);
		returnFeed.mTheirPhotoId = c.getInt(THEIR_PHOTO_ID_COLUMN);
		returnFeed.mTheirPhotoUrl = c.getString(THEIR_PHOTO_URL_COLUMN);
		if (c.getInt(IS_FAVORED_BY_ME_COLUMN) == 1)
		{
			returnFeed.mIsFavoredByMe = true;
		}
		else
		{
			returnFeed.mIsFavoredByMe = false;
		}

		returnFeed.mNewsType = c.getString(NEWS_TYPE_COLUMN);

		if (c.getInt(IS_RESPONSE_COLUMN) == 1)
		{
			returnFeed.mIsResponse = true;
		}
		else
		{
			returnFeed.mIsResponse = false;
		}

		if (c.getInt(UPDATED_PHOTO_COLUMN) == 1)
		{
			returnFeed.mUpdatedPhoto = true;
		}
		else
		{
			returnFeed.mUpdatedPhoto = false;
		}
		if (c.getInt(UPDATED_PROFILE_COLUMN) == 1)
		{
			returnFeed.mUpdatedProfile = true;
		}
		else
		{
			returnFeed.mUpdatedProfile = false;
		}

		returnFeed.mImagePath = c.getString(IMAGE_PATH_COLUMN);
		returnFeed.mApprovedPhotoId = c.getInt(APPROVED_PHOTO_ID_COLUMN);
		returnFeed.mApprovedPhotoUrl = c.getString(APPROVED_PHOTO_URL_COLUMN);
		returnFeed.mPercentage = c.getInt(PERCENTAGE_COLUMN);
		returnFeed.mNewsText = c.getString(NEWS_TEXT_COLUMN);
		returnFeed.mNumberOfResults = c.getInt(NUMBER_OF_RESULTS_COLUMN);
		returnFeed.mGender = c.getInt(GENDER_COLUMN);

		if (c.getInt(PROFILE_ON_COLUMN) == 1)
		{
			returnFeed.mProfileOn = true;
		}
		else
		{
			returnFeed.mProfileOn = false;
		}

		return returnFeed;
	}

	public static NewsFeed getNewsFeed(Context context)
	{
		Cursor c = null;
		NewsFeed result = null;
		try
		{
			ContentResolver cp = context.getContentResolver();
			// Sorting by SortDate descending makes the first row the newest item. An empty result
			// leaves result null.
			c = cp.query(NEWSFEED_CONTENT_URI, NEWSFEED_CONTENT_PROJECTION, null, null, SORT_DATE + " DESC");
			if (c.moveToFirst())
			{
				result = getNewsFeed(c);
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when mapping the row throws.
			if (c != null)
				c.close();
		}
		return result;
	}

	public static NewsFeed getNewsFeedForId(Context context, long id)
	{
		Cursor c = null;
		NewsFeed result = null;
		try
		{
			ContentResolver cp = context.getContentResolver();
			// The id is bound as a selection argument, so it is passed as text rather than spliced
			// into the SQL.
			c = cp.query(NEWSFEED_CONTENT_URI, NEWSFEED_CONTENT_PROJECTION, "_id = ?", new String[] { Long.toString(id) }, null);
			if (c.moveToFirst())
			{
				result = getNewsFeed(c);
			}
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return result;
	}

	public static ContentValues getContentValues(NewsFeed newsFeed)
	{
		ContentValues values = new ContentValues();
		// A null date is stored as 0 so the SortDate column always gets a number.
		values.put(SORT_DATE, newsFeed.mSortDate != null ? newsFeed.mSortDate.getTime() : 0);
		values.put(THEIR_USER_ID, newsFeed.mTheirUserId);
		values.put(THEIR_USER_NAME, newsFeed.mTheirUserName);
		values.put(THEIR_PHOTO_ID, newsFeed.mTheirPhotoId);
		values.put(THEIR_PHOTO_URL, newsFeed.mTheirPhotoUrl);
		// The four flag fields are put as Boolean values. getNewsFeed(Cursor) reads them back by
		// comparing the stored value with 1.
		values.put(IS_FAVORED_BY_ME, newsFeed.mIsFavoredByMe);
		values.put(NEWS_TYPE, newsFeed.mNewsType);
		values.put(IS_RESPONSE, newsFeed.mIsResponse);
		values.put(UPDATED_PHOTO, newsFeed.mUpdatedPhoto);
		values.put(UPDATED_PROFILE, newsFeed.mUpdatedProfile);
		values.put(IMAGE_PATH, newsFeed.mImagePath);
		values.put(APPROVED_PHOTO_ID, newsFeed.mApprovedPhotoId);
		values.put(APPROVED_PHOTO_URL, newsFeed.mApprovedPhotoUrl);
		values.put(PERCENTAGE, newsFeed.mPercentage);
		values.put(NEWS_TEXT, newsFeed.mNewsText);
		values.put(NUMBER_OF_RESULTS, newsFeed.mNumberOfResults);
		values.put(GENDER, newsFeed.mGender);
		values.put(PROFILE_ON, newsFeed.mProfileOn);
		return values;
	}

	public static void save(Context context, NewsFeed feed)
	{
		// No _id is put in the values, so the row identity is left to the base save for the
		// NewsFeed table.
		save(context, NEWSFEED_TABLE_NAME, getContentValues(feed));
	}

	public static void purgeAll(Context context, NewsFeed feed)
	{
		SQLiteDatabase db = getDatabase(context);
        if (db instanceof SQLiteDatabase) {
        	// Passing null as the where clause deletes every row in the table.
        	SQLiteInstrumentation.delete(db, NEWSFEED_TABLE_NAME, null, null);
        } else {
        	db.delete(NEWSFEED_TABLE_NAME, null, null);
	    }
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// These are the defaults when a parameter is absent: flags 0, page 0, and page logging on.
		int flags = 0, page = 0;
		boolean logPageCode = true;
		final int URI_MATCH = URI_MATCHER.match(uri);
		if (uri.getQueryParameter("Flags") != null)
		{
			// A non-numeric Flags value makes Integer.parseInt throw, so the whole query fails.
			// The same holds for Page below.
			flags = Integer.parseInt(uri.getQueryParameter("Flags"));
		}

		if (uri.getQueryParameter(PAGE) != null)
		{
			page = Integer.parseInt(uri.getQueryParameter(PAGE));
		}

		if (uri.getQueryParameter("logpagecode") != null)
        {
        	// Boolean.parseBoolean gives true only for "true" in any case. So "yes" or "1" turns
        	// logging off.
        	logPageCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));
        }

		switch (URI_MATCH)
		{
		case NEWS_FEED:
			// The service fetch runs before the local read on every news query. URIs with any
			// other match code skip the fetch and go straight to the local read.
			NewsFeedService.getNewsFeed(getContext(), page, flags, logPageCode);
		}

		// The caller's projection, selection and sort pass through unchanged. The cursor is then
		// tied to the request URI so observers of that URI see changes.
		Cursor result = super.query(uri, projection, selection, selectionArgs, sortOrder);

		//Need to make sure we notify the provider that if the data query has changed notify other
        result.setNotificationUri(getContext().getContentResolver(), uri);

		return result;
	}

}
