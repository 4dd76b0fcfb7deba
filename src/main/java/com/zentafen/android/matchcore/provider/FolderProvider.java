/*
 * Maps rows of the ThreadedEmailFolder table to and from Folder objects and serves them through a
 * content provider query. A query first asks FolderService for the folders of the user and flags
 * named in the uri. It then reads the table and returns a cursor that watches that uri. getFolder
 * reads columns by fixed position, so the cursors it reads must use CONTENT_PROJECTION, whose
 * order the *_COLUMN indexes follow.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentafen.android.matchcore.dto.Folder;
import com.zentafen.android.matchcore.sync.FolderService;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class FolderProvider extends MatchDataProvider
{
	/**
	 * Positions in CONTENT_PROJECTION; if the projection order changes, these must change with it.
	 */
	public static final int CONTENT_ID_COLUMN = 0;
	public static final int FOLDER_ID_COLUMN = 1;
	public static final int FOLDER_NAME_COLUMN = 2;
	public static final int FOLDER_COUNT_COLUMN = 3;
	public static final int FOLDER_NEW_COUNT_COLUMN = 4;
	public static final int FOLDER_ORDER_ID_COLUMN = 5;

	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".folder");
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.folder";
	public static final String FOLDER_ID = "FolderId";
	public static final String FOLDER_NAME = "FolderName";
	public static final String FOLDER_COUNT = "TotalCount";
	public static final String FOLDER_NEW_COUNT = "NewCount";
	public static final String FOLDER_ORDER_ID = "FolderOrderId";
	public static final String USER_ID = "userId";
	public static final String MESSAGE_FLAGS = "flags";

	public static final String[] CONTENT_PROJECTION = new String[] {
			BaseColumns._ID, FOLDER_ID, FOLDER_NAME, FOLDER_COUNT, FOLDER_NEW_COUNT, FOLDER_ORDER_ID
	};

	static final String TABLE_NAME = "ThreadedEmailFolder";

	public static final int ALL_FOLDERS = 1;

	static
	{
		// Registers the "folder" path under DATA_AUTHORITY in URI_MATCHER; getTableName returns
		// the same table for any match.
		URI_MATCHER.addURI(DATA_AUTHORITY, "folder", ALL_FOLDERS);
	}

	public FolderProvider()
	{
		super();
	}

	public static ContentValues getContentValues(Folder folder)
	{
		ContentValues value = new ContentValues();
		// Only the five data columns are written; _ID is left out of the values.
		value.put(FOLDER_ID, folder.mFolderId);
		value.put(FOLDER_NAME, folder.mName);
		value.put(FOLDER_COUNT, folder.mCount);
		value.put(FOLDER_NEW_COUNT, folder.mNewCount);
		value.put(FOLDER_ORDER_ID, folder.mOrderId);
		return value;
	}

	public static ArrayList<Folder> getFolders(Cursor cursor)
	{
		int count = cursor.getCount();
		ArrayList<Folder> folders = new ArrayList<Folder>();

		// Reads from the cursor's current row without first moving to the first one, so the caller
		// must position it there. After the loop the cursor sits past the last row, and an empty
		// cursor yields an empty list.
		for (int i = 0; i < count; i++) {
			Folder folder = getFolder(cursor);
			folders.add(folder);

			cursor.moveToNext();
		}

		return folders;
	}

	public static Folder getFolder(Cursor cursor)
	{
		Folder folder = new Folder();
		folder.mId = cursor.getLong(CONTENT_ID_COLUMN);
		folder.mFolderId = cursor.getInt(FOLDER_ID_COLUMN);
		folder.mName = cursor.getString(FOLDER_NAME_COLUMN);
		folder.mCount = cursor.getInt(FOLDER_COUNT_COLUMN);
		folder.mNewCount = cursor.getInt(FOLDER_NEW_COUNT_COLUMN);
		folder.mOrderId = cursor.getInt(FOLDER_ORDER_ID_COLUMN);

		return folder;
	}

	@Override
	protected String getTableName(int matchType)
	{
		return TABLE_NAME;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOder)
	{
		Cursor c;
		// The userId parameter is required: Long.parseLong throws NumberFormatException when it is
		// absent or not a number.
		long userId = Long.parseLong(uri.getQueryParameter(USER_ID));
		int match = URI_MATCHER.match(uri);

		// Flags defaults to 0 when the uri has no Flags parameter.
		int flags = 0;
		if (uri.getQueryParameter("Flags") != null)
		{
			flags = Integer.parseInt(uri.getQueryParameter("Flags"));
		}
		
		// Asks FolderService for this user's folders before the local table is read.
		FolderService.getFolders(getContext(), userId, flags);
		
		SQLiteDatabase db = this.getDatabase();
		String tableName = getTableName(match);

		if(!(db instanceof SQLiteDatabase)){
			// The caller's projection, selection, selection arguments and sort order are passed
			// through here.
			c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOder);	
		}
		else{
			// SQLiteInstrumentation.query takes the database first and then the usual query
			// arguments, with group-by and having left null.
			c = SQLiteInstrumentation.query(db, tableName, projection, selection, selectionArgs, null, null, sortOder);
		}
		// Ties the cursor to the request uri so that it is told of changes notified on that uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
}
