/*
 * Copies prebuilt SQLite databases from the app assets into a fixed databases folder and runs read
 * queries against them. getDatabase builds a new Database and calls initProfileDatabase, whose
 * helper checks the file on disk against ASSETS_DATABASE_VERSION, deletes an outdated copy and
 * copies the asset over when needed. Each query method opens PROFILE_DB through openDatabase,
 * builds its SQL into mSql by string concatenation, runs it, moves to the first row, closes the
 * connection and returns the cursor, or null on any exception. getWizardDbName picks one of four
 * asset names from the stored user's genders, and resetState tears the shared instance down.
 */
package com.zentafen.android.matchcore;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database - use this class to do all your profile database querying.
 * 
 */
public class Database {
    
    /**
     * Also used by the nested helper's warnings, which can reach this static field.
     */
    private static final String TAG = Database.class.getSimpleName();

    /**
     * Folder the databases are copied into from the assets
     */
    private static String DB_PATH = "/data/data/com.zentafen.android.reachmobile/databases/";
    
    /**
     * DataBase Wil be in Assets and will need to be copied over
     */
    public static String PROFILE_DB = "profile.db";
    /**
     * Four wizard asset names chosen by getWizardDbName; each is copied under DB_PATH with the
     * same file name.
     */
    public static String PROFILE_MF_DB = "profilemf.db";
    public static String PROFILE_MM_DB = "profilemm.db";
    public static String PROFILE_FF_DB = "profileff.db";
    public static String PROFILE_FM_DB = "profilefm.db";
    
    /**
     * Stamped onto a freshly copied file with setVersion; checkProfileDataBase deletes any file on
     * disk whose user version differs, so raising this forces a recopy on the next getDatabase.
     */
    public static final int ASSETS_DATABASE_VERSION = 3; 

    /**
     * Replaced on every getDatabase call rather than reused; resetState clears it.
     */
    private static Database sDatabase;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Connection shared by all query methods; openDatabase reopens it only when it is null or
     * closed.
     */
    private SQLiteDatabase mSqlDatabase;
    /**
     * Holds the SQL text of the last query; each query method overwrites it.
     */
    private String mSql = "";
    /**
     * Last cursor produced by a query; resetDatabaseState closes it if it is still open.
     */
    private Cursor mCursor;
    private Context mContext;

    /**
     * @return a new database, also kept as the shared instance
     */
    public static synchronized Database getDatabase(Context context,
            String dbPath) throws Exception {
        // Each call builds a fresh instance and overwrites the shared one; the previous instance
        // is not closed here.
        sDatabase = new Database();
        sDatabase.initProfileDatabase(context, dbPath);
        return sDatabase;
    }

    /**
     * Inits the databasehelper with context
     * Create a copy of the Profile database so we do not modify the asset version of it
     */
    public void initProfileDatabase(Context context, String dbName)
            throws Exception {
        // createDataBase copies the asset when the file is missing or outdated; an IOException
        // from a missing asset propagates to the caller.
        mDatabaseHelper = new DatabaseHelper(context, dbName);
        mDatabaseHelper.createDataBase(dbName);
    }

