/*
 * Persists one credentials record in the Credentials table and caches it in a static field.
 * getCredentials(Context) queries CONTENT_URI once, converts the first row through
 * getCredentials(Cursor) and returns the cached object on later calls; save and delete clear that
 * cache first, so the next read goes back to the table. Handle and password are encrypted with
 * Genetics and Base64-encoded by getContentValues, then decoded and decrypted on the way out. Both
 * converters read the static mContext, which only getCredentials(Context) and save assign, so one
 * of those must run first.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zentafen.android.matchcore.Base64;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.IOException;

public class CredentialsProvider extends MatchDataProvider {

    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.credentials";
    public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".credentials");
    
    /**
     * Each index is the column's position in CONTENT_PROJECTION, e.g. password is third, so its
     * index is 2.
     */
    public static final int CONTENT_ID_COLUMN = 0;
    public static final String HANDLE = "handle";
    public static final String ID = "_id";
    public static final int HANDLE_COLUMN = 1;
    public static final String PASSWORD = "password";
    public static final int PASSWORD_COLUMN = 2;
    public static final String MOBILE_ID = "mobileid";
    public static final int MOBILE_ID_COLUMN = 3;
    public static final String TRACKING_ID = "trackingid";
    public static final int TRACKING_ID_COLUMN = 4;
    public static final String BANNER_ID = "bannerid";
    public static final int BANNER_ID_COLUMN = 5;
    public static final String DEVICE_MODEL_NUMBER = "devicemodelnumber";
    public static final int DEVICE_MODEL_NUMBER_COLUMN = 6;
    public static final String CLIENT_OS = "clientos";
    public static final int CLIENT_OS_COLUMN = 7;
    public static final String CLIENT_APP_VERSION = "clientappversion";
    public static final int CLIENT_APP_VERSION_COLUMN = 8;
    public static final String CARRIER = "carrier";
    public static final int CARRIER_COLUMN = 9;
    public static final String CPV = "cpv";
    public static final int CPV_COLUMN = 10;
    public static final String DEVICE_VENDOR_ID = "devicevenderid";
    
    public static final String[] CONTENT_PROJECTION =
    		new String[] {
    		ID,
    		HANDLE,
    		PASSWORD,
    		MOBILE_ID,
    		TRACKING_ID,
    		BANNER_ID,
    		DEVICE_MODEL_NUMBER,
    		CLIENT_OS,
    		CLIENT_APP_VERSION,
    		CARRIER,
    		CPV };

    static final String TABLE_NAME = "Credentials";


     /**
      * Overwritten by every call to getCredentials(Context) or save; the converters use whichever
      * context was set last.
      */
     private static Context mContext;
	public static Credentials getCredentials(Context context){
		mContext = context;
		Cursor credentialsCursor = null;
	 	// With an empty table moveToFirst is false, sCredentials stays null and null is returned,
	 	// so the next call queries again.
	 	if(sCredentials == null){
	 		try {
	 			credentialsCursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null, null, null);
	 			if (credentialsCursor.moveToFirst()) {
	 	            sCredentials = getCredentials(credentialsCursor);
	 	        }
	 		} finally {
	 			// Runs in finally so the cursor is closed even when the conversion throws.
	 			if(credentialsCursor != null){
	 				credentialsCursor.close();
	 			}
			
			}
	 	} 
        return sCredentials;
    }

	public static Credentials getCredentials(Cursor cursor) {

		// Starts from the object CredentialsHelper returns and overwrites its fields from the row.
		Credentials credentials = CredentialsHelper.getCredentials(mContext);
		credentials.mId = cursor.getLong(CONTENT_ID_COLUMN);
        // The check only logs; a row with another id is still used.
        if (credentials.mId != 1L){
        	MatchLog.Warn(TAG, "Credentials should have only one record with ID = 1.");
        }
        
        ContentValues values = new ContentValues();
		// Called before the decrypt calls below, with its result discarded.
		Genetics.getInstance(mContext);

		// Handle and password are stored encrypted and Base64 encoded
		String handle = cursor.getString(HANDLE_COLUMN);
		String password = cursor.getString(PASSWORD_COLUMN);
		try {
			// Decoding runs before decrypting, the reverse of getContentValues, which encrypts
			// then encodes; new String and getBytes both use the default charset, so the bytes
			// round-trip.
			String decryptString = new String(Base64.decode(handle));
			String decryptPass = new String(Base64.decode(password));
			handle = Genetics.decrypt(decryptString);
			password = Genetics.decrypt(decryptPass);
			credentials.mHandle = handle;
			credentials.mPassword = password;
		} catch (IOException e) {
			// On a decode failure mHandle and mPassword keep the values CredentialsHelper
			// supplied, and the remaining columns are still read.
			e.printStackTrace();
		}
		credentials.mMobileId = cursor.getString(MOBILE_ID_COLUMN);
		credentials.mTrackingId = cursor.getString(TRACKING_ID_COLUMN);
		credentials.mBannerId = cursor.getString(BANNER_ID_COLUMN);
        credentials.mDeviceModelNumber = cursor.getString(DEVICE_MODEL_NUMBER_COLUMN);
        credentials.mClientOs = cursor.getString(CLIENT_OS_COLUMN);
        credentials.mClientAppVerions = cursor.getString(CLIENT_APP_VERSION_COLUMN);
        credentials.mCarrier = cursor.getString(CARRIER_COLUMN);
        credentials.mCpv = cursor.getString(CPV_COLUMN);
        
        return credentials;
    }

	/**
	 * Cache filled by getCredentials(Context) and cleared by resetCredentials.
	 */
	private static Credentials sCredentials = null;
    
    public static ContentValues getContentValues(Credentials credentials) {
        ContentValues values = new ContentValues();
		Genetics.getInstance(mContext);
		// The encrypted handle and password are written only inside this branch.
		if (credentials != null){
			String handle = Genetics.encrypt(credentials.mHandle);
			String password = Genetics.encrypt(credentials.mPassword);
			
			String encryptString = Base64.encodeBytes(handle.getBytes());
			String encryptPass = Base64.encodeBytes(password.getBytes());
			
			values.put(HANDLE, encryptString);
			values.put(PASSWORD, encryptPass);
		}
        values.put(MOBILE_ID, credentials.mMobileId);
        values.put(TRACKING_ID, credentials.mTrackingId);
        values.put(BANNER_ID, credentials.mBannerId);
        values.put(DEVICE_MODEL_NUMBER, credentials.mDeviceModelNumber);
        values.put(CLIENT_OS, credentials.mClientOs);
        values.put(CLIENT_APP_VERSION, credentials.mClientAppVerions);
        values.put(CARRIER, credentials.mCarrier);
        values.put(CPV, credentials.mCpv);
        // Writing ID keeps the row's id, which the reader expects to be 1.
        values.put(ID, credentials.mId);
        
        return values;
    }

    public static void save(Context context, Credentials credentials) {
    	mContext = context;
    	// Clearing the cache before the write makes the next getCredentials re-read the saved row
    	// instead of returning the old object.
    	resetCredentials();
        CredentialsProvider.save(context, TABLE_NAME, getContentValues(credentials));

    }
    
	@Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
    	// Clears the cache before deleting, so a later read cannot return the removed record.
    	resetCredentials();
    	return super.delete(uri, where, selectionArgs);
    }
    
	@Override
	protected String getTableName(int theMatch) {
		// Every matched URI maps to the single Credentials table.
		return TABLE_NAME;
	}
	
	private static void resetCredentials(){
		sCredentials = null;
	}
    
}
