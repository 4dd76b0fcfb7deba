/*
 * Serves mixer profiles from the local MixerProfile table through a content provider. Each query
 * first asks MixerService for mixer photos, using the logpagecode and Flags URI parameters. It
 * then hands the read to the parent provider and ties the cursor to the URI. Static helpers turn
 * profiles into column values and cursor rows back into profiles, read the table directly, save
 * rows and clear the table.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.MixerProfile;
import com.zentafen.android.matchcore.sync.MixerService;

/**
 * The column index is:
 * <p/>
 * <div>0:__type, 1: Age, 2: ConnectionType, 3: Handle, 4: ImageUrl, 5: Location, 6: PhotoCount, 7: ProfilePhotoGuid, 8: ProfilePhotoId, 9: UserId <\div>
 */
public class MixerProvider extends MatchDataProvider {
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.mixer";

    public static final String SCHEME = "content";
    public static final String TABLE_NAME = "MixerProfile";

    public static final String AUTHORITY = "com.zentafen.android.reachmobile.provider.mixerprovider/mixerprovider";
    /**
     * Uri.parse takes the authority up to the first slash after the scheme, so the trailing
     * mixerprovider segment becomes the path.
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITY);

    public static final String TYPE = "__type";
    public static final String AGE = "Age";
    public static final String CONNECTION_TYPE = "ConnectionType";
    public static final String HANDLE = "Handle";
    public static final String IMAGEURL = "ImageUrl";
    public static final String LOCATION = "Location";
    public static final String PHOTOCOUNT = "PhotoCount";
    public static final String PROFILEPHOTOGUID = "ProfilePhotoGuid";
    public static final String PROFILEPHOTOID = "ProfilePhotoId";
    public static final String USERID = "UserId";

    /**
     * This order matches the index list in the class comment, from 0 for __type to 9 for UserId,
     * so reordering it shifts those indexes.
     */
    public static final String[] MIXER_CONTENT_PROJECTION = new String[]{TYPE, AGE, CONNECTION_TYPE, HANDLE, IMAGEURL, LOCATION,
            PHOTOCOUNT, PROFILEPHOTOGUID, PROFILEPHOTOID, USERID};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Logging stays on when the parameter is absent; Boolean.parseBoolean is true only for
        // "true" in any case, so logpagecode=1 or yes turns it off.
        boolean logPageCode = true;
        if (uri.getQueryParameter("logpagecode") != null) {
            logPageCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));
        }
        int flags = 0;
        if (uri.getQueryParameter("Flags") != null) {
            // A non-numeric Flags value makes Integer.parseInt throw NumberFormatException and
            // fails the whole query.
            flags = Integer.parseInt(uri.getQueryParameter("Flags"));
        }
        // Runs on every query before the local read; whether fresh rows are in the table when
        // super.query runs depends on MixerService.
        MixerService.getMixerPhotos(this.getContext(), flags, logPageCode);
        Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // A change notified on this URI lets observers of the cursor reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    @Override
    protected String getTableName(int match) {
        return TABLE_NAME;
    }

    /**
     * Returns the constant array itself, not a copy.
     */
    public static String[] getProfileContentProjection() {
        return MIXER_CONTENT_PROJECTION;
    }

    public static Cursor queryDb(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Context context) {
        // Reads the table straight from the database, with no MixerService fetch as in query.
        SQLiteDatabase db = getDatabase(context);
        Cursor c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(context.getContentResolver(), uri);
        return c;
    }

    public static MixerProfile getMixerProfile(Cursor cursor) {
        return new MixerProfile(cursor);
    }

    public static ContentValues getContentValues(MixerProfile prof) {
        ContentValues values = new ContentValues();
        values.put(TYPE, prof.getType());
        values.put(AGE, prof.getAge());
        values.put(CONNECTION_TYPE, prof.getConnectionType());
        values.put(HANDLE, prof.getHandle());
        values.put(IMAGEURL, prof.getImageUrl());
        values.put(LOCATION, prof.getLocation());
        values.put(PHOTOCOUNT, prof.getPhotoCount());
        values.put(PROFILEPHOTOGUID, prof.getProfilePhotoGuid());
        values.put(PROFILEPHOTOID, prof.getProfilePhotoId());
        values.put(USERID, prof.getUserId());
        return values;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first. An
     * empty cursor yields a profile with default fields. All ten columns must be in the
     * projection, since getColumnIndex returns -1 for a missing one.
     */
    public static MixerProfile getProfile(Cursor cursor) {
        MixerProfile mp = new MixerProfile();

        if (cursor.getCount() > 0) {
            mp.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
            mp.setHandle(cursor.getString(cursor.getColumnIndex(HANDLE)));
            mp.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
            mp.setConnectionType(cursor.getInt(cursor.getColumnIndex(CONNECTION_TYPE)));
            mp.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGEURL)));
            mp.setLocation(cursor.getString(cursor.getColumnIndex(LOCATION)));
            mp.setPhotoCount(cursor.getInt(cursor.getColumnIndex(PHOTOCOUNT)));
            mp.setProfilePhotoGuid(cursor.getString(cursor.getColumnIndex(PROFILEPHOTOGUID)));
            mp.setProfilePhotoId(cursor.getInt(cursor.getColumnIndex(PROFILEPHOTOID)));
            mp.setUserId(cursor.getLong(cursor.getColumnIndex(USERID)));
        }

        return mp;
    }


    public static void save(Context context, MixerProfile profile) {
        // Converts the profile with getContentValues and writes it through the save helper
        // inherited from MatchDataProvider.
        save(context, TABLE_NAME, getContentValues(profile));
    }

    public static void purgeAll(Context context, MixerProfile profile) {
        SQLiteDatabase db = getDatabase(context);
        // A null where-clause deletes every row in the table.
        db.delete(TABLE_NAME, null, null);
    }
}