    /**
     * Gets the selections for the given view on the db
     */
    public Cursor getView(String view, int presentationId) {
    	Log.d("Match", "getView view: " + view + " presentation: " + presentationId);

        openDatabase(PROFILE_DB);

        // The view name and id are pasted into the SQL text: view "X" with presentation 3 gives
        // "SELECT * FROM X WHERE cfgPresentationID = 3;".
        mSql = "SELECT * FROM " + view + " WHERE cfgPresentationID = "
                + presentationId + ";";

        try {
            mCursor =  SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);

            // On an empty result moveToFirst returns false, but the cursor is still returned, so
            // callers must check its row count.
            mCursor.moveToFirst();

            closeDatabase();
            return mCursor;
        } catch (Exception e) {
            // Any failure in the query yields null, so callers must handle a null cursor.
            closeDatabase();
            return null;
        }
    }

    /**
     * Gets the selections for the given 2 views and it's specific presentation
     * to the db
     */
    public Cursor getView(String view1, int presentation1, String view2,
            int presentation2) {
        Log.d("Match", "getView: " + view1 + " firstPres: " + presentation1
                + " secondView: " + view2 + " secondPres: " + presentation2);

        openDatabase(PROFILE_DB);

        // UNION ALL keeps duplicate rows; SQLite rejects the union when the two views differ in
        // column count, and the exception then makes this method return null.
        mSql = "SELECT * FROM " + view1 + " WHERE cfgPresentationID = "
                + presentation1 + " UNION ALL " + "SELECT * FROM " + view2
                + " WHERE cfgPresentationID = " + presentation2 + ";";

        try {
            mCursor = SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);

            mCursor.moveToFirst();

            closeDatabase();
            return mCursor;
        } catch (Exception e) {
            closeDatabase();
            return null;
        }
    }

    /**
     * Gets the selections for the given view corresponding to the question id
     * in the database
     */
    public Cursor getPossibleAnswers(int questionId) {
    	Log.d("Match", "getPossibleAnswers: " + questionId);

        openDatabase(PROFILE_DB);

        // Segment and presentation are fixed at 2 and 0, and rows come back in Sequence column
        // order.
        mSql = "Select * FROM cfgQuestionAnswersView WHERE cfgQuestionID = "
                + questionId
                + " AND cfgSegmentID = 2 AND cfgPresentationID = 0 ORDER BY Sequence;";

        try {
            mCursor = SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);

            mCursor.moveToFirst();

            closeDatabase();
            return mCursor;
        } catch (Exception e) {
            closeDatabase();
            return null;
        }
    }

    /**
     * Gets the sorted selections for the given view corresponding to the question id
     * in the database
     */
    public Cursor getPossibleAnswersSorted(int questionId) {
    	Log.d("Match", "getPossibleAnswers: " + questionId);

        openDatabase(PROFILE_DB);

        // Same filter as getPossibleAnswers(int), but rows are ordered by the Text column instead
        // of Sequence.
        mSql = "Select * FROM cfgQuestionAnswersView WHERE cfgQuestionID = "
                + questionId
                + " AND cfgSegmentID = 2 AND cfgPresentationID = 0 ORDER BY Text;";

        try {
            mCursor = SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);

            mCursor.moveToFirst();

            closeDatabase();
            return mCursor;
        } catch (Exception e) {
            closeDatabase();
            return null;
        }
    }

    /**
     * Gets the selections for the given view corresponding to the question id
     * in the database, for segment 2 as well as the given segment
     */
    public Cursor getPossibleAnswers(int questionId, int segmentId) {
    	Log.d("Match", "getPossibleAnswers: " + questionId + " segmentId: "
                + segmentId);

        openDatabase(PROFILE_DB);

        // IN (2, segmentId) merges the fixed segment with the given one; with segmentId 2 the list
        // just repeats it. The WHERE clause fixes cfgQuestionID, so the ORDER BY leaves row order
        // to SQLite.
        mSql = "SELECT * FROM cfgQuestionAnswersView WHERE cfgQuestionID = "
                + questionId + " AND cfgSegmentID IN (2," + segmentId
                + ") AND cfgPresentationID = 0 ORDER BY cfgQuestionID;";

        try {
            mCursor =  SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);
            
            mCursor.moveToFirst();

            closeDatabase();
            return mCursor;
        } catch (Exception e) {
            closeDatabase();
            return null;
        }
    }

    /**
     * Gets the api param value
     */
    public Cursor getApiParameterValue(int questionid) {
    	Log.d("Match", "getApiParameterValue: " + questionid);

        openDatabase(PROFILE_DB);

        // Returns every parameter row for the question, positioned at the first.
        mSql = "Select * FROM cfgQuestionApiParameter WHERE cfgQuestionID = "
                + questionid + ";";

        try {
            mCursor =  SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);

            mCursor.moveToFirst();

            closeDatabase();
            return mCursor;
        } catch (Exception e) {
            closeDatabase();
            return null;
        }
    }

    /**
     * Returns column index 2 of the first matching row, or "" when the lookup fails; only
     * SUBSCRIBER_ONLY_FEATURES_COPY falls back to built-in text. Example: id 1 with a failed query
     * gives the fallback sentence, id 2 gives "".
     */
    public String getContentCopy(int contentCopyId) {
    	Log.d("Match", "getContentCopy: " + contentCopyId);
        String copy = "";
        Cursor cursor = null;
        openDatabase(PROFILE_DB);

        mSql = "Select * FROM cfgContentCopy WHERE ContentCopyID = " + contentCopyId + ";";
        
        try {
        	// The local copy lets the catch block close the cursor when rawQuery succeeded but
        	// reading failed; if rawQuery itself threw, it stays null.
        	mCursor = cursor = SQLiteInstrumentation.rawQuery(mSqlDatabase, mSql, null);
            mCursor.moveToFirst();
            // On an empty result the cursor sits before the first row, so getString throws and
            // control lands in the catch block.
            copy = mCursor.getString(2);
            mCursor.close();
            closeDatabase();
            
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
            //Load the Subscriber Only Features copy here
            if (contentCopyId == SUBSCRIBER_ONLY_FEATURES_COPY) {
            	// Used only when the lookup for id 1 throws.
            	copy = "Subscriber-only features: Email other datingsite.example members, See who's viewed you, See who's Favorited you, See your connections, No mobile advertising.";
            }
        }
        return copy;
    }

    /**
     * Reuses an open connection even if it was opened for a different file name; otherwise opens
     * dbPath under DB_PATH, and a missing file throws SQLException.
     */
    public void openDatabase(String dbPath){
        if(mSqlDatabase == null || !mSqlDatabase.isOpen()){
            mSqlDatabase = mDatabaseHelper.openDataBase(dbPath);
        }
    }

    /**
     * Does nothing when there is no connection or it is already closed, so it can be called
     * repeatedly.
     */
    public void closeDatabase(){
        if(mSqlDatabase != null && mSqlDatabase.isOpen()){
            mSqlDatabase.close();
        }
    }

    /**
     * Files are opened directly with SQLiteDatabase.openDatabase, so the version 1 passed to the
     * superclass is not the one checked; ASSETS_DATABASE_VERSION governs recopying.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;

        public DatabaseHelper(Context context, String databaseName){
            super(context, databaseName, null, 1);
            this.mContext = context;
        }

        /**
         * Creates a new Profile database
         */
        public void createDataBase(String dbPath) throws Exception {
            // False when the file is missing, cannot be opened or was outdated, in which case it
            // has already been deleted.
            boolean dbExist = checkProfileDataBase(dbPath);

            SQLiteDatabase db;
            if (!dbExist) {
                // The empty file and its folders are created first, then copyDataBase overwrites
                // the file by byte stream. If the copy throws, setVersion is skipped and finally
                // still closes the handle before the exception propagates.
                db = createProfileDataBaseFile(dbPath);
                try {
                    copyDataBase(dbPath);

                    db.setVersion(ASSETS_DATABASE_VERSION);
                } finally {
                    db.close();
                }
            }
        }

        /**
         * Deletes the database file if it still exists
         */
        private void deleteDataBaseFile(String dbPath) {
            // A failed delete is only logged as a warning.
            File dataBaseFile = new File(DB_PATH + dbPath);
            if (!dataBaseFile.delete()) {
                MatchLog.Warn(TAG, "Could not delete database file at path: " + DB_PATH + dbPath);
            }
        }

        /**
         * Check if the database already exists and if it's the right version
         */
        private boolean checkProfileDataBase(String dbPath) {
            SQLiteDatabase checkDB = null;

            try {
                // A missing file makes openDataBase throw SQLiteException, which the catch below
                // logs, leaving checkDB null and the result false.
                checkDB = openDataBase(dbPath);
                // Example: a file stamped 2 while the constant is 3 is closed, deleted and nulled,
                // so the method returns false and the asset is copied again.
                if (checkDB.getVersion() != ASSETS_DATABASE_VERSION) {

                    // Close before deleting the outdated file
                    checkDB.close();
                    deleteDataBaseFile(dbPath);

                    checkDB = null;
                }

            } catch (SQLiteException e) {
                // database doesn't exist yet.
                Log.e("Match",
                        "Error checking database: ",
                        e);
            }

            if (checkDB != null) {
                checkDB.close();
            }

            // True only when the file opened and its version matched.
            return checkDB != null ? true : false;
        }

        /**
         * Copies your database from your local assets-folder to the just
         * created empty database in the system folder, from where it can be
         * accessed and handled. This is done by transferring bytestream.
         * */
        private void copyDataBase(String dataBaseName) throws IOException {
            InputStream myInput = null;
            OutputStream myOutput = null;
            try {
                // Reads the asset with the same name as the target file; a missing asset throws
                // IOException.
                myInput = mContext.getAssets().open(dataBaseName);
                myOutput = new FileOutputStream(DB_PATH + dataBaseName);

                // Each read returns at most 100000 bytes and -1 at end of stream; only the count
                // actually read is written, so a 250000-byte asset takes at least three reads.
                byte[] buffer = new byte[100000];
                for (;;) {
                    synchronized (buffer) {
                        int bytesRead = myInput.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }
                        myOutput.write(buffer, 0, bytesRead);
                    }
                }
            } finally {
                // Both streams are closed in finally even when a read or write throws.
                if (myInput != null) {
                    myInput.close();
                }
                if (myOutput != null) {
                    myOutput.close();
                }
            }
        }

        /**
         * Without CREATE_IF_NECESSARY a missing file throws instead of creating one;
         * NO_LOCALIZED_COLLATORS opens without the localized collator setup.
         */
        public SQLiteDatabase openDataBase(String dbPath) throws SQLException {
            return SQLiteDatabase.openDatabase(DB_PATH + dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE
                            | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        /**
         * mkdirs returns false both when the folders already exist and when it fails, so the
         * result is only logged.
         */
        public SQLiteDatabase createProfileDataBaseFile(String dbPath)
                throws SQLException {
            File path = new File(DB_PATH);
            boolean result = path.mkdirs();
            if (!result) {
                MatchLog.Warn(TAG, "Folders exist or could not create folders: " + DB_PATH);
            }

            // CREATE_IF_NECESSARY creates an empty database file that copyDataBase then
            // overwrites.
            return SQLiteDatabase.openDatabase(DB_PATH + dbPath,
                    null, SQLiteDatabase.OPEN_READWRITE
                            | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                            | SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        /**
         * Left empty because schema and contents come from the copied asset, not from helper
         * callbacks.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Defaults to PROFILE_MF_DB when no user is stored. Any gender other than "male" takes the
     * female branch: "Female" seeking "female" gives PROFILE_FF_DB, while "male" seeking "Male"
     * gives PROFILE_MM_DB.
     */
    public static String getWizardDbName(Context context) {
        String wizardDbName = PROFILE_MF_DB;
        
        User user  = UserProvider.getUser(context);
        if (user != null) {
        	if (user.mGender.toLowerCase().equalsIgnoreCase("male")) {
        		if (user.mSeekingGender.toLowerCase().equalsIgnoreCase("female")) {
        			wizardDbName = PROFILE_MF_DB;
        		} else {
        			wizardDbName = PROFILE_MM_DB;
        		}
        	} else {
        		if (user.mSeekingGender.toLowerCase().equalsIgnoreCase("female")) {
        			wizardDbName = PROFILE_FF_DB;
        		} else {
        			wizardDbName = PROFILE_FM_DB;
        		}
        	}
        }
        
        return wizardDbName;
    }

    /**
     * Content copy ids for getContentCopy; only id 1 has fallback text.
     */
    public final static int SUBSCRIBER_ONLY_FEATURES_COPY = 1;
    public final static int FREE_TRIAL_COPY = 2;
    public final static int FREE_TRIAL_FOR_WHOS_VIEWED_ME_COPY = 3;
    public final static int WHOS_FAVORITED_ME_LANDING_COPY = 4;
    public final static int CONNECTIONS_LANDING_COPY = 5;
    public final static int VIEW_EMAIL_LANDING_COPY = 6;
    public final static int EMAIL_LANDING_COPY = 7;
    public final static int SUBSCRIBE_FOR_WHOS_VIEWED_ME_COPY = 8;
    public final static int REGISTRATION_CONFIRMATION_MESSAGE = 9;
    public final static int FORCE_UPGRADE_MESSAGE = 10;
    
    public final static int MALE_SEEKING = 6;
    public final static int SEEKING_MALE = 9;
    public final static int FEMALE_SEEKING = 8;
    public final static int SEEKING_FEMALE = 7;
	/**
	 * Closes the shared instance's connection, helper and cursor, then clears the reference.
	 */
	protected static void resetState() {
		if( sDatabase != null ) {
			sDatabase.resetDatabaseState();
			sDatabase = null;
		}
	}

	/**
	 * Nulling the connection makes the next openDatabase open a fresh one; the helper and last
	 * cursor are closed after the connection.
	 */
	protected void resetDatabaseState() {
		closeDatabase();
		mSqlDatabase = null;
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}
  
}
