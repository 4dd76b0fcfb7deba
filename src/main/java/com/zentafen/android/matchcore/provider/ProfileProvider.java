/*
 * Stores and serves member profiles in three local tables: ordinary profiles, the signed-in
 * member's own row, and a single search-filter row. Reads go through the content resolver with
 * CONTENT_PROJECTION, and getProfile turns each row into a Profile by reading columns by position.
 * Writes go straight to the database through getContentValues, trying an insert first and falling
 * back to an update. The signed-in member's profile is cached in a static field stamped with
 * sLastUpdateTime, and save, delete and resetCurrentUserProfile clear it so the next read reloads.
 * For numeric-id or encrypted-id URIs, query asks ProfileService for the user before it reads
 * local rows.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Date;

/**
 * Extends MatchDataProvider and inherits URI_MATCHER, getDatabase and the generic query and delete
 * from it. This class adds the profile URI routes, the match-code-to-table mapping and static
 * helpers that read and write Profile objects.
 */
public class ProfileProvider extends MatchDataProvider {

    /**
     * Table for profiles other than the signed-in member's; getTableName also sends any URI the
     * matcher does not recognise here.
     */
    static final String PROFILE_TABLE_NAME = "Profile";
    /**
     * Holds the signed-in member's own row; save writes here instead of the Profile table when the
     * profile's user id matches UserProvider's user.
     */
    static final String CURRENT_USER_TABLE_NAME = "CurrentUserProfile";
    /**
     * Holds the single search-filter row, which initFilterProfile creates with _id 0.
     */
    static final String FILTER_TABLE_NAME = "FilterProfile";

    /**
     * Authority under which the static block registers the four path patterns with URI_MATCHER.
     */
    public static final String DATA_AUTHORITY =  "com.zentafen.android.reachmobile.provider.profile";

    /**
     * Formed by appending ".profile" to the text of the superclass CONTENT_URI; the current-user
     * and filter URIs below add a path segment to this one.
     */
    static final Uri CONTENT_URI =  Uri.parse(MatchDataProvider.CONTENT_URI + ".profile");

    /**
     * Public alias of CONTENT_URI; the static helpers query and delete through it with a selection
     * on _id, EncryptedUserId or Handle.
     */
    public static final Uri PROFILE_CONTENT_URI = CONTENT_URI;

    /**
     * The current-user URI ends in "/current". delete() compares against this exact URI to decide
     * whether to drop the cached profile.
     */
    public static final Uri CURRENT_USER_CONTENT_URI = Uri.parse(
            CONTENT_URI + "/current");

    /**
     * The filter URI ends in "/filter" and reads the FilterProfile table through getTableName.
     */
    public static final Uri FILTER_CONTENT_URI = Uri.parse(
            CONTENT_URI + "/filter");

    // Path constants for user table access
    private static final int PROFILE_USER_ID = 1;
    /**
     * Match codes returned by URI_MATCHER.match; query() and getTableName() switch on them, so
     * each code must stay distinct.
     */
    private static final int CURRENT_USER_PROFILE = 2;
    private static final int FILTER_PROFILE = 3;
    private static final int PROFILE_USER_ID_ENCRYPTED = 4;

    /**
     * Process-wide cache of the signed-in member's profile, where null means not loaded.
     * getCurrentUserProfile fills it lazily, forceRefreshCurrentUserProfile overwrites it, and
     * save, delete and resetCurrentUserProfile clear it.
     */
    private static Profile sCurrentUserProf = null;
    /**
     * Holds the result of the most recent getFilterProfile call; that method resets it on every
     * call, so it never serves a previous value.
     */
    private static Profile mFilterProf = null;

    /**
     * Log tag built from the fully qualified class name.
     */
    public static final String TAG = ProfileProvider.class.getName();

    static {
        // "#" matches one numeric segment only. For example, ".../42" yields PROFILE_USER_ID and
        // query parses 42 as the user id, while ".../abc" does not match this pattern.
        URI_MATCHER.addURI(DATA_AUTHORITY, "#", PROFILE_USER_ID);
        URI_MATCHER.addURI(DATA_AUTHORITY, "current", CURRENT_USER_PROFILE);
        URI_MATCHER.addURI(DATA_AUTHORITY,"filter",FILTER_PROFILE);
	    // "*" matches any one segment after "encryptedUserId/", and query takes that segment as
	    // the encrypted id.
	    URI_MATCHER.addURI(DATA_AUTHORITY, "encryptedUserId/*", PROFILE_USER_ID_ENCRYPTED);
    }

    /**
     * Same as the two-argument form with logPageCode true.
     */
    public static Profile getCurrentUserProfile(Context context) {
        return getCurrentUserProfile(context, true);
    }

    /**
     * Returns the cached profile without touching the database when it is set. Otherwise it reads
     * the first row of the current-user table, caches it and stamps the refresh time. If the table
     * is empty it logs, returns null and leaves the cache null, so every later call queries again.
     */
    public static Profile getCurrentUserProfile(Context context, boolean logPageCode) {
        if (null == sCurrentUserProf) {
            Cursor c=null;
            try {
                Uri currentUserUri = CURRENT_USER_CONTENT_URI;
	            if(!logPageCode){
	                currentUserUri.buildUpon().appendQueryParameter("logpagecode", "false").build();
	            }
                // Goes through the content resolver rather than the database directly, so the
                // serving provider's query sets up the cursor and its notification URI.
                c= context.getContentResolver().query(
                		currentUserUri,
                        CONTENT_PROJECTION, null, null, null);
                // Only the first row is used; the current-user table is expected to hold at most
                // one.
                if (c.moveToFirst()){
                    sCurrentUserProf = getProfile(context,c);
                    // The stamp is taken only after a row was loaded, so a failed load leaves the
                    // previous timestamp in place.
                    refreshUpdateTime();
                }
                else{
                    MatchLog.Error(TAG, "Critical error in DB. mCurrentUserProf will be NULL!!!");
                }
            }
            finally{
                // The finally block closes the cursor even when getProfile throws partway through
                // a row.
                if (c != null){
                    c.close();
                }
            }
        }
        return sCurrentUserProf;
    }

    /**
     * Always re-reads the filter row and never uses the cached field as a shortcut. The field is
     * set to null first, so an empty table returns null rather than an older filter.
     */
    public static Profile getFilterProfile(Context context){
        mFilterProf=null;
        Cursor c=null;
        try{
            c= context.getContentResolver().query(FILTER_CONTENT_URI,CONTENT_PROJECTION,null,null,null);
            if(c.moveToFirst()){
                mFilterProf=getProfile(context,c);
            }else {
                MatchLog.Error(TAG, "Critical error in DB. mFilterProf will be NULL!!!");
            }
        }finally{
            if(c!=null){
                c.close();
            }
        }
        return mFilterProf;
    }

    //////////////////////////////Current User Profile Refresh Specific Methods ///////////////////////////////////
    static long sLastUpdateTime = 0;

    /**
     * Records the current wall-clock time in milliseconds as the moment the cached current-user
     * profile was last loaded; getCurrentUserProfileRefreshedWithinNSeconds measures its window
     * from here.
     */
    static void refreshUpdateTime(){
        Date dateNow = new Date();
        sLastUpdateTime = dateNow.getTime();
    }

    /**
     * A zero stamp makes the next windowed call force a reload. For example, with a window of 300
     * seconds, now minus 0 is the whole epoch time in milliseconds, far above 300000.
     */
    public static void resetRefreshTime(){
        sLastUpdateTime = 0;
    }

    /**
     * Same as the windowed call with a 300-second window and logPageCode true.
     */
    public static Profile getCurrentUserProfileRefreshedWithin5Min(Context context){
        return getCurrentUserProfileRefreshedWithin5Min(context, true);
    }

    /**
     * Fixes the window at 300 seconds, that is 300000 ms.
     */
    public static Profile getCurrentUserProfileRefreshedWithin5Min(Context context, boolean logPageCode){
        return getCurrentUserProfileRefreshedWithinNSeconds(context, 300, logPageCode);
    }


    /**
     * Chooses between the cached profile and a forced reload based on the time since the last
     * stamp. For example, with NSeconds 300, a stamp at time T and a call at T+200000 ms, 200000
     * <= 300000 and the cache is used. At T+400000 ms the profile is re-read.
     */
    public static Profile getCurrentUserProfileRefreshedWithinNSeconds(Context context, int NSeconds, boolean logPageCode){
        Profile retVal;
        Date dateNow = new Date();
        long currentTime = dateNow.getTime();
        // The comparison is inclusive, so a call exactly NSeconds*1000 ms after the stamp still
        // uses the cache.
        if (currentTime - sLastUpdateTime <= (NSeconds * 1000)){
            // Even inside the window this reloads when the cache was cleared, for example by save.
            retVal = getCurrentUserProfile(context, logPageCode);
        } else {
            retVal = forceRefreshCurrentUserProfile(context, logPageCode);
        }
        return retVal;
    }

    /**
     * Same as the two-argument form with logPageCode true.
     */
    public static Profile forceRefreshCurrentUserProfile(Context context){
        return forceRefreshCurrentUserProfile(context, true);
    }

