package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.Folder;
import com.zentafen.android.matchcore.dto.Image;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.List;

/**
 * This class contains all functionality required to fill the data cache and organize the data.
 *
 */
public class MatchDataProcessor
{
	/**
	 * Constant TAG.
	 */
	private static final String TAG = MatchDataProcessor.class.getSimpleName();

	/**
	 * Updates an image in the content provider.
	 *
	 * @param iContext The application context.
	 * @param iImage The image entity.
	 */
	public static void processReceivedImage(final Context iContext, final Image iImage)
	{
		// Nothing assigns this cursor, so the finally block never closes anything.
		Cursor imageCursor = null;

		if(iContext != null && iImage != null)
		{
			try
			{
				// Upsert through the content provider: try an update keyed on the URL first, and
				// insert only when no row matched. LIKE without wildcards compares the whole
				// string, but ASCII letters match regardless of case.
				int rowsUpdated =
					iContext.getContentResolver().update(ImageProvider.CONTENT_URI, ImageProvider
						.getContentValues(iImage), "Url LIKE ?", new String[] { String.valueOf(iImage.mUrl) });

				// If the update didn't work, we insert.
				if(rowsUpdated == 0)
				{
					Uri returnUri =
						iContext.getContentResolver().insert(ImageProvider.CONTENT_URI, ImageProvider.getContentValues(iImage));

					// A null or empty URI means the provider returned no row, so this is raised as
					// an AssertionError rather than passing silently.
					if(returnUri == null || TextUtils.isEmpty(returnUri.toString()))
					{
						throw new AssertionError();
					}
				}
			}
			finally
			{
				if(imageCursor != null)
				{
					imageCursor.close();
				}
			}
		}
	}

