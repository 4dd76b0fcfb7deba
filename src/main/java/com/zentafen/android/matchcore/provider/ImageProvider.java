/*
 * Maps rows of the Image table to and from Image objects, with the image bytes kept as a blob.
 * Each query starts ImageService with the request uri. It then returns the current table contents
 * without waiting for the service, and the cursor watches that uri for changes.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentafen.android.matchcore.dto.Image;
import com.zentafen.android.matchcore.sync.ImageService;

public class ImageProvider extends MatchDataProvider
{
	/**
	 * Positions in CONTENT_PROJECTION that getImage reads by index.
	 */
	public static final int CONTENT_ID_COLUMN = 0;
	public static final int URL_COLUMN = 1;
	public static final int TYPE_COLUMN = 2;
	public static final int IMAGE_BYTES_COLUMN = 3;

	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".image");
	public static final String URL = "Url";
	public static final String TYPE = "Type";
	public static final String IMAGE_BYTES = "ImageBytes";

	public static final String[] CONTENT_PROJECTION = new String[] {
			BaseColumns._ID, URL, TYPE, IMAGE_BYTES
	};

	static final String TABLE_NAME = "Image";

	public ImageProvider()
	{
		super();
	}

	public static Image getImage(Cursor cursor)
	{
		Image image = new Image();
		image.mId = cursor.getLong(CONTENT_ID_COLUMN);
		image.mUrl = cursor.getString(URL_COLUMN);
		image.mType = cursor.getInt(TYPE_COLUMN);
		image.mImageBytes = cursor.getBlob(IMAGE_BYTES_COLUMN);
		return image;
	}

	public static ContentValues getContentValues(Image image)
	{
		ContentValues cv = new ContentValues();
		// _ID is not written; only Url, Type and ImageBytes are stored.
		cv.put(URL, image.mUrl);
		cv.put(TYPE, image.mType);
		cv.put(IMAGE_BYTES, image.mImageBytes);
		return cv;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Context context = getContext();
		// The request uri goes to the service as an intent extra, together with the GET action and
		// the IMAGES category set below.
		Intent service = new Intent(context, ImageService.class).putExtra("com.zentafen.intent.extra.URI", uri);
		context.startService(service.setAction("com.zentafen.intent.action.GET")
			.addCategory("com.zentafen.intent.category.IMAGES"));

		// startService does not wait for the service to run, so this reads the table as it stands
		// at this moment.
		Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	protected String getTableName(int matchType)
	{
		return TABLE_NAME;
	}
}