    /**
     * Always queries the current-user table, whether or not the cache is set. When a row exists it
     * replaces the cache; when the table is empty the old cached value, possibly null, is kept and
     * returned.
     */
    public static Profile forceRefreshCurrentUserProfile(Context context, boolean logPageCode){
        Cursor c = null;
        try {
            Uri currentUserUri = CURRENT_USER_CONTENT_URI;
	        if(!logPageCode){
	            currentUserUri.buildUpon().appendQueryParameter("logpagecode", "false").build();
	        }
            c = context.getContentResolver().query(
            		currentUserUri,
                    CONTENT_PROJECTION, null, null, null);
            if (c.moveToFirst()){
                sCurrentUserProf = getProfile(context, c);
            }
        }
        finally {
            if (c != null){
                c.close();
            }
        }
        // The stamp is taken whether or not a row was found, so the refresh window restarts even
        // after an empty result.
        refreshUpdateTime();
        return sCurrentUserProf;
    }

    /**
     * Deletes through the resolver using PROFILE_CONTENT_URI, not the current-user URI, so
     * delete() does not clear the cached current-user profile here.
     */
    public static void deleteProfileById(Context context, long userId){
        context.getContentResolver().delete(PROFILE_CONTENT_URI, "_id = ?", new String[] { Long.toString(userId) });
    }

    /**
     * Looks up a profile by its _id, which getContentValues fills from mUserId. Returns null when
     * no row matches; the cursor is closed before returning.
     */
    public static Profile getProfileById(Context context, long userId){
        Cursor c = null;
        Profile prof = null;
        try {
            c = context.getContentResolver().query(PROFILE_CONTENT_URI, CONTENT_PROJECTION, "_id = ?", new String[] { Long.toString(userId) }, null);
            if (c.moveToFirst())
                prof = getProfile(context, c);
        } finally {
            if (c != null) c.close();
        }

        return prof;
    }

    /**
     * Unlike the other helpers, returns the open cursor and leaves it positioned before the first
     * row, and the caller must close it. The match is on the EncryptedUserId column, not _id.
     */
    public static Cursor getProfileCursorById(Context context, String userId){
        Cursor c = null;
        try {
            c = context.getContentResolver().query(PROFILE_CONTENT_URI, CONTENT_PROJECTION, "EncryptedUserId = ?", new String[] { userId }, null);
            // If the query returns null, this toString call throws; the catch block then has
            // nothing to close and simply rethrows.
            MatchLog.v(TAG,"c -> "+c.toString());
        } catch (RuntimeException e) {
            // Closes the cursor before rethrowing so a failure after the query does not leave it
            // open.
            if (c != null) c.close();
            throw e;
        }

        return c;
    }

    /**
     * The handle is used as a LIKE pattern, so any % or _ in it acts as a wildcard, and SQLite
     * LIKE ignores ASCII case. When several rows match, only the first is returned.
     */
    public static Profile getProfileByHandle(Context context, String handle){
        Cursor c = null;
        Profile prof = null;
        try {
            c = context.getContentResolver().query(PROFILE_CONTENT_URI, CONTENT_PROJECTION, "Handle LIKE ?", new String[] { handle }, null);
            if (c.moveToFirst())
                prof = getProfile(context, c);
        } finally {
            if (c != null) c.close();
        }
        return prof;
    }

    /**
     * Re-reads the row whose _id equals the given profile's mId and returns a new Profile object;
     * the argument is not modified. Returns null when the row no longer exists.
     */
    public static Profile refreshProfile(Context context, Profile profile) {
        Profile prof = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(PROFILE_CONTENT_URI, CONTENT_PROJECTION, "_id = ?", new String[] { Long.toString(profile.mId) }, null);
            if (c.moveToFirst())
                prof = getProfile(context, c);
        } finally {
            if (c != null) c.close();
        }

