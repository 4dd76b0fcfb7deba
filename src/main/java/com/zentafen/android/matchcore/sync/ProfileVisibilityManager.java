/*
 * Persists profile visibility data in the "MatchMobileProfile" shared preferences: an integer
 * visibility state, a flag saying a value has been stored, the private-mode subscription and an
 * Rff flag. One editor is created per instance and every setter commits at once, so values are
 * written when it returns.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.SharedPreferences;

public class ProfileVisibilityManager {

	// Shared Preferences
	SharedPreferences pref;
	
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	
	// Context
	Context _context;
	
	// Shared pref mode
	int PRIVATE_MODE = 0;
	
	// Sharedpref file name
	private static final String PREF_NAME = "MatchMobileProfile";


	public static final String ISGOTVALUE = "value";
	public static final String IS_PRIVATEMODE = "isPrivateModeSubscribe";
	public static final String KEY_ISRFFSUB = "Rff";
	public static final String KEY_STATE = "state";
	
	// Constructor
	public ProfileVisibilityManager(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		editor.commit();
		
		
	}
	
	
	/**
	 * Stores the visibility state and private mode subscription
	 * */
	public void putVisibilityData(int Visibility,boolean isSubscribed){
		// Writes state and subscription together and marks a value as available, all in one
		// commit.
		editor.putBoolean(IS_PRIVATEMODE, isSubscribed);
		
		editor.putBoolean(ISGOTVALUE, true);
		editor.putInt(KEY_STATE, Visibility);
		// commit changes
		editor.commit();
	}
	
	public boolean getSubscription(){

		return pref.getBoolean(IS_PRIVATEMODE, false);
		
	}

	public boolean IsValueAvailable(){

		return pref.getBoolean(ISGOTVALUE, false);

	}
	/**
	 * Only reads: it returns the stored flag, using the argument solely as the default when the
	 * key is absent.
	 */
	public boolean setIsValueAvailable(boolean isnew){

		return pref.getBoolean(ISGOTVALUE, isnew);

	}

	/**
	 * Returns 0 when nothing is stored, the value ProfileVisibilityService uses for "Visible".
	 */
	public int getState(){

         return pref.getInt(KEY_STATE, 0);

	}


	public void setState(int mstate,boolean isnewValue){
		editor.putBoolean(ISGOTVALUE, isnewValue);
		editor.putInt(KEY_STATE, mstate);

		// commit changes
		editor.commit();
	}

	public Boolean getRffSub(){
		return pref.getBoolean(KEY_ISRFFSUB, false);
	}

	public void setRffSub(boolean isnewValue){
		editor.putBoolean(KEY_ISRFFSUB, isnewValue);
		// commit changes
		editor.commit();
		System.out.println("IS USER RFF PURCHASE ELIGIBLE :" + isnewValue);
	}


	public void setSubscription(boolean is_subscribed){
		editor.putBoolean(IS_PRIVATEMODE,is_subscribed);
		// commit changes
		editor.commit();
	}

	/**
	 * Removes every key in the file, after which each getter returns its default.
	 */
	public void ClearAll(){
		editor.clear();
		editor.commit();
	}
}