	/**
	 * Updates the folder information in the DB.
	 *
	 * @param iContext The application context.
	 * @param iFolders The array of folder entities.
	 * @param iClearCached If true, all existing folders in the DB are deleted.
	 *    Otherwise, it simply attempts to update existing folders.
	 */
	public static void processReceivedFolders(final Context iContext, final List<Folder> iFolders,
			final boolean iClearCached)
	{
		if(iContext != null && iFolders != null)
		{
			SQLiteDatabase db = MatchDatabaseHelper.getWritableDatabase(iContext);
			ContentValues values;
			try
			{
				db.beginTransaction();
				if(iClearCached)
				{
					// With iClearCached set, every folder row is removed inside the same
					// transaction, so a later failure rolls the delete back together with the
					// inserts.
					SQLiteInstrumentation.delete(db, "ThreadedEmailFolder", null, null);
				}

				for(Folder folder : iFolders)
				{
					values = FolderProvider.getContentValues(folder);

					try
					{
						// Inserts first and relies on a constraint violation to tell that the row
						// already exists.
						long rowId = SQLiteInstrumentation.insertOrThrow(db,
								"ThreadedEmailFolder", null, values);
						MatchLog.Info(TAG, " updateFolders did insert = " + rowId);
					}
					catch(SQLiteConstraintException sqlce)
					{
						// This update has no WHERE clause, so it writes these values into every
						// row of ThreadedEmailFolder, not just the conflicting one.
						int updated =
							SQLiteInstrumentation.update(db, "ThreadedEmailFolder", values, null, new String[]
								{});
						MatchLog.Info(TAG, "updatedFolders updated previous insert, total = "
								+ updated);
					}
				}
				// Only reached when every folder has been written; any other exception ends the
				// transaction without this call and so rolls it all back.
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Updates a photo in the database. If the photo doesn't exist, we create it.
	 *
	 * @param iContext The application context.
	 * @param iPhoto The photo entity.
	 */
	public static void processReceivedPhoto(final Context iContext, final Photo iPhoto)
	{
		if(iContext != null && iPhoto != null)
		{
			SQLiteDatabase db = MatchDatabaseHelper.getWritableDatabase(iContext);
			try
			{
				ContentValues values = PhotosProvider.getContentValues(iPhoto);

				// The bound argument carries literal double quotes, so it only matches rows whose
				// stored PhotoUrl itself includes the quotes.
				int rowsUpdated =
					SQLiteInstrumentation.update(db, "Photo", values, "PhotoUrl LIKE ?", new String[] { "\""
							+ iPhoto.mPhotoUrl + "\"" });

				// If the update didn't work, we insert.
				if(rowsUpdated == 0)
				{
					// Builds the values again from the same photo, giving the same result as the
					// values used for the update.
					values = PhotosProvider.getContentValues(iPhoto);
					SQLiteInstrumentation.insert(db, "Photo", null, values);
				}
			}
			catch(SQLException e)
			{
				MatchLog.Error(TAG, "Could not update or insert photo.", e);
			}
		}
	}

	/**
	 * Remove entries older than the specified date from the cache.
	 * Nothing is removed if the date is -1.
	 *
	 * @param iContext the application context.
	 * @param iRemoveDate the date used to remove the cache data.  Items before this date are removed.
	 * @return the number of removed rows, or -1 if nothing was attempted or the removal failed.
	 */
	public static int removePhotos(final Context iContext, final long iRemoveDate)
	{
		int numberOfRows = -1;

		// -1 means "remove nothing", and the method then returns -1 without touching the table.
		if(iContext != null && iRemoveDate != -1)
		{
			SQLiteDatabase db = MatchDatabaseHelper.getWritableDatabase(iContext);

			try
			{
				String where = "CreateTimestamp <= ?";
				String whereArgs[] = {Long.toString(iRemoveDate)};
				// Removes photos created at or before iRemoveDate; the comparison is inclusive.
				numberOfRows = SQLiteInstrumentation.delete(db, "Photo", where, whereArgs);
			}
			catch(SQLException e)
			{
				MatchLog.Error(TAG, "Could not update or insert photo.", e);
			}
		}

		return numberOfRows;
	}

	/**
	 * Stores results from the server into the local db.
	 *
	 * @param iContext the application context
	 * @param iApiMessages Messages from the server.
	 * @param iFolderId the id of the folder.
	 * @param iPageNumber the page number of this batch.
	 * @param iClearCached If true, all messages in the given folder are cleared.
	 */
	public static void processMessages(final Context iContext, final List<EmailMessage> iApiMessages, final int iFolderId,
			final int iPageNumber, final boolean iClearCached)
	{
		// There is no null check here, unlike the other methods: a null list fails in the loop and
		// the transaction rolls back.
		SQLiteDatabase db = MatchDatabaseHelper.getWritableDatabase(iContext);
		MatchLog.Info(TAG, "updateEmail folderId = " + iFolderId + " page = " + iPageNumber);

		try
		{
			db.beginTransaction();

			if(iClearCached)
			{
				// Clear any cached messages for the particular folder we are viewing.
				String selection = "FolderId=?";
				// The folder is cleared inside the transaction, so the old page stays visible if
				// inserting the new batch fails.
				SQLiteInstrumentation.delete(db, "EmailMessage", selection, new String[] { Integer.toString(iFolderId) });
			}

			for(int i = 0; i < iApiMessages.size(); i++)
			{
				// Insert the messages into the database
				ContentValues values = EmailProvider.getContentValues(iApiMessages.get(i));
				// FolderId and Page are put in after the provider values, so they override
				// anything the message carried.
				values.put("FolderId", iFolderId);
				values.put("Page", iPageNumber);

				// Insert database updates
				try
				{
					long rowId = SQLiteInstrumentation.insertOrThrow(db, "EmailMessage", null, values);
					MatchLog.Info(TAG, " updateEmail did insert = " + rowId);
				}
				catch(SQLiteConstraintException e)
				{
					String selection = "_id=?";
					String[] selectionArgs = new String[] { Long.toString(iApiMessages.get(i).getId()) };
					// On conflict the row is matched by the message id, so the update also moves
					// it to this folder and page.
					int updated = SQLiteInstrumentation.update(db, "EmailMessage", values, selection, selectionArgs);
					MatchLog.Info(TAG, "updatedEmail updated previous insert, total = " + updated);
				}
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Move the given header to the new folder and decrement the count in the old folder and increment the count
	 * in the new folder.
	 *
	 * @param iContext the application context
	 * @param iEmailHeaderId the id of the email to move.
	 * @param iFromFolderId the id of the folder the email is leaving.
	 * @param iToFolderID the id of the folder the email is going to.
	 */
	public static void moveEmail(final Context iContext, final long iEmailHeaderId,
			final int iFromFolderId, final int iToFolderID)
	{
		SQLiteDatabase db = MatchDatabaseHelper.getWritableDatabase(iContext);
		// The counts and the message row change in one transaction; an SQLException is logged and
		// the whole move is rolled back.
		db.beginTransaction();

		Cursor query = SQLiteInstrumentation.query(db, "EmailFolder", EmailProvider.FOLDER_CONTENT_PROJECTION,
				null, null, null, null, "OrderId ASC");

		try
		{
			while(query.moveToNext())
			{
				// Column 0 of FOLDER_CONTENT_PROJECTION is the folder id and column 2 is its
				// count. Example: a count of 5 becomes 4 in the source folder and 5 becomes 6 in
				// the target.
				if(query.getInt(0) == iFromFolderId)
				{
					int count = query.getInt(2);
					ContentValues values = new ContentValues();
					// Decrement the old folder's count.
					values.put("Count", count - 1);
					String where = "_id=?";
					SQLiteInstrumentation.update(db, "EmailFolder",
							values, where, new String[] { Integer.toString(iFromFolderId) });
				}
				else if(query.getInt(0) == iToFolderID)
				{
					int count = query.getInt(2);
					ContentValues values = new ContentValues();
					// Increment the new folder's count.
					values.put("Count", count + 1);
					String where = "_id=?";
					SQLiteInstrumentation.update(db, "EmailFolder",
							values, where, new String[] { Integer.toString(iToFolderID) });
				}
			}

			String where = "_id=?";
			ContentValues values = new ContentValues();
			// Update the message's new folder association.
			values.put("FolderId", iToFolderID);

			int numOfRows =
				SQLiteInstrumentation.update(db, "EmailMessage", values, where, new String[] { Long.toString(iEmailHeaderId) });

			MatchLog.Info(TAG, "Number of updates in move message = " + numOfRows);

			db.setTransactionSuccessful();
		}
		catch(SQLException e)
		{
			MatchLog.Error(TAG, "Could not move email info in cache.", e);
		}
		finally
		{
			// The cursor is closed before the transaction ends, whether the move succeeded or not.
			query.close();
			db.endTransaction();
		}
	}

	private MatchDataProcessor()
	{

	}
}