        return prof;
    }

    /**
     * Writes a profile into either the current-user table or the Profile table and does nothing
     * when context is null. The insert is tried first; if it throws, the same values update the
     * row whose _id is the profile's mUserId.
     */
    public static void save(Context context, Profile profile){
        if (null != context)
        {
            SQLiteDatabase db = getDatabase(context);
            // When UserProvider returns no user, the profile is always written to the Profile
            // table.
            User user = UserProvider.getUser(context);
            String tableName = PROFILE_TABLE_NAME;

            // Only a profile whose mUserId equals the signed-in user's id goes to the current-user
            // table.
            if ((null != user) && user.mUserId == profile.mUserId)
            {
                tableName = CURRENT_USER_TABLE_NAME;
                // The cache is cleared before the write, so the next getCurrentUserProfile call
                // re-reads the stored row.
                resetCurrentUserProfile();
            }

            try {
                // getContentValues sets _id from mUserId, so insert and update both key the row by
                // that id.
                ContentValues contentValues = getContentValues(profile);
				if (!(db instanceof SQLiteDatabase)) {
	                db.insertOrThrow(tableName, null, contentValues);
	            }else {
	                SQLiteInstrumentation.insertOrThrow(db, tableName, null, contentValues);
	            }
				// A new own row means the member's profile has arrived since sign-in (sign-out
				// empties the table), so the widget can now show the member.
				if (CURRENT_USER_TABLE_NAME.equals(tableName)) {
					// setPackage limits delivery to receivers inside this app's own package. The
					// broadcast is sent only on the insert path, not when an existing row is
					// updated.
					context.sendBroadcast(new Intent("com.zentafen.widget.sign.in").setPackage(context.getPackageName()));
				}
            } catch (SQLException e) {//update existing row
                // Values are rebuilt for the update because the insert attempt is abandoned when
                // it throws.
                ContentValues contentValues = getContentValues(profile);
				// Updates the row whose _id equals mUserId. If no row matches, the count is 0 and
				// the problem is only logged, never thrown to the caller.
				if ((!(db instanceof SQLiteDatabase) ? db.update(tableName, contentValues, "_id=?",new String[]{Long.toString(profile.mUserId)}) : SQLiteInstrumentation.update(db,tableName,contentValues,"_id=?",new String[]{Long.toString(profile.mUserId)}))==0){
                    MatchLog.Error(TAG, "Did not update.");
                }
            }
        }
    }

    /**
     * Writes the filter table with the same insert-then-update pattern as save. The fallback
     * update targets the row with _id 0, the id that initFilterContentValues assigns to the filter
     * row.
     */
    public static void saveFilterProfile(Context context,Profile profile){
        if(null!=context){
            SQLiteDatabase db=getDatabase(context);
            String tableName=FILTER_TABLE_NAME;
            try{
                ContentValues contentValues =getContentValues(profile);
	            if (!(db instanceof SQLiteDatabase)) {
	                db.insertOrThrow(tableName, null, contentValues);
	            } else {
	                SQLiteInstrumentation.insertOrThrow(db, tableName, null, contentValues);
	            }

            }catch (SQLException e){//update existing row
                ContentValues contentValues =getContentValues(profile);
				// An update count of 0 is only logged; the method returns normally.
				if ((!(db instanceof SQLiteDatabase)?db.update(tableName, contentValues, "_id=?",new String[]{"0"}):SQLiteInstrumentation.update(db,tableName,contentValues,"_id=?",new String[]{"0"}))==0){
                   MatchLog.Error(TAG, "Did not update.");
                }
            }
        }
    }

    /**
     * Creates or overwrites the filter row with defaults built by initFilterContentValues. Those
     * defaults come from the cached current-user profile; this method does not load that profile,
     * so calling it before the cache is filled gives the generic defaults.
     */
    public static void initFilterProfile(Context context){
        if(null!=context){
            SQLiteDatabase db=getDatabase(context);
            String tableName=FILTER_TABLE_NAME;
            try{
                // Values are built before the insert, and again in the catch block, from the same
                // cached state.
                ContentValues contentValues=initFilterContentValues(context);
	            if (!(db instanceof SQLiteDatabase)) {
	                db.insertOrThrow(tableName, null, contentValues);
	            } else {
	                SQLiteInstrumentation.insertOrThrow(db, tableName, null, contentValues);
	            }
            }catch (SQLException e){//update existing row
                ContentValues contentValues =initFilterContentValues(context );
				// The update replaces the filter row with _id 0; a count of 0 is only logged.
				if ((!(db instanceof SQLiteDatabase)?db.update(tableName, contentValues, "_id=?",new String[]{"0"}):SQLiteInstrumentation.update(db,tableName,contentValues,"_id=?",new String[]{"0"}))==0){
                   MatchLog.Error(TAG, "Did not update." );
                }
            }
        }
    }

    /**
     * Converts a Profile into column values for the insert and update calls above, the inverse of
     * getProfile. Each Date field is stored as epoch milliseconds, and a null date is stored as 0.
     */
    public static ContentValues getContentValues (Profile prof){
        ContentValues values = new ContentValues();
        // _id comes from mUserId, which is why save's fallback update selects on mUserId.
        values.put("_id", prof.mUserId);
        values.put(AVAILABLE_FOR_IM, prof.mAvailableForIM);
        // A null date becomes 0 here, and getProfile turns 0 back into new Date(0) rather than
        // null, so null dates do not survive a save and reload.
        values.put(WINK_RECEIVED_DT, (null != prof.mWinkReceivedDt)?prof.mWinkReceivedDt.getTime():0);
        values.put(IS_PLATNIUM, prof.mIsPlatnium);
        values.put(HAS_SENT_WINK, prof.mHasSentWink);
        values.put(HAVE_KIDS, prof.mHaveKids);
        values.put(HAIR_COLOR, prof.mHairColor);
        values.put(CREATE_DATE, (null != prof.mCreateDate)?prof.mCreateDate.getTime():0);
        values.put(HEIGHT_FT, prof.mHeightFt);
        values.put(HEIGHT_IN, prof.mHeightIn);
        values.put(WINK_ALLOWED, prof.mWinkAllowed);
        values.put(DRINK, prof.mDrink);
        values.put(ESSAY_TEXT, prof.mEssayText);
        values.put(RELIGION, prof.mReligion);
        values.put(LOGINDATE, (null != prof.mLoginDate)?prof.mLoginDate.getTime():0);
        values.put(NUM_KIDS, prof.mNumKids);
        values.put(EXERCISE_HABITS, prof.mExerciseHabits);
        values.put(WINK_SENT_DT, (null != prof.mWinkSentDt)?prof.mWinkSentDt.getTime():0);
        values.put(SMOKE, prof.mSmoke);
        values.put(ONLINE_NOW, prof.mOnlineNow);
        values.put(EMAIL, prof.mEmail);
        values.put(HAS_EMAILED_YOU, prof.mHasEmailedYou);
        values.put(THEY_EMAILED_YOU, prof.mTheyEmailedYou);
        values.put(HAS_RECEIVED_WINK, prof.mHasReceivedWink);
        values.put(HEADLINE, prof.mHeadline);
        values.put(GENDER, prof.mGender);
        values.put(WANT_KIDS, prof.mWantKids);
        values.put(LONGITUDE, prof.mLongitude);
        values.put(LATITUDE, prof.mLatitude);
        values.put(BLOCKED_FROM_SEARCH, prof.mBlockedFromSearch);
        values.put(FIRST_SUBMIT_DATE, (null != prof.mFirstSubmitDate)?prof.mFirstSubmitDate.getTime():0);
        values.put(THEY_FAVORITED_YOU, prof.mTheyFavoritedYou);
        values.put(AGE, prof.mAge);
        values.put(POLITICAL_VIEW, prof.mPoliticalView);
        values.put(CITY_NAME, prof.mCityName);
        values.put(APPROVED, prof.mApproved);
        values.put(IMAGE_URL, prof.mImageUrl);
        values.put(SIGNUP_DT, (null != prof.mSignupDt)?prof.mSignupDt.getTime():0);
        values.put(PERCENT_MATCH, prof.mPercentMatch);
        values.put(EYE_COLOR, prof.mEyeColor);
        values.put(INCOME, prof.mIncome);
        values.put(DISCLOSE_LOCATION_STATUS_ID, prof.mDiscloseLocationStatusId);
        values.put(HANDLE, prof.mHandle);
        values.put(COUNTRY_ABV, prof.mCountryAbv);
        values.put(LIKE_PETS, prof.mLikePets);
        values.put(INTERESTS, prof.mInterests);
        values.put(DAYS_AGO, prof.mDaysAgo);
        values.put(DISCLOSE_LOCATION, prof.mDiscloseLocation);
        values.put(BODY_TYPE, prof.mBodyType);
        values.put(IS_FAVORITE, prof.mIsFavorite);
        values.put(BIRTH_DAY, (null != prof.mBirthDay)?prof.mBirthDay.getTime():0);
        values.put(PHOTO_COUNT, prof.mPhotoCount);
        values.put(PHOTO_ID, prof.mPhotoID);
        values.put(BLOCKED_FROM_CONTACT, prof.mBlockedFromContact);
        values.put(STATE_ABV, prof.mStateAbv);
        values.put(LANGUAGES, prof.mLanguages);
        values.put(JOB, prof.mJob);
        values.put(ETHNIC, prof.mEthnic);
        values.put(STATUS, prof.mStatus);
        values.put(ASTROLOGICAL_SIGN, prof.mAstrologicalSign);
        values.put(WHO_VIEWED_ME_DT, (null != prof.mWhoViewedMeDt)?prof.mWhoViewedMeDt.getTime():0);
        values.put(EDUCATION, prof.mEducation);
        values.put(POSTAL_CODE, prof.mPostalCode);
        values.put(DISPLAY_HEIGHT, prof.mDisplayHeight);
        values.put(LAST_SUBMIT_DATE, (null != prof.mLastSubmitDate)?prof.mLastSubmitDate.getTime():0);
        values.put(PROFILE_ON, prof.mProfileOn);
        values.put(IS_CONNECTION, prof.mIsConnection);
        values.put(MARITAL, prof.mMarital);
        values.put(YOU_EMAILED_THEM, prof.mYouEmailedThem);
        values.put(L_HEIGHT_FT, prof.mLHeightFt);
        values.put(L_HEIGHT_IN, prof.mLHeightIn);
        values.put(U_HEIGHT_FT, prof.mUHeightFt);
        values.put(U_HEIGHT_IN, prof.mUHeightIn);
        values.put(LAGE, prof.mLAge);
        values.put(UAGE, prof.mUAge);
        values.put(SEEK_LOCATION, prof.mSeekLocation);
        values.put(SEEK_DISTANCE, prof.mSeekDistance);
        values.put(SEEK_HAIR_COLOR, prof.mSeekHairColor);
        values.put(SEEK_EYE_COLOR, prof.mSeekEyeColor);
        values.put(SEEK_ETHNIC, prof.mSeekEthnic);
        values.put(SEEK_JOB, prof.mSeekJob);
        values.put(SEEK_POSTAL_CODE, prof.mSeekPostalCode);
        values.put(SEEKING, prof.mSeeking);
        values.put(SEEK_BODY_TYPE, prof.mSeekBodyType);
        values.put(MILES, prof.mMiles);
        // The PhotoOnly column is filled from mSeekPhotoOnly; the column and field names differ.
        values.put(PHOTO_ONLY, prof.mSeekPhotoOnly);
        values.put(SEEK_MARITAL, prof.mSeekMarital);
        values.put(SEEK_EDUCATION, prof.mSeekEducation);
        values.put(SEEK_POLITICAL_VIEW, prof.mSeekPoliticalView);
        values.put(SEEK_INCOME, prof.mSeekIncome);
        values.put(SEEK_SMOKE, prof.mSeekSmoke);
        values.put(SEEK_DRINK, prof.mSeekDrink);
        values.put(SEEK_EXERCISE_HABITS, prof.mSeekExerciseHabits);
        values.put(SEEK_HAS_KIDS, prof.mSeekHasKids);
        values.put(SEEK_WANT_KIDS, prof.mSeekWantKids);
        values.put(SEEK_RELIGION, prof.mSeekReligion);
        // The UseCurrentLocation column is filled from mSeekUseCurrentLocation.
        values.put(USE_CURRENT_LOCATION, prof.mSeekUseCurrentLocation);
        values.put(SEEK_ONLINE_NOW, prof.mSeekOnlineNow);
        values.put(SEEK_ORDER_BY, prof.mSeekOrderBy);
        values.put(SEEK_LANGUAGES, prof.mSeekLanguages);
        values.put(PETS_ESSAY, prof.mPetsEssay);
        values.put(JOB_ESSAY, prof.mJobEssay);
        values.put(LAST_READ, prof.mLastRead);
        values.put(RELIGION_ESSAY, prof.mReligionEssay);
        values.put(FAVORITE_THINGS, prof.mFavoriteThings);
        values.put(FAVORITE_HOT_SPOTS, prof.mFavoriteHotSpots);
        values.put(FOR_FUN, prof.mForFun);
        values.put(HAVE_PETS, prof.mHavePets);
        values.put(COLLEGE_ATTENDED, prof.mCollegeAttended);
        values.put(SPORTS_AND_EXERCISE, prof.mSportsAndExercise);
        values.put(ETHNIC_ESSAY, prof.mEthnicEssay);
        values.put(MY_EDUCATION, prof.mMyEducation);
        values.put(HAS_PROFILE_QUESTIONS_ANSWERED, prof.mHasProfileQuestionsAnswered);
        values.put(HEIGHT_CM, prof.mHeightCm);
        // The LHeightCm and UHeightCm columns are filled from the seek height fields, not from the
        // profile's own height.
        values.put(L_HEIGHT_CM, prof.mSeekLHeightCm);
        values.put(U_HEIGHT_CM, prof.mSeekUHeightCm);
        values.put(COUNTRY_CODE,prof.mCountryCode);
        values.put(STATE_CODE,prof.mStateCode);
        values.put(CITY_CODE,prof.mCityCode);
        values.put(STATE_NAME,prof.mStateName);
        values.put(PENDING_PHOTO_COUNT,prof.mPendingPhotoCount);
        values.put(ENCRYPTED_USER_ID,prof.mEncryptedUserId);
        // The IsViewerPrivateModeSubscriber column is filled from mHasPrivatemodeSubscribed.
        values.put(ISPRIVATEMODESUBSCRIBED,prof.mHasPrivatemodeSubscribed);
        values.put(PROFILE_VISIBILITY,prof.mprofileVisibility);
        return values;
    }

    /**
     * Builds the default filter row from the cached current-user profile when it is present,
     * otherwise from fixed defaults. The fixed height, location and distance values are written
     * whichever branch runs.
     */
    private static ContentValues initFilterContentValues(Context context){
        // Reads only the static cache and never queries, so the result depends on a prior
        // getCurrentUserProfile or forceRefreshCurrentUserProfile call.
        Profile currentUserProfile=sCurrentUserProf;
        // An age bound of zero or less falls back to the default. For example, a cached mLAge of
        // 25 and mUAge of 0 give bounds of 25 and 35; with no cached profile the bounds are 18 and
        // 35.
        int lage=currentUserProfile!=null && currentUserProfile.mLAge>0?currentUserProfile.mLAge:18;
        int uage=currentUserProfile!=null && currentUserProfile.mUAge>0?currentUserProfile.mUAge:35;
        Profile prof =new Profile(context);
        if(currentUserProfile!=null){
            prof.mGender=currentUserProfile.mGender;
            prof.mSeeking=currentUserProfile.mSeeking;
            prof.mLongitude=currentUserProfile.mLongitude;
            prof.mLatitude=currentUserProfile.mLatitude;
            // The filter's seek postal code is copied from the member's own postal code, not from
            // their seek postal code.
            prof.mSeekPostalCode=currentUserProfile.mPostalCode;
            prof.mLAge=lage;
            prof.mUAge=uage;
	        // The country, state and city codes are copied only in this branch. Without a cached
	        // profile they keep whatever new Profile(context) assigns.
	        prof.mCountryCode = currentUserProfile.mCountryCode;
	        prof.mStateCode = currentUserProfile.mStateCode;
	        prof.mCityCode = currentUserProfile.mCityCode;
        }
        else {
            prof.mGender="";
            prof.mSeeking="";
            prof.mLongitude=0;
            prof.mLatitude=0;
            prof.mSeekPostalCode="";
            prof.mLAge=18;
            prof.mUAge=35;
        }

        ContentValues values = new ContentValues();
        // The filter row always has _id 0; saveFilterProfile and initFilterProfile update by that
        // id.
        values.put("_id", 0);
        values.put(GENDER,prof.mGender);
        values.put(SEEKING, prof.mSeeking);
        values.put(LONGITUDE, prof.mLongitude);
        values.put(LATITUDE, prof.mLatitude);
        // mHeightCm comes from the freshly constructed Profile and is never copied from the
        // current user.
        values.put(HEIGHT_CM, prof.mHeightCm);
        // The height range is fixed regardless of the member's settings, both in centimetres and
        // in the feet/inches columns below.
        values.put(L_HEIGHT_CM,"92");
        values.put(U_HEIGHT_CM,"270");
        values.put(L_HEIGHT_FT, "3");
        values.put(L_HEIGHT_IN,"0");
        values.put(U_HEIGHT_FT,"8");
        values.put(U_HEIGHT_IN,"11");
        values.put(LAGE, prof.mLAge);
        values.put(UAGE, prof.mUAge);
        values.put(SEEK_POSTAL_CODE, prof.mSeekPostalCode);
        // The location, distance and miles values are stored as fixed strings, the same for every
        // member.
        values.put(SEEK_LOCATION, "0");
        values.put(SEEK_DISTANCE, "30");
        values.put(MILES,"30");
        // The location codes are written only when SiteCode.getSiteCode() is not 1; otherwise
        // those columns are left out of the insert or update.
        if(SiteCode.getSiteCode()!=1) {
	        values.put(COUNTRY_CODE, prof.mCountryCode);
	        values.put(STATE_CODE, prof.mStateCode);
	        values.put(CITY_CODE, prof.mCityCode);
        }

        return values;
    }

    /**
     * Turns the cursor's current row into a Profile by reading columns by numeric index, so the
     * cursor must already be positioned on a row and use the CONTENT_PROJECTION order. query's raw
     * SQL for encrypted ids selects the same columns in the same order for this reason.
     */
    public static Profile getProfile(Context c, Cursor cursor)
    {
        Profile prof = new Profile(c);
        // mId and mUserId both take the _id value, so a profile loaded here can be saved back to
        // the same row.
        prof.mId = cursor.getLong(0);
        prof.mUserId = prof.mId;
        // Flag columns become true only when the stored value is exactly 1; 0, any other number or
        // a null column (read as 0) give false.
        if (cursor.getInt(1)==1){
            prof.mAvailableForIM=true;
        }
        else{
            prof.mAvailableForIM=false;
        }
        // Date columns hold epoch milliseconds; a stored 0 yields new Date(0), not null.
        prof.mWinkReceivedDt = new Date(cursor.getLong(2));
        if (cursor.getInt(3)==1){
            prof.mIsPlatnium = true;
        }
        else{
            prof.mIsPlatnium=false;
        }
        if (cursor.getInt(4)==1){
            prof.mHasSentWink = true;
        }
        else{
            prof.mHasSentWink=false;
        }
        prof.mHaveKids = cursor.getInt(5);
        prof.mHairColor = cursor.getInt(6);
        prof.mCreateDate = new Date(cursor.getLong(7));
        prof.mHeightFt = cursor.getInt(8);
        prof.mHeightIn = cursor.getInt(9);
        if (cursor.getInt(10)==1){
            prof.mWinkAllowed = true;
        }
        else{
            prof.mWinkAllowed=false;
        }
        prof.mDrink = cursor.getInt(11);
        // String columns that are NULL in the database come back as null from getString.
        prof.mEssayText=cursor.getString(12);
        prof.mReligion=cursor.getInt(13);
        prof.mLoginDate = new Date(cursor.getLong(14));
        prof.mNumKids = cursor.getInt(15);
        prof.mExerciseHabits = cursor.getString(16);
        prof.mWinkSentDt = new Date(cursor.getLong(17));
        prof.mSmoke = cursor.getInt(18);
        if (cursor.getInt(19)==1){
            prof.mOnlineNow = true;
        }
        else{
            prof.mOnlineNow=false;
        }
        prof.mEmail = cursor.getString(20);
        if (cursor.getInt(21)==1){
            prof.mHasEmailedYou=true;
        }
        else{
            prof.mHasEmailedYou=false;
        }
        if (cursor.getInt(22)==1){
            prof.mTheyEmailedYou=true;
        }
        else{
            prof.mTheyEmailedYou=false;
        }
        if (cursor.getInt(23)==1){
            prof.mHasReceivedWink = true;
        }
        else{
            prof.mHasReceivedWink=false;
        }
        prof.mHeadline = cursor.getString(24);
        prof.mGender = cursor.getString(25);
        prof.mWantKids = cursor.getInt(26);
        prof.mLongitude = cursor.getInt(27);
        prof.mLatitude = cursor.getInt(28);
        if (cursor.getInt(29)==1){
            prof.mBlockedFromSearch = true;
        }
        else{
            prof.mBlockedFromSearch=false;
        }
        prof.mFirstSubmitDate = new Date(cursor.getLong(30));
        if(cursor.getInt(31)==1){
            prof.mTheyFavoritedYou = true;
        }
        else{
            prof.mTheyFavoritedYou=false;
        }
        prof.mAge = cursor.getInt(32);
        prof.mPoliticalView = cursor.getInt(33);
        prof.mCityName = cursor.getString(34);
        if(cursor.getInt(35)==1){
            prof.mApproved = true;
        }
        else{
            prof.mApproved=false;
        }
        prof.mImageUrl = cursor.getString(36);
        prof.mSignupDt = new Date(cursor.getLong(37));
        prof.mPercentMatch = cursor.getInt(38);
        prof.mEyeColor = cursor.getInt(39);
        prof.mIncome = cursor.getInt(40);
        prof.mDiscloseLocationStatusId = cursor.getInt(41);
        prof.mHandle = cursor.getString(42);
        prof.mCountryAbv = cursor.getString(43);
        prof.mLikePets = cursor.getString(44);
        prof.mInterests = cursor.getString(45);
        prof.mDaysAgo = cursor.getString(46);
        if (cursor.getInt(47)==1){
            prof.mDiscloseLocation = true;
        }
        else{
            prof.mDiscloseLocation=false;
        }
        prof.mBodyType = cursor.getInt(48);
        if (cursor.getInt(49)==1){
            prof.mIsFavorite = true;
        }
        else{
            prof.mIsFavorite=false;
        }
        prof.mBirthDay = new Date(cursor.getLong(50));
        prof.mPhotoCount = cursor.getInt(51);
        prof.mPhotoID = cursor.getInt(52);
        if (cursor.getInt(53)==1){
            prof.mBlockedFromContact = true;
        }
        else{
            prof.mBlockedFromContact=false;
        }
        prof.mStateAbv = cursor.getString(54);
        prof.mLanguages = cursor.getString(55);
        prof.mJob = cursor.getInt(56);
        prof.mEthnic = cursor.getString(57);
        prof.mStatus = cursor.getString(58);
        prof.mAstrologicalSign = cursor.getInt(59);
        prof.mWhoViewedMeDt = new Date(cursor.getLong(60));
        prof.mEducation = cursor.getInt(61);
        prof.mPostalCode = cursor.getString(62);
        prof.mDisplayHeight = cursor.getString(63);
        prof.mLastSubmitDate = new Date(cursor.getLong(64));
        if (cursor.getInt(65)==1){
            prof.mProfileOn = true;
        }
        else{
            prof.mProfileOn=false;
        }
        if (cursor.getInt(66)==1){
            prof.mIsConnection = true;
        }
        else{
            prof.mIsConnection=false;
        }
        prof.mMarital = cursor.getInt(67);
        if (cursor.getInt(68)==1){
            prof.mYouEmailedThem = true;
        }
        else{
            prof.mYouEmailedThem=false;
        }
        prof.mLHeightFt = cursor.getInt(69);
        prof.mLHeightIn = cursor.getInt(70);
        prof.mUHeightFt = cursor.getInt(71);
        prof.mUHeightIn = cursor.getInt(72);
        prof.mLAge = cursor.getInt(73);
        prof.mUAge = cursor.getInt(74);
        prof.mSeekLocation = cursor.getString(75);
        prof.mSeekDistance = cursor.getInt(76);
        prof.mSeekHairColor = cursor.getString(77);
        prof.mSeekEyeColor = cursor.getString(78);
        prof.mSeekEthnic = cursor.getString(79);
        prof.mSeekJob = cursor.getString(80);
        prof.mSeekPostalCode = cursor.getString(81);
        prof.mSeeking = cursor.getString(82);
        prof.mSeekBodyType = cursor.getString(83);
        prof.mMiles = cursor.getString(84);
        prof.mSeekPhotoOnly = cursor.getString(85);
        prof.mSeekMarital = cursor.getString(86);
        prof.mSeekEducation = cursor.getString(87);
        prof.mSeekPoliticalView = cursor.getString(88);
        prof.mSeekIncome = cursor.getString(89);
        prof.mSeekSmoke = cursor.getString(90);
        prof.mSeekDrink = cursor.getString(91);
        prof.mSeekExerciseHabits = cursor.getString(92);
        prof.mSeekHasKids = cursor.getString(93);
        prof.mSeekWantKids = cursor.getString(94);
        prof.mSeekReligion = cursor.getString(95);
        prof.mSeekUseCurrentLocation = cursor.getString(96);
        prof.mSeekOnlineNow = cursor.getString(97);
        prof.mSeekOrderBy = cursor.getString(98);
        prof.mSeekLanguages = cursor.getString(99);
        prof.mPetsEssay = cursor.getString(100);
        prof.mJobEssay = cursor.getString(101);
        prof.mLastRead = cursor.getString(102);
        prof.mReligionEssay = cursor.getString(103);
        prof.mFavoriteThings = cursor.getString(104);
        prof.mFavoriteHotSpots = cursor.getString(105);
        prof.mForFun = cursor.getString(106);
        prof.mHavePets = cursor.getString(107);
        prof.mCollegeAttended = cursor.getString(108);
        prof.mSportsAndExercise = cursor.getString(109);
        prof.mEthnicEssay = cursor.getString(110);
        prof.mMyEducation = cursor.getString(111);

        // Index 112, the CreateTimestamp column, is not copied into the Profile, so reading
        // resumes at 113.
        if (cursor.getInt(113)  == 1){
            prof.mHasProfileQuestionsAnswered  = true;
        } else {
            prof.mHasProfileQuestionsAnswered = false;
        }

        prof.mHeightCm = cursor.getInt(114);
        prof.mSeekLHeightCm = cursor.getInt(115);
        prof.mSeekUHeightCm = cursor.getInt(116);

	    prof.mCountryCode = cursor.getInt(117);
	    prof.mStateCode = cursor.getInt(118);
	    prof.mCityCode = cursor.getInt(119);

	    prof.mStateName = cursor.getString(120);

	    prof.mPendingPhotoCount = cursor.getInt(121);

	    // Column 123 is IsViewerPrivateModeSubscriber, mapped onto mHasPrivatemodeSubscribed.
	    if(cursor.getInt(123)==1) {
            prof.mHasPrivatemodeSubscribed = true;
        }else {
            prof.mHasPrivatemodeSubscribed = false;
        }

        // The last column, 124, holds the profile visibility value.
        prof.mprofileVisibility = cursor.getInt(124);

        return prof;
    }

    /**
     * Routes by match code. Numeric-id and encrypted-id URIs first ask ProfileService for that
     * user and then read local rows; every other URI goes straight to the superclass query. Each
     * returned cursor gets a notification URI so observers can re-query when it changes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        // Boolean.parseBoolean is true only for "true" in any letter case; an absent parameter
        // gives false.
        boolean skipWvmFlag = Boolean.parseBoolean(uri.getQueryParameter("skipWvm"));
        // Defaults to true unless the parameter is "false" in some letter case.
        boolean logPageCode = parsePageCodeParameter(uri.getQueryParameter("logpagecode"));
        int flags;
        // A non-numeric Flags value makes Integer.parseInt throw NumberFormatException out of
        // query; an absent value means 0.
        if (uri.getQueryParameter("Flags") != null) {
            flags = Integer.parseInt(uri.getQueryParameter("Flags"));
        } else {
            flags = 0;
        }
        Cursor c = null;
        switch (match) {
            case PROFILE_USER_ID: {
                // The "#" pattern guarantees a numeric last segment, so this parse fails only when
                // the number overflows a long.
                long userId = Long.parseLong(uri.getLastPathSegment());
                if (skipWvmFlag) {
                    // The skip variant takes no logPageCode argument, so that parameter affects
                    // only the normal path.
                    ProfileService.getProfileByUserIdSkipWVM(getContext(), userId, flags);
                } else {
                    ProfileService.getProfileByUserId(getContext(), userId, flags, logPageCode);
                }
                // The caller's projection, selection and sort order pass through unchanged to the
                // superclass query.
                c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                // The cursor is registered on the request URI itself, so a notification on that
                // exact URI triggers a re-query.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            case PROFILE_USER_ID_ENCRYPTED: {
                // The encrypted id comes from the URI's last segment.
                String encryptedUserId = uri.getLastPathSegment();
                // Notifications go to the profile uri with the encrypted id in place of "encryptedUserId/..."
                String uriString = uri.toString();
                // The notification URI drops the "encryptedUserId/" part. For example,
                // "<prefix>/encryptedUserId/abc" becomes "<prefix>/abc".
                int index = uriString.indexOf("encryptedUserId");
                uriString = uriString.substring(0, index);
                Uri notifyUri = Uri.parse(uriString + encryptedUserId);
                // With an empty id nothing is queried and query returns a null cursor.
                if (!TextUtils.isEmpty(encryptedUserId)) {
                    ProfileService.getProfileByEncryptedUserId(getContext(), encryptedUserId, flags, logPageCode);
                    // The id is bound as a selection argument rather than spliced into the SQL
                    // text.
                    String[] args = new String[]{encryptedUserId};
                    SQLiteDatabase database = getDatabase();
                    // Reads the Profile table directly and ignores the caller's projection,
                    // selection and sort order. The column list follows CONTENT_PROJECTION
                    // exactly, so getProfile's positional reads work on these rows too.
                    String sql = "SELECT _id, AvailableForIM, WinkReceivedDt, IsPlatnium, HasSentWink, HaveKids, HairColor, CreateDate, HeightFt, HeightIn, WinkAllowed, Drink, EssayText, Religion, LoginDate, NumKids, ExerciseHabits, WinkSentDt, Smoke, OnlineNow, Email, HasEmailedYou, TheyEmailedYou, HasReceivedWink, Headline, Gender, WantKids, Longitude, Latitude, BlockedFromSearch, FirstSubmitDate, TheyFavoritedYou, Age, PoliticalView, CityName, Approved, ImageUrl, SignupDt, PercentMatch, EyeColor, Income, DiscloseLocationStatusId, Handle, CountryAbv, LikePets, Interests, DaysAgo, DiscloseLocation, BodyType, IsFavorite, BirthDay, PhotoCount, PhotoID, BlockedFromContact, StateAbv, Languages, Job, Ethnic, Status, AstrologicalSign, WhoViewedMeDt, Education, PostalCode, DisplayHeight, LastSubmitDate, ProfileOn, IsConnection, Marital, YouEmailedThem, LHeightFt, LHeightIn, UHeightFt, UHeightIn, LAge, UAge, SeekLocation, SeekDistance, SeekHairColor, SeekEyeColor, SeekEthnic, SeekJob, SeekPostalCode, Seeking, SeekBodyType, Miles, PhotoOnly, SeekMarital, SeekEducation, SeekPoliticalView, SeekIncome, SeekSmoke, SeekDrink, SeekExerciseHabits, SeekHaveKids, SeekWantKids, SeekReligion, UseCurrentLocation, SeekOnlineNow, OrderBy, SeekLanguages, PetsEssay, JobEssay, LastRead, ReligionEssay, FavoriteThings, FavoriteHotSpots, ForFun, HavePets, CollegeAttended, SportsAndExercise, EthnicEssay, MyEducation, CreateTimestamp, HasProfileQuestionsAnswered, HeightCm, LHeightCm, UHeightCm, CountryCode, StateCode, CityCode, StateName, PendingPhotoCount, EncryptedUserId ,IsViewerPrivateModeSubscriber,ProfileVisibility FROM Profile WHERE EncryptedUserId = ?";
                    if (!(database instanceof SQLiteDatabase)) {
                        c = database.rawQuery(sql, args);
                    } else {
                        c = SQLiteInstrumentation.rawQuery(database, sql, args);
                    }
                    // Notifications for this result are expected on the URI derived above, not on
                    // the request URI.
                    c.setNotificationUri(getContext().getContentResolver(), notifyUri);
                    MatchLog.v(TAG, "c -> " + c.toString());
                }
                break;
            }
            // Covers the current-user and filter URIs and anything unmatched; getTableName decides
            // which table the superclass reads.
            default:
                c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
        }
        return c;
    }

    /**
     * Returns false only for the text "false" in any letter case. null, an empty string or any
     * other value such as "0" gives true.
     */
    private boolean parsePageCodeParameter(String pageCodeParam) {
        boolean retVal = true;
        if (pageCodeParam != null && "FALSE".equals(pageCodeParam.toUpperCase())) {
            retVal = false;
        }
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Uses exact URI equality, so a current-user URI that carries query parameters or a
        // different path does not clear the cache.
        if (uri.equals(CURRENT_USER_CONTENT_URI)) {
            resetCurrentUserProfile();
        }
        // The cache is cleared before the rows are removed, so a read racing with the delete
        // re-queries instead of keeping the old object.
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    protected String getTableName(int match) {
        String tableName = null;
        switch (match) {
            // NO_MATCH shares the Profile table with the two id-based routes.
            case UriMatcher.NO_MATCH:
            case PROFILE_USER_ID:
            case PROFILE_USER_ID_ENCRYPTED:
                tableName = PROFILE_TABLE_NAME;
                break;
            case CURRENT_USER_PROFILE:
                tableName = CURRENT_USER_TABLE_NAME;
                break;
            case FILTER_PROFILE:
                tableName = FILTER_TABLE_NAME;
                break;
            default:
                break;
        }
        return tableName;
    }

    /**
     * Only clears the cache and leaves sLastUpdateTime alone; the next getCurrentUserProfile call
     * re-reads the table.
     */
    public static void resetCurrentUserProfile() {
        sCurrentUserProf = null;
    }

    /**
     * Position of _id in CONTENT_PROJECTION.
     */
    public final static int CONTENT_ID_COLUMN = 0;

    //Match Preference Fields
    public final static String U_HEIGHT_CM = "UHeightCm";
    /**
     * Column-name constants are used both as ContentValues keys and in CONTENT_PROJECTION, so each
     * value must match the real column name.
     */
    public final static String U_HEIGHT_FT = "UHeightFt";
    public final static String L_HEIGHT_CM = "LHeightCm";
    public final static String L_HEIGHT_FT = "LHeightFt";
    public final static String USER_ID = "UserId";
    public final static String SEEK_WANT_KIDS_WEIGHT = "SeekWantKidsWeight";
    public final static String L_HEIGHT_IN = "LHeightIn";
    public final static String U_HEIGHT_IN = "UHeightIn";
    /**
     * The constant is named SEEK_ORDER_BY but the column is OrderBy, which is also the name used
     * in query's raw SQL.
     */
    public final static String SEEK_ORDER_BY = "OrderBy";
    public final static String SEEK_MARITAL_WEIGHT = "SeekMaritalWeight";
    public final static String SEEK_SMOKE = "SeekSmoke";
    public final static String SEEK_HAS_KIDS_WEIGHT = "SeekHaveKidsWeight";
    public final static String SEEK_EDUCATION_WEIGHT = "SeekEducationWeight";
    public final static String SEEK_DRINK_WEIGHT = "SeekDrinkWeight";
    public final static String MILES = "Miles";
    public final static String SEEK_DISTANCE = "SeekDistance";
    public final static String SEEK_ETHNICITY = "SeekEthnicity";
    /**
     * The column name differs from the constant name; getProfile reads it at index 123.
     */
    public final static String ISPRIVATEMODESUBSCRIBED = "IsViewerPrivateModeSubscriber";
    public final static String PROFILE_VISIBILITY = "ProfileVisibility";
    public final static String SEEK_BODY_TYPE_WEIGHT = "SeekBodyTypeWeight";
    public final static String SEEK_ETHNIC_WEIGHT = "SeekEthnicityWeight";
    public final static String SEEK_SMOKE_WEIGHT = "SeekSmokeWeight";
    public final static String SEEK_RELIGION_WEIGHT = "SeekReligionWeight";
    public final static String SEEK_LOCATION = "SeekLocation";
    public final static String SEEK_EYE_COLOR = "SeekEyeColor";
    public final static String SEEK_ETHNIC = "SeekEthnic";
    public final static String SEEK_JOB = "SeekJob";
    public final static String SEEK_POSTAL_CODE = "SeekPostalCode";
    public final static String SEEK_BODY_TYPE = "SeekBodyType";
    /**
     * Column PhotoOnly, written from mSeekPhotoOnly and read at index 85.
     */
    public final static String PHOTO_ONLY = "PhotoOnly";
    public final static String SEEK_MARITAL = "SeekMarital";
    public final static String SEEK_EDUCATION = "SeekEducation";
    public final static String SEEK_POLITICAL_VIEW = "SeekPoliticalView";
    public final static String SEEK_INCOME = "SeekIncome";
    public final static String SEEK_DRINK = "SeekDrink";
    public final static String SEEK_EXERCISE_HABITS = "SeekExerciseHabits";
    /**
     * The constant says HAS_KIDS but the column is SeekHaveKids, matching the raw SQL in query.
     */
    public final static String SEEK_HAS_KIDS = "SeekHaveKids";
    public final static String SEEK_WANT_KIDS = "SeekWantKids";
    public final static String SEEK_RELIGION = "SeekReligion";
    /**
     * Column UseCurrentLocation, written from mSeekUseCurrentLocation and read at index 96.
     */
    public final static String USE_CURRENT_LOCATION = "UseCurrentLocation";
    public final static String SEEK_ONLINE_NOW = "SeekOnlineNow";

    //Profile Specific Fields
    public final static int WINK_RECEIVED_DT_COLUMN = 2;
    /**
     * Each _COLUMN constant is a position in CONTENT_PROJECTION; for example, IS_PLATNIUM_COLUMN 3
     * is the fourth entry. These constants, the array and the literal indexes in getProfile must
     * change together.
     */
    public final static int IS_PLATNIUM_COLUMN = 3;
    public final static int HAS_SENT_WINK_COLUMN = 4;
    public final static int HAVE_KIDS_COLUMN = 5;
    public final static int HAIR_COLOR_COLUMN = 6;
    public final static int CREATE_DATE_COLUMN = 7;
    public final static int HEIGHT_FT_COLUMN = 8;
    public final static int HEIGHT_IN_COLUMN = 9;
    public final static int WINK_ALLOWED_COLUMN = 10;
    public final static int LOGINDATE_COLUMN = 14;
    public final static int EXERCISE_HABITS_COLUMN = 16;
    public final static int WINK_SENT_DT_COLUMN = 17;
    public final static int SMOKE_COLUMN = 18;
    public final static int EMAIL_COLUMN = 20;
    public final static int HAS_EMAILED_YOU_COLUMN = 21;
    public final static int HAS_RECEIVED_WINK_COLUMN = 23;
    public final static int HEADLINE_COLUMN = 24;
    public final static int GENDER_COLUMN = 25;
    public final static int WANT_KIDS_COLUMN = 26;
    public final static int LATITUDE_COLUMN = 28;
    public final static int BLOCKED_FROM_SEARCH_COLUMN = 29;
    public final static int FIRST_SUBMIT_DATE_COLUMN = 30;
    public final static int THEY_FAVORITED_YOU_COLUMN = 31;
    public final static int AGE_COLUMN = 32;
    public final static int POLITICAL_VIEW_COLUMN = 33;
    public final static int CITY_NAME_COLUMN = 34;
    public final static int APPROVED_COLUMN = 35;
    public final static int IMAGE_URL_COLUMN = 36;
    public final static int SIGNUP_DT_COLUMN = 37;
    public final static int EYE_COLOR_COLUMN = 39;
    public final static int INCOME_COLUMN = 40;
    public final static int DISCLOSE_LOCATION_STATUS_ID_COLUMN = 41;
    public final static int HANDLE_COLUMN = 42;
    public final static int COUNTRY_ABV_COLUMN = 43;
    public static final int LIKE_PETS_COLUMN = 44;
    public static final int INTERESTS_COLUMN = 45;
    public static final int DAYS_AGO_COLUMN = 46;
    public static final int DISCLOSE_LOCATION_COLUMN = 47;
    public static final int BODY_TYPE_COLUMN = 48;
    public static final int IS_FAVORITE_COLUMN = 49;
    public static final int BIRTH_DAY_COLUMN = 50;
    public static final int PHOTO_COUNT_COLUMN = 51;
    public static final int PHOTO_ID_COLUMN = 52;
	public static final int BLOCKED_FROM_CONTACT_COLUMN = 53;
    public static final int STATE_ABV_COLUMN = 54;
    public static final int LANGUAGES_COLUMN = 55;
    public static final int JOB_COLUMN = 56;
    public static final int ETHNIC_COLUMN = 57;
    public static final int STATUS_COLUMN = 58;
    public static final int ASTROLOGICAL_SIGN_COLUMN = 59;
    public static final int WHO_VIEWED_ME_DT_COLUMN = 60;
    public static final int EDUCATION_COLUMN = 61;
    public static final int POSTAL_CODE_COLUMN = 62;
    public static final int DISPLAY_HEIGHT_COLUMN = 63;
    public static final int LAST_SUBMIT_DATE_COLUMN = 64;
    /**
     * Indexes 65 and 66 are declared next to their column names as PROFILE_ON_COLUMN and
     * IS_CONNECTION_COLUMN.
     */
    public static final int MARITAL_COLUMN = 67;
    public static final int YOU_EMAILED_THEM_COLUMN = 68;

    public static final int L_HEIGHT_FT_COLUMN = 69;
    public static final int L_HEIGHT_IN_COLUMN = 70;
    public static final int U_HEIGHT_FT_COLUMN = 71;
    public static final int U_HEIGHT_IN_COLUMN = 72;
    public static final int LAGE_COLUMN = 73;
    public static final int UAGE_COLUMN = 74;
    public static final int SEEK_LOCATION_COLUMN = 75;
    public static final int SEEK_DISTANCE_COLUMN = 76;
    public static final int SEEK_HAIR_COLOR_COLUMN = 77;
    public static final int SEEK_EYE_COLOR_COLUMN = 78;
    public static final int SEEK_ETHNIC_COLUMN = 79;
    public static final int SEEK_JOB_COLUMN = 80;
    public static final int SEEK_POSTAL_CODE_COLUMN = 81;
    public static final int SEEKING_COLUMN = 82;
    public static final int SEEK_BODY_TYPE_COLUMN = 83;
    public static final int MILES_COLUMN = 84;
    public static final int PHOTO_ONLY_COLUMN = 85;
    public static final int SEEK_MARITAL_COLUMN = 86;
    public static final int SEEK_EDUCATION_COLUMN = 87;
    public static final int SEEK_POLITICAL_VIEW_COLUMN = 88;
    public static final int SEEK_INCOME_COLUMN = 89;
    public static final int SEEK_SMOKE_COLUMN = 90;
    public static final int SEEK_DRINK_COLUMN = 91;
    public static final int SEEK_EXERCISE_HABITS_COLUMN = 92;
    public static final int SEEK_HAS_KIDS_COLUMN = 93;
    public static final int SEEK_WANT_KIDS_COLUMN = 94;
    public static final int SEEK_RELIGION_COLUMN = 95;
    public static final int USE_CURRENT_LOCATION_COLUMN = 96;
    public static final int SEEK_ONLINE_NOW_COLUMN = 97;
    public static final int SEEK_ORDER_BY_COLUMN = 98;
    public static final int SEEK_LANGUAGES_COLUMN = 99;
    public static final int PETS_ESSAY_COLUMN = 100;
    public static final int JOB_ESSAY_COLUMN =101;
    public static final int LAST_READ_COLUMN =102;
    public static final int RELIGION_ESSAY_COLUMN =103;
    public static final int FAVORITE_THINGS_COLUMN =104;
    public static final int FAVORITE_HOT_SPOTS_COLUMN =105;
    public static final int FOR_FUN_COLUMN =106;
    public static final int HAVE_PETS_COLUMN = 107;
    public static final int COLLEGE_ATTENDED_COLUMN = 108;
    public static final int SPORTS_AND_EXERCISE_COLUMN = 109;
    public static final int ETHNIC_ESSAY_COLUMN = 110;
    public static final int MY_EDUCATION_COLUMN = 111;
    /**
     * CreateTimestamp sits at 112 in the projection, and getProfile does not copy it into the
     * Profile.
     */
    public static final int CREATE_TIMESTAMP_COLUMN = 112;
    public static final int HAS_PROFILE_QUESTIONS_ANSWERED_COLUMN = 113;
    public static final int HEIGHT_CM_COLUMN = 114;
    public static final int SEEK_L_HEIGHT_CM_COLUMN = 115;
    public static final int SEEK_U_HEIGHT_CM_COLUMN = 116;
	public static final int COUNTRY_CODE_COLUMN=117;
	public static final int STATE_CODE_COLUMN=118;
	public static final int CITY_CODE_COLUMN=119;
	public static final int STATE_NAME_COLUMN=120;
    public static final int PENDING_PHOTO_COUNT_COLUMN = 121;
    /**
     * EncryptedUserId is at 122; getProfileCursorById and the encrypted-id query route select on
     * this column.
     */
    public static final int ENCRYPTED_USER_ID_COLUMN = 122;
    public static final int ISSUBSCRIBED_COLUMN = 123;
    public static final int PROFILEVISIBILITY_COLUMN = 124;

    /**
     * Column Seeking, read at index 82.
     */
    public static final String SEEKING = "Seeking";
    public static final String HAS_RECEIVED_WINK = "HasReceivedWink";

    public static final String HEIGHT_IN = "HeightIn";
    public static final String HEIGHT_FT = "HeightFt";
    public static final String SEEK_HAIR_COLOR = "SeekHairColor";
    public static final String COUNTRY_CODE = "CountryCode";
    public static final String STATE_CODE = "StateCode";
    public static final String CITY_CODE = "CityCode";
    public static final String STATE_NAME = "StateName";

    // These are fields used by the search results sort options
    public static final String SEEK_ORDER_BY_MUTUAL_MATCHES = "MutualMatch";
    public static final String SEEK_ORDER_BY_REVERSE_MATCHES = "ReverseMatch";
    public static final String SEEK_ORDER_BY_PHOTO_COUNT = "photocount";
    public static final String SEEK_ORDER_BY_DISTANCE = "distance";
    public static final String SEEK_ORDER_BY_DEFAULT = "";
    public static final String SEEK_ORDER_BY_HANDLE = "handle";
    public static final String SEEK_ORDER_BY_NEWEST = "profilecreatedt";
    public static final String SEEK_ORDER_BY_ACTIVITY_DATE = "logindt";
    public static final String SEEK_ORDER_BY_AGE = "age";

    public static final String EXERCISE_HABITS = "ExerciseHabits";
    public static final String FAVORITE_THINGS = "FavoriteThings";
    public static final String FAVORITE_HOT_SPOTS = "FavoriteHotSpots";
    public static final String FOR_FUN = "ForFun";
    public static final String HAVE_PETS = "HavePets";
    public static final String SPORTS_AND_EXERCISE = "SportsAndExercise";

  //Profile Specific Fields
    public final static String AVAILABLE_FOR_IM 	 ="AvailableForIM";
    /**
     * An int index placed next to its column name.
     */
    public final static int AVAILABLE_FOR_IM_COLUMN  = 1;
    public final static String WINK_RECEIVED_DT	     ="WinkReceivedDt";
    public final static String IS_PLATNIUM 		     = "IsPlatnium";
    public final static String HAS_SENT_WINK 	     ="HasSentWink";
    public final static String HAVE_KIDS 		     ="HaveKids";
    public final static String HAIR_COLOR	 	     = "HairColor";
    public final static String CREATE_DATE    	     ="CreateDate";
    public final static String DRINK 			     ="Drink";
    /**
     * DRINK_COLUMN 11 matches the position of DRINK in CONTENT_PROJECTION.
     */
    public final static int DRINK_COLUMN  = 11;

    public final static String WINK_ALLOWED    	     ="WinkAllowed";
    public final static String ESSAY_TEXT		     ="EssayText";
    public final static int ESSAY_TEXT_COLUMN = 12;
    public final static String RELIGION 		     ="Religion";
    public final static int RELIGION_COLUMN = 13;
    public final static String LOGINDATE	    	 ="LoginDate";
    public final static String NUM_KIDS	    	     ="NumKids";
    public final static int NUM_KIDS_COLUMN = 15;
    public final static String WINK_SENT_DT		     ="WinkSentDt";
    public final static String SMOKE		 	     ="Smoke";
    public final static String ONLINE_NOW 		     ="OnlineNow";
    public final static int ONLINE_NOW_COLUMN = 19;
    public final static String EMAIL			     ="Email";
    public final static String HAS_EMAILED_YOU 	     ="HasEmailedYou";
    public final static String THEY_EMAILED_YOU      ="TheyEmailedYou";
    public final static int THEY_EMAILED_YOU_COLUMN = 22;
    public final static String HEADLINE	 		     ="Headline";
    public final static String GENDER 			     ="Gender";
    public final static String WANT_KIDS 		     = "WantKids";
    public final static String LONGITUDE 		     ="Longitude";
    public final static int LONGITUDE_COLUMN = 27;
    public final static String LATITUDE 		     ="Latitude";
    public final static String BLOCKED_FROM_SEARCH	 ="BlockedFromSearch";
    public final static String FIRST_SUBMIT_DATE 	 ="FirstSubmitDate";
    public final static String THEY_FAVORITED_YOU 	 ="TheyFavoritedYou";
    public final static String AGE 			         ="Age";
    public final static String POLITICAL_VIEW 	     ="PoliticalView";
    public final static String CITY_NAME 		 	 ="CityName" ;
    public final static String APPROVED 		     ="Approved";
    public final static String IMAGE_URL 		     ="ImageUrl";
    public final static String SIGNUP_DT 			 ="SignupDt";
    public final static String PERCENT_MATCH 	     ="PercentMatch";
    /**
     * PERCENT_MATCH_COLUMN 38 matches the position of PERCENT_MATCH in the projection.
     */
    public final static int PERCENT_MATCH_COLUMN = 38;
    public final static String EYE_COLOR 		     ="EyeColor";
    public final static String INCOME 				 ="Income";
    public final static String DISCLOSE_LOCATION_STATUS_ID="DiscloseLocationStatusId";
    public final static String HANDLE 		         ="Handle";
    public final static String COUNTRY_ABV 			 ="CountryAbv";
    public final static String LIKE_PETS 			 ="LikePets";
    public final static String INTERESTS 			 ="Interests";
    public final static String DAYS_AGO 		 	 ="DaysAgo";
    public final static String DISCLOSE_LOCATION	 ="DiscloseLocation";
    public static final String BODY_TYPE 			 = "BodyType";
    public static final String IS_FAVORITE 			 = "IsFavorite";
    public static final String BIRTH_DAY 			 = "BirthDay";
    public static final String PHOTO_COUNT 			 = "PhotoCount";
    public static final String PHOTO_ID 			 = "PhotoID";
    public static final String BLOCKED_FROM_CONTACT = "BlockedFromContact";
    public static final String STATE_ABV 			 = "StateAbv";
    public static final String LANGUAGES 			 = "Languages";
    public static final String JOB 					 = "Job";
    public static final String ETHNIC 				 = "Ethnic";
    public static final String STATUS 				 = "Status";
    public static final String ASTROLOGICAL_SIGN 	 = "AstrologicalSign";
    public static final String WHO_VIEWED_ME_DT      = "WhoViewedMeDt";
    public static final String EDUCATION             = "Education";
    public static final String POSTAL_CODE           = "PostalCode";
    public static final String DISPLAY_HEIGHT        = "DisplayHeight";
    public static final String LAST_SUBMIT_DATE      = "LastSubmitDate";

    public static final String PROFILE_ON            = "ProfileOn";
    public static final int PROFILE_ON_COLUMN = 65;

    public static final String IS_CONNECTION         = "IsConnection";

    public static final int IS_CONNECTION_COLUMN = 66;
    public static final String MARITAL               = "Marital";
    public static final String YOU_EMAILED_THEM      = "YouEmailedThem";
    public static final String LAGE = "LAge";
    public static final String UAGE = "UAge";

    /**
     * Part of the projection at 112; getContentValues never writes it.
     */
    public final static String CREATE_TIMESTAMP = "CreateTimestamp";

    public static final String HAS_PROFILE_QUESTIONS_ANSWERED = "HasProfileQuestionsAnswered";

    //Essay Fields
    public static final String PETS_ESSAY = "PetsEssay";
    public static final String JOB_ESSAY = "JobEssay";
    public static final String ETHNIC_ESSAY = "EthnicEssay";
    public static final String RELIGION_ESSAY = "ReligionEssay";
    public static final String SEEK_LANGUAGES = "SeekLanguages";
    public static final String HEIGHT_CM = "HeightCm";

    public static final String COLLEGE_ATTENDED = "CollegeAttended";
    public static final String MY_EDUCATION = "MyEducation";

    public final static String LAST_READ = "LastRead";

    public final static String PENDING_PHOTO_COUNT = "PendingPhotoCount";
    /**
     * getContentValues writes this column from mEncryptedUserId.
     */
    public final static String ENCRYPTED_USER_ID = "EncryptedUserId";

    /**
     * Column order for every resolver query in this class and the contract behind getProfile's
     * numeric indexes. Inserting, removing or reordering an entry shifts every later index, so the
     * _COLUMN constants, getProfile and the raw SQL in query must be updated with it.
     */
    public static final String[] CONTENT_PROJECTION = new String [] {
		"_id"                            //0
		,AVAILABLE_FOR_IM                //1
		,WINK_RECEIVED_DT                //2
		,IS_PLATNIUM                     //3
		,HAS_SENT_WINK                   //4
		,HAVE_KIDS                       //5
		,HAIR_COLOR                      //6
		,CREATE_DATE                     //7
		,HEIGHT_FT                       //8
		,HEIGHT_IN                       //9
		,WINK_ALLOWED                    //10
		,DRINK                           //11
		,ESSAY_TEXT                      //12
		,RELIGION                        //13
		,LOGINDATE                       //14
		,NUM_KIDS                        //15
		,EXERCISE_HABITS                 //16
		,WINK_SENT_DT                    //17
		,SMOKE                           //18
		,ONLINE_NOW                      //19
		,EMAIL                           //20
		,HAS_EMAILED_YOU                 //21
		,THEY_EMAILED_YOU                //22
		,HAS_RECEIVED_WINK               //23
		,HEADLINE                        //24
		,GENDER                          //25
		,WANT_KIDS                       //26
		,LONGITUDE                       //27
		,LATITUDE                        //28
		,BLOCKED_FROM_SEARCH             //29
		,FIRST_SUBMIT_DATE               //30
		,THEY_FAVORITED_YOU              //31
		,AGE                             //32
		,POLITICAL_VIEW                  //33
		,CITY_NAME                       //34
		,APPROVED                        //35
		,IMAGE_URL                       //36
		,SIGNUP_DT                       //37
		,PERCENT_MATCH                   //38
		,EYE_COLOR                       //39
		,INCOME                          //40
		,DISCLOSE_LOCATION_STATUS_ID     //41
		,HANDLE                          //42
		,COUNTRY_ABV                     //43
		,LIKE_PETS                       //44
		,INTERESTS                       //45
		,DAYS_AGO                        //46
		,DISCLOSE_LOCATION               //47
		,BODY_TYPE                       //48
		,IS_FAVORITE                     //49
		,BIRTH_DAY                       //50
		,PHOTO_COUNT                     //51
		,PHOTO_ID                        //52
		,BLOCKED_FROM_CONTACT            //53
		,STATE_ABV                       //54
		,LANGUAGES                       //55
		,JOB                             //56
		,ETHNIC                          //57
		,STATUS                          //58
		,ASTROLOGICAL_SIGN               //59
		,WHO_VIEWED_ME_DT                //60
		,EDUCATION                       //61
		,POSTAL_CODE                     //62
		,DISPLAY_HEIGHT                  //63
		,LAST_SUBMIT_DATE                //64
		,PROFILE_ON                      //65
		,IS_CONNECTION                   //66
		,MARITAL                         //67
		,YOU_EMAILED_THEM                //68
		,L_HEIGHT_FT                     //69
		,L_HEIGHT_IN                     //70
		,U_HEIGHT_FT                     //71
		,U_HEIGHT_IN                     //72
		,LAGE                            //73
		,UAGE                            //74
		,SEEK_LOCATION                   //75
		,SEEK_DISTANCE                   //76
		,SEEK_HAIR_COLOR                 //77
		,SEEK_EYE_COLOR                  //78
		,SEEK_ETHNIC                     //79
		,SEEK_JOB                        //80
		,SEEK_POSTAL_CODE                //81
		,SEEKING                         //82
		,SEEK_BODY_TYPE                  //83
        ,MILES                           //84
        ,PHOTO_ONLY                      //85
        ,SEEK_MARITAL                    //86
        ,SEEK_EDUCATION                  //87
        ,SEEK_POLITICAL_VIEW             //88
        ,SEEK_INCOME                     //89
        ,SEEK_SMOKE                      //90
        ,SEEK_DRINK                      //91
        ,SEEK_EXERCISE_HABITS            //92
        ,SEEK_HAS_KIDS                   //93
        ,SEEK_WANT_KIDS                  //94
        ,SEEK_RELIGION                   //95
        ,USE_CURRENT_LOCATION            //96
        ,SEEK_ONLINE_NOW                 //97
        ,SEEK_ORDER_BY                   //98
        ,SEEK_LANGUAGES                  //99
        ,PETS_ESSAY                      //100
        ,JOB_ESSAY                       //101
        ,LAST_READ                       //102
        ,RELIGION_ESSAY                  //103
        ,FAVORITE_THINGS                 //104
        ,FAVORITE_HOT_SPOTS              //105
        ,FOR_FUN                         //106
        ,HAVE_PETS                       //107
        ,COLLEGE_ATTENDED                //108
        ,SPORTS_AND_EXERCISE             //109
        ,ETHNIC_ESSAY                    //110
        ,MY_EDUCATION                    //111
        ,CREATE_TIMESTAMP                //112
        ,HAS_PROFILE_QUESTIONS_ANSWERED  //113
        ,HEIGHT_CM                       //114
        ,L_HEIGHT_CM                     //115
        ,U_HEIGHT_CM                     //116
		,COUNTRY_CODE					 //117
		,STATE_CODE						 //118
		,CITY_CODE						 //119
		,STATE_NAME 					//120
		,PENDING_PHOTO_COUNT            //121
		,ENCRYPTED_USER_ID				 //122
        ,ISPRIVATEMODESUBSCRIBED           //123
        ,PROFILE_VISIBILITY           //124
    };
}
