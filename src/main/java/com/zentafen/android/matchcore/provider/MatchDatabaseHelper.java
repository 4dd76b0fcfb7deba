/*
 * Defines the schema of every SQLite database opened through this class and hands out writable
 * connections to those databases. Each table has a create method, which also builds the table's
 * index where there is one, and a reset method that drops the table and then calls that create
 * method. MatchSQLiteOpenHelper calls every create method in onCreate and every reset method in
 * onUpgrade. Any change of stored version therefore discards all rows and rebuilds the schema.
 * getWritableDatabase keeps two static helpers: one for names containing "MatchData" and one for
 * any other name. It returns null when opening fails.
 */
package com.zentafen.android.matchcore.provider;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Creates MatchDataProvider.db
 */
public class MatchDatabaseHelper {
  /**
   * Log tag, the simple class name. onUpgrade and onOpen pass it to MatchLog.Debug.
   */
  public static final String TAG = MatchDatabaseHelper.class.getSimpleName();
  /**
   * Schema version given to SQLiteOpenHelper for every "MatchData" name and for wizard names
   * outside the four gender-pair patterns. Raising it makes the next open of an existing file call
   * onUpgrade, which rebuilds every table and loses all stored rows. A new file runs onCreate
   * instead.
   */
  private static final int DATABASE_VERSION = 95;
  /**
   * File name used by the one-argument getWritableDatabase. Because it contains "MatchData", that
   * overload always resolves to the main cached helper.
   */
  public static final String DATABASE_NAME = "MatchDataProvider.db";

  /**
   * Creates the User table, a wide row of account settings and counters keyed by _id. The
   * statement has no "if not exists", so it throws when User is already present. That is why
   * resetUserTable drops the table before calling this.
   */
  static void createUserTable(SQLiteDatabase db) {
    // "_id integer primary key" makes _id an alias of SQLite's rowid, so an insert without _id is
    // assigned the next free value. Renaming or retyping a column only affects new files, or files
    // rebuilt by a version bump.
    String sql = " (_id integer primary key, UserId integer, FreeTrialLink text, OneClickAddOnLink text, LandingUrl text, UpdateAppLink text, ShowInAppAdvertising integer, NewDaily5Interests integer, Latitude integer, Longitude integer, AuthToken text, AppVersion text, Birthday text, LAge integer, UAge integer, DiscloseLocation integer, NewMatchTalks integer, CallUsNumber text, ProfileOnce integer, SeekingGender text, NewWinks integer, ReceivedWink integer, SmsAlerts integer, EmailAlerts integer, IsUserInMobileSubWindow integer, ProfileCompleteNagInterval integer, InboxCount integer, SentCount integer, TrashCount integer, EnableMap integer, SubscriptionConfirmationPage text, Mobile text, IsSubscribed integer, Handle text, Blocked integer, HasProfile integer, MailMe integer, BasicSub integer, FavCount integer, IsPromoEligible integer, Age integer, Gender text, BrandId integer, SentWink integer, PromoId text, Postal text, Country text, SiteCode integer, NewDaily5Picks integer, NewMailCount integer, NewFilterMailCount integer, hasFilteredInbox integer, WhoViewedMe integer, Email text, CustomerCareFAQLink text, PromptforReviewNagInterval integer,  ERN integer );";
    String query = "create table User" + sql;
    // db is declared as SQLiteDatabase, so for any non-null db this check is false and the else
    // branch sends the statement to SQLiteInstrumentation.execSQL. Every statement in this class
    // uses this same two-way dispatch.
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Creates the Activity table of per-user counts and flags. LastEmailSentOn is declared "long".
   * SQLite accepts any type name, and since "long" contains none of INT, CHAR, CLOB, TEXT, BLOB,
   * REAL, FLOA or DOUB, the column gets NUMERIC affinity, which still stores whole numbers as
   * integers.
   */
  static void createActivityTable(SQLiteDatabase db) {
    String sql = " (_id integer primary key, UserId integer, Favorites integer, RemovedProfiles integer, BlockedProfiles integer, NewDaily5Picks integer, NewDaily5Interests integer, NewPhotoLikes integer, WhoFavoredMe integer, WhoViewedMe integer, NewMatchTalks integer, IsValid integer, Connections integer, ProfileAprovalStatus integer, PrimaryPhotoStatus integer, UnreadEmails integer, UnreadFilteredEmails integer, UnreadEmailsExcludingFilteredMessages integer, EmailReceived integer, EmailReceivedExcludingFilteredMessages integer, EmailSent integer, UnreadVIP integer, LastEmailSentOn long, NewWinks integer, WinksSent integer, WinksReceived integer, EmailReceivedReplyForFree integer, UnreadEmailsReplyForFree integer,ReplyForFreeConversations integer, UnreadReplyForFreeConversations integer );";
    System.out.println("Activty Table" + sql);
    String query = "create table Activity" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops User if present and recreates it empty. The version arguments do not change the steps,
   * so every upgrade path ends with the same fresh table. A SQLException from the drop is
   * swallowed so the create still runs. A failure in the create is not caught here and propagates
   * to onUpgrade.
   */
  static void resetUserTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      // "if exists" turns a missing table into a no-op rather than an error, so this also works on
      // a file where User was never created.
      String query = "drop table if exists User";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    // Runs whether or not the drop succeeded. If the drop failed and User remained, this create
    // throws because its statement has no "if not exists".
    createUserTable(db);
  }

  /**
   * Same drop-then-create pattern as resetUserTable, applied to Activity. The rows are lost and
   * the table comes back empty.
   */
  static void resetActivityTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists Activity";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createActivityTable(db);
  }

  /**
   * Credentials stores the login handle and password in text columns, encrypted by
   * CredentialsProvider, along with client identifiers.
   */
  static void createCredentialsTable(SQLiteDatabase db) {
    // Every column except _id is text, so stored handle, password and client identifiers come back
    // as strings exactly as they were written.
    String sql = " (_id integer primary key, handle text, password text, mobileid text, trackingid text, bannerid text, devicemodelnumber text, clientos text, clientappversion text, carrier text, cpv text );";
    String query = "create table Credentials" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db,query);
  }

  /**
   * Unlike the User reset, the drop here has no "if exists". On a file without Credentials the
   * drop throws a SQLException, which the empty catch absorbs, and createCredentialsTable then
   * builds the table as usual.
   */
  static void resetCredentialsTable(SQLiteDatabase db, Context mContext, int oldVersion, int newVersion) {
    try {
      String query = "drop table Credentials";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

    } catch (SQLException e) {
    }
    createCredentialsTable(db);
  }

  /**
   * Creates AbTest, one row per named test. IsInTest is declared text, so its values are stored
   * and read as strings rather than integer flags.
   */
  static void createAbTestTable(SQLiteDatabase db) {
    String sql = " (_id integer primary key, IsInTest text, Name text);";
    String query = "create table AbTest" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

  }

  /**
   * Drop without "if exists", as in resetCredentialsTable: a missing AbTest table makes the drop
   * throw into the empty catch, and the create still follows.
   */
  static void resetAbTestTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table AbTest";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createAbTestTable(db);
  }

  /**
   * Returns only the parenthesised column list with its closing semicolon;
   * createProfileTableAndIndexes prefixes "create table Profile". IsViewerPrivateModeSubscriber
   * and ProfileVisibility default to 0, so a row inserted without them reads 0 rather than NULL.
   */
  private static String getCreateProfileSql() {
    String sql =
      " (_id integer primary key, AvailableForIM integer, WinkReceivedDt integer, IsPlatnium integer, HasSentWink integer, HaveKids integer, HairColor integer," +
        " CreateDate integer, HeightFt integer, HeightIn integer, WinkAllowed integer, Drink integer, EssayText text, Religion integer, LoginDate integer," +
        " NumKids integer, ExerciseHabits text, WinkSentDt integer, Smoke integer, OnlineNow integer, Email text, HasEmailedYou integer, TheyEmailedYou integer," +
        " HasReceivedWink integer, Headline text, Gender text, WantKids integer, Longitude integer, Latitude integer, BlockedFromSearch integer," +
        " FirstSubmitDate integer, TheyFavoritedYou integer, Age integer, PoliticalView integer, CityName text, Approved integer, ImageUrl text," +
        " SignupDt integer, PercentMatch integer, EyeColor integer, Income integer, DiscloseLocationStatusId integer, Handle text," +
        " CountryAbv text, LikePets text, Interests text, DaysAgo text, DiscloseLocation integer, BodyType integer, IsFavorite integer, BirthDay integer," +
        " PhotoCount integer, PhotoID integer, BlockedFromContact integer, StateAbv text, Languages text, Job integer, Ethnic text, Status text," +
        " AstrologicalSign integer, WhoViewedMeDt integer, Education integer, PostalCode text, DisplayHeight text, LastSubmitDate integer, ProfileOn integer," +
        " IsConnection integer, Marital integer, YouEmailedThem integer, LHeightFt integer, LHeightIn integer, UHeightFt integer, UHeightIn integer," +
        " LAge integer, UAge integer, SeekLocation text, SeekDistance integer, SeekHairColor text, SeekEyeColor text, SeekEthnic text, SeekJob text," +
        " SeekPostalCode text, Seeking text, SeekBodyType text, Miles text, PhotoOnly text, SeekMarital text, SeekEducation text, SeekPoliticalView text," +
        " SeekIncome text, SeekSmoke text, SeekDrink text, SeekExerciseHabits text, SeekHaveKids text, SeekWantKids text, SeekReligion text," +
        " UseCurrentLocation text, SeekOnlineNow text, OrderBy text, SeekLanguages text, PetsEssay text, JobEssay text, LastRead text, ReligionEssay text," +
        " FavoriteThings text, FavoriteHotSpots text, ForFun text, HavePets text, CollegeAttended text, SportsAndExercise text, EthnicEssay text," +
        " MyEducation text, CreateTimestamp integer, HasProfileQuestionsAnswered integer, HeightCm integer, LHeightCm integer, UHeightCm integer," +
        " CountryCode integer, StateCode integer, CityCode integer, StateName integer,PendingPhotoCount integer, EncryptedUserId text, IsViewerPrivateModeSubscriber integer default 0, "
          + "ProfileVisibility integer default 0 );";

    return sql;
  }

  /**
   * Creates Profile first and then ProfileCreateIndex on CreateTimestamp. The table must exist
   * before the index, because creating an index on a missing table fails. The ascending index lets
   * queries that filter or sort by CreateTimestamp avoid scanning the whole table.
   */
  static void createProfileTableAndIndexes(SQLiteDatabase db) {
    String sql = getCreateProfileSql();
    String query = "create table Profile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = "( CreateTimestamp ASC )";
    query = "create index ProfileCreateIndex ON Profile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

  }

  /**
   * The "autoincrement" key means SQLite never hands out an _id it used before, even after the
   * highest row is deleted. The question's own identifier is kept in the separate Id column. The
   * boolean columns get NUMERIC affinity and hold whatever numbers are written.
   */
  static void createQuestionsTable(SQLiteDatabase db) {
    String profile_questions = "(_id integer primary key autoincrement," +
      "Id integer, DetailText text, Direction integer, FormKey text, IsActive boolean, " +
      "IsRequired boolean, QuestionType integer, Sequence integer, QuestionText text, " +
      "IsMultipleChoice boolean, MaxLength integer, MinLength integer, RangeMax integer, " +
      "RangeMin integer, AttributeId integer);";
    String query = "create table profile_questions" + profile_questions;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops profile_questions if present and recreates it, so questions stored before an upgrade are
   * gone afterwards.
   */
  static void resetQuestionsTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists profile_questions";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }
    createQuestionsTable(db);
  }

  /**
   * Five column names come from ProfileWizardProvider constants. Changing a constant changes only
   * the schema of newly created tables. Existing files keep the old column name until a version
   * bump rebuilds them, and until then queries using the new name fail.
   */
  static void createAnswersTable(SQLiteDatabase db) {
    String profile_answers = "(_id integer primary key autoincrement," +
      ProfileWizardProvider.ANSWER_TEXT + " text, " +
      ProfileWizardProvider.ANSWER_TYPE + " integer, " +
      ProfileWizardProvider.ANSWER_VALUE + " integer, IsActive boolean, Sequence integer, " +
      ProfileWizardProvider.ANSWER_INT_VALUE + " integer, " +
      ProfileWizardProvider.ANSWER_QUESTION_ID + " integer, " +
      ProfileWizardProvider.ANSWER_IS_SELECTED + " boolean, AttributeId integer );";

    String query = "create table profile_answers" + profile_answers;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

  }

  /**
   * Same drop-then-create pattern for profile_answers. The drop uses "if exists", so a file
   * without the table goes straight to the create.
   */
  static void resetAnswersTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists profile_answers";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createAnswersTable(db);
  }

  /**
   * Drops Profile before the index statement. SQLite's DROP TABLE also removes every index on that
   * table, so ProfileCreateIndex is gone before createProfileTableAndIndexes builds it again. If
   * the table drop throws, the second statement in the same try is skipped.
   */
  static void resetProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists Profile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists Profile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createProfileTableAndIndexes(db);
  }

  /**
   * Same column list as Profile except that Gender is integer here rather than text, and a UserId
   * column is added. The two lists are separate literals, so a column added to one is not added to
   * the other.
   */
  static void createCurrentUserProfileTable(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, AvailableForIM integer, WinkReceivedDt integer, IsPlatnium integer, HasSentWink integer, HaveKids integer, HairColor integer," +
        " CreateDate integer, HeightFt integer, HeightIn integer, WinkAllowed integer, Drink integer, EssayText text, Religion integer, LoginDate integer," +
        " NumKids integer, ExerciseHabits text, WinkSentDt integer, Smoke integer, OnlineNow integer, Email text, HasEmailedYou integer, TheyEmailedYou integer," +
        " HasReceivedWink integer, Headline text, Gender integer, WantKids integer, Longitude integer, Latitude integer, BlockedFromSearch integer," +
        " FirstSubmitDate integer, TheyFavoritedYou integer, Age integer, PoliticalView integer, CityName text, Approved integer, ImageUrl text," +
        " SignupDt integer, PercentMatch integer, EyeColor integer, Income integer, DiscloseLocationStatusId integer, Handle text," +
        " CountryAbv text, LikePets text, Interests text, DaysAgo text, DiscloseLocation integer, BodyType integer, IsFavorite integer, BirthDay integer," +
        " PhotoCount integer, PhotoID integer, BlockedFromContact integer, UserId integer, StateAbv text, Languages text, Job integer, Ethnic text, Status text," +
        " AstrologicalSign integer, WhoViewedMeDt integer, Education integer, PostalCode text, DisplayHeight text, LastSubmitDate integer, ProfileOn integer," +
        " IsConnection integer, Marital integer, YouEmailedThem integer, LHeightFt integer, LHeightIn integer, UHeightFt integer, UHeightIn integer," +
        " LAge integer, UAge integer, SeekLocation text, SeekDistance integer, SeekHairColor text, SeekEyeColor text, SeekEthnic text, SeekJob text," +
        " SeekPostalCode text, Seeking text, SeekBodyType text, Miles text, PhotoOnly text, SeekMarital text, SeekEducation text, SeekPoliticalView text," +
        " SeekIncome text, SeekSmoke text, SeekDrink text, SeekExerciseHabits text, SeekHaveKids text, SeekWantKids text, SeekReligion text," +
        " UseCurrentLocation text, SeekOnlineNow text, OrderBy text, SeekLanguages text, PetsEssay text, JobEssay text, LastRead text, ReligionEssay text," +
        " FavoriteThings text, FavoriteHotSpots text, ForFun text, HavePets text, CollegeAttended text, SportsAndExercise text, EthnicEssay text," +
        " MyEducation text, CreateTimestamp integer, HasProfileQuestionsAnswered integer, HeightCm integer, LHeightCm integer, UHeightCm integer," +
        " CountryCode integer, StateCode integer, CityCode integer, StateName integer,PendingPhotoCount integer,EncryptedUserId text, "
          + "IsViewerPrivateModeSubscriber integer default 0 ,ProfileVisibility integer default 0 );";

    String query = "create table CurrentUserProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * The drop has no "if exists". A missing CurrentUserProfile table throws into the empty catch,
   * and the create still follows.
   */
  static void resetCurrentUserProfileTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table CurrentUserProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

    } catch (SQLException e) {
    }

    createCurrentUserProfileTable(db);
  }

  /**
   * Holds most of the Profile columns in a different order, with Gender as integer and an added
   * UserId. IsViewerPrivateModeSubscriber and ProfileVisibility have no default here, so rows
   * inserted without them hold NULL rather than 0 as they would in Profile.
   */
  static void createFilterTable(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, AvailableForIM integer, WinkReceivedDt integer, IsPlatnium integer, HasSentWink integer, HaveKids integer, HairColor integer," +
        " CreateDate integer, HeightCm integer, HeightFt integer, HeightIn integer, WinkAllowed integer, Drink integer, EssayText text, Religion integer, LoginDate integer," +
        " NumKids integer, ExerciseHabits text, WinkSentDt integer, Smoke integer, OnlineNow integer, Email text, HasEmailedYou integer, TheyEmailedYou integer," +
        " HasReceivedWink integer, Headline text, Gender integer, WantKids integer, Longitude integer, Latitude integer, BlockedFromSearch integer," +
        " FirstSubmitDate integer, TheyFavoritedYou integer, Age integer, PoliticalView integer, CityName text, Approved integer, ImageUrl text," +
        " SignupDt integer, PercentMatch integer, EyeColor integer, Income integer, DiscloseLocationStatusId integer, Handle text," +
        " CountryAbv text, LikePets text, Interests text, DaysAgo text, DiscloseLocation integer, BodyType integer, IsFavorite integer, BirthDay integer," +
        " PhotoCount integer, PhotoID integer, BlockedFromContact integer, UserId integer, StateAbv text, Languages text, Job integer, Ethnic text, Status text," +
        " AstrologicalSign integer, WhoViewedMeDt integer, Education integer, PostalCode text, DisplayHeight text, LastSubmitDate integer, ProfileOn integer," +
        " IsConnection integer, Marital integer, YouEmailedThem integer, LHeightCm integer, UHeightCm integer, LHeightFt integer, LHeightIn integer," +
        " UHeightFt integer, UHeightIn integer, LAge integer, UAge integer, SeekLocation text, SeekDistance integer, SeekHairColor text, SeekEyeColor text," +
        " SeekEthnic text, SeekJob text, SeekPostalCode text, Seeking text, SeekBodyType text, Miles text, PhotoOnly text, SeekMarital text, SeekEducation text," +
        " SeekPoliticalView text, SeekIncome text, SeekSmoke text, SeekDrink text, SeekExerciseHabits text, SeekHaveKids text, SeekWantKids text, SeekReligion text," +
        " UseCurrentLocation text, SeekOnlineNow text, OrderBy text, SeekLanguages text, PetsEssay text, JobEssay text, LastRead text, ReligionEssay text," +
        " FavoriteThings text, FavoriteHotSpots text, ForFun text, HavePets text, CollegeAttended text, SportsAndExercise text, EthnicEssay text," +
        " MyEducation text, CreateTimestamp integer, CountryCode integer, StateCode integer, CityCode integer, StateName integer,HasProfileQuestionsAnswered integer, PendingPhotoCount integer,EncryptedUserId text,IsViewerPrivateModeSubscriber integer,ProfileVisibility integer);";

    String query = "create table FilterProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db,query);
  }

  /**
   * Drop without "if exists", handled through the empty catch like the other unguarded drops.
   */
  static void resetFilterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table FilterProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createFilterTable(db);
  }

  /**
   * Creates SearchProfile, a table of summary rows with PageNumber, Rank, ReverseRank and
   * NumberOfResults, then its CreateTimestamp index. WhoViewedMeProfile, mutualmatches,
   * reversematches, FavoriteProfile, SpotlightProfile and WhoFavoritedMeProfile repeat this exact
   * column list in their own literals. LikesSentProfile, WinkProfile, the DailyFive tables and
   * ConnectionProfile extend it.
   */
  static void createSearchProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table SearchProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index SearchProfileCreateIndex ON SearchProfile" + sql;
    if (!(db instanceof SQLiteDatabase))

      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * The index name dropped here matches the one created in createSearchProfileTableAndIndexes.
   * Because the table drop already removed that index, this step is a no-op thanks to "if exists".
   */
  static void resetSearchProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists SearchProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists SearchProfileCreateIndex";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createSearchProfileTableAndIndexes(db);
  }

  /**
   * Same column list as SearchProfile under the table name WhoViewedMeProfile, with
   * WhoViewedMeProfileCreateIndex on CreateTimestamp.
   */
  static void createWVMProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table WhoViewedMeProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index WhoViewedMeProfileCreateIndex ON WhoViewedMeProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops WhoViewedMeProfile and its index name, then recreates both through
   * createWVMProfileTableAndIndexes.
   */
  static void resetWVMProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists WhoViewedMeProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists WhoViewedMeProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createWVMProfileTableAndIndexes(db);
  }

  /** Mutual matches */
  static void createMutualMatchesProfileTableAndIndexes(SQLiteDatabase db) {
    // Table and index names are lower case here (mutualmatches, mutualmatchesCreateIndex). SQLite
    // matches identifiers case-insensitively, so a query that spells them differently still
    // resolves.
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," + " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text,"
        + " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," + " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer,"
        + " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table mutualmatches" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index mutualmatchesCreateIndex ON mutualmatches" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops mutualmatches and its index name, then recreates both empty.
   */
  static void resetMutualMatchesProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists mutualmatches";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists mutualmatchesCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createMutualMatchesProfileTableAndIndexes(db);
  }

  /** Reverse matches */
  static void createReverseMatchesProfileTableAndIndexes(SQLiteDatabase db) {
    // Same columns as mutualmatches, under the table reversematches and the index
    // reversematchesCreateIndex.
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," + " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text,"
        + " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," + " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer,"
        + " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table reversematches" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index reversematchesCreateIndex ON reversematches" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops reversematches and its index name, then recreates both empty.
   */
  static void resetReverseMatchesProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists reversematches";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists reversematchesCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createReverseMatchesProfileTableAndIndexes(db);
  }

  /**
   * Same column list as SearchProfile, stored in FavoriteProfile with FavoriteProfileCreateIndex.
   */
  static void createFavoriteProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table FavoriteProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index FavoriteProfileCreateIndex ON FavoriteProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops FavoriteProfile and its index name, then recreates both.
   */
  static void resetFavoriteProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists FavoriteProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists FavoriteProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createFavoriteProfileTableAndIndexes(db);
  }

  // Likes Sent Profile
  static void createLikesProfileTableAndIndexes(SQLiteDatabase db) {
    // Creates LikesSentProfile with the SearchProfile columns plus NumLikes, and its
    // CreateTimestamp index. resetLikesSentProfileTableAndIndexes is the reset that matches it.
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer, NumLikes integer);";

    String query = "create table LikesSentProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index LikesSentProfileCreateIndex ON LikesSentProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops LikesSentProfile and its index name, then calls createLikesProfileTableAndIndexes to
   * rebuild both.
   */
  static void resetLikesSentProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists LikesSentProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists LikesSentProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createLikesProfileTableAndIndexes(db);
  }

  // Likes Received Profile
  static void createLikesReceivedProfileTableAndIndexes(SQLiteDatabase db) {
    // A different shape from the other profile-list tables: camel-case column names, createDate
    // stored as text, and no CreateTimestamp column. Accordingly, no index is created for this
    // table.
    String sql =
      " (_id integer primary key, " +
        "likeId integer, " +
        "createDate text, " +
        "senderId integer, " +
        "receiverId integer, " +
        "handle text, " +
        "siteCode integer, " +
        "age integer, " +
        "genderGenderSeek integer, " +
        "countryCode integer, " +
        "stateCode integer, " +
        "cityCode integer, " +
        "photoId integer, " +
        "photoGuid text, " +
        "photoUrl text, " +
        "senderPhotoUrl text);";
    MatchLog.e("UGH", sql);

    String query = "create table LikesReceivedProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Only the table is dropped, since its create method builds no index.
   */
  static void resetLikesReceivedProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists LikesReceivedProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createLikesReceivedProfileTableAndIndexes(db);
  }



  /**
   * Drops TSImpression and rebuilds it through createTopSpotImpressionTable, which is declared
   * further down. Static methods can be called regardless of where they are declared in the class.
   */
  static void resetTopSpotImpressionTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists TSImpression";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createTopSpotImpressionTable(db);
  }

  // Spotlight Profile Table
  static void createSpotlightProfileTableAndIndexes(SQLiteDatabase db) {
    // Same column list as SearchProfile, stored in SpotlightProfile with
    // SpotlightProfileCreateIndex.
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table SpotlightProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index SpotlightProfileCreateIndex ON SpotlightProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops SpotlightProfile and its index name, then recreates both.
   */
  static void resetSpotlightProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists SpotlightProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists SpotlightProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createSpotlightProfileTableAndIndexes(db);
  }


  /**
   * Same column list as SearchProfile, stored in WhoFavoritedMeProfile with
   * WhoFavoritedMeProfileCreateIndex.
   */
  static void createWFMProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer );";

    String query = "create table WhoFavoritedMeProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index WhoFavoritedMeProfileCreateIndex ON WhoFavoritedMeProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops WhoFavoritedMeProfile and its index name, then recreates both.
   */
  static void resetWFMProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists WhoFavoritedMeProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists WhoFavoritedMeProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createWFMProfileTableAndIndexes(db);
  }

  /**
   * The column order differs from SearchProfile: CreateTimestamp comes before Rank and
   * ReverseRank. WinkReceivedDt and NotInterested are added at the end. A "select *" on this table
   * returns columns in this declared order.
   */
  static void createWinkProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, CreateTimestamp integer," +
        " Rank integer, ReverseRank integer, WinkReceivedDt integer, NotInterested integer );";

    String query = "create table WinkProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index WinkProfileCreateIndex ON WinkProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops WinkProfile and its index name, then recreates both.
   */
  static void resetWinkProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists WinkProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists WinkProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createWinkProfileTableAndIndexes(db);
  }


  /**
   * The four DailyFive profile tables share this column list: the SearchProfile columns plus
   * ProfileStatus, MatchingReason1 to MatchingReason3 and PickType. Each table gets its own
   * CreateTimestamp index. Their counts live in the separate DailyFiveCounts table.
   */
  static void createTodayDailyFiveProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer, ProfileStatus text, MatchingReason1 text, MatchingReason2 text," +
        " MatchingReason3 text, PickType text );";

    String query = "create table TodayDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index TodayDailyFiveProfileCreateIndex ON TodayDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }


  /**
   * Same DailyFive columns, stored in MaybeDailyFiveProfile with MaybeDailyFiveProfileCreateIndex.
   */
  static void createMaybeDailyFiveProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer, ProfileStatus text, MatchingReason1 text, MatchingReason2 text," +
        " MatchingReason3 text, PickType text );";

    String query = "create table MaybeDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index MaybeDailyFiveProfileCreateIndex ON MaybeDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }


  /**
   * Same DailyFive columns, stored in YoureInterestedDailyFiveProfile with its own CreateTimestamp
   * index.
   */
  static void createYoureInterestedDailyFiveProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer, ProfileStatus text, MatchingReason1 text, MatchingReason2 text," +
        " MatchingReason3 text, PickType text );";

    String query = "create table YoureInterestedDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index YoureInterestedDailyFiveProfileCreateIndex ON YoureInterestedDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  
  /**
   * Same DailyFive columns, stored in TheyreInterestedDailyFiveProfile with its own
   * CreateTimestamp index.
   */
  static void createTheyreInterestedDailyFiveProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer, ProfileStatus text, MatchingReason1 text, MatchingReason2 text," +
        " MatchingReason3 text, PickType text );";

    String query = "create table TheyreInterestedDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index TheyreInterestedDailyFiveProfileCreateIndex ON TheyreInterestedDailyFiveProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops TodayDailyFiveProfile and its index name, then recreates both. The other three DailyFive
   * tables have separate resets further down.
   */
  static void resetTodayDailyFiveProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists TodayDailyFiveProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists TodayDailyFiveProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createTodayDailyFiveProfileTableAndIndexes(db);
  }


  /**
   * Extends the SearchProfile columns with conversation state. IsReconnect, IsYourTurn,
   * HasVipEmail and YouActedLast are declared integer. LastActivityTypeAction, Subjective,
   * LastActivityText and Objective are declared text.
   */
  static void createConnectionProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, Seeking text, PhotoCount integer, LoginDate integer," +
        " Location text, ImageUrl text, OnlineNow integer, Handle text, AgeRange text," +
        " NumberOfResults integer, EncryptedUserId text, Headline text, Gender text," +
        " ProfileOn integer, DaysAgo text, Age integer, PageNumber integer, Rank integer," +
        " ReverseRank integer, CreateTimestamp integer, LastActivityTypeAction text, IsReconnect integer, Subjective text," +
        " IsYourTurn integer, HasVipEmail integer, YouActedLast integer, LastActivityText text, Objective text );";

    String query = "create table ConnectionProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index ConnectionProfileCreateIndex ON ConnectionProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

  }

  /**
   * Drops ConnectionProfile and its index name, then recreates both.
   */
  static void resetConnectionProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists ConnectionProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists ConnectionProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }
    createConnectionProfileTableAndIndexes(db);

  }


  /**
   * Drops MaybeDailyFiveProfile and its index name, then recreates both through the matching
   * create method.
   */
  static void resetMaybeDailyFiveProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists MaybeDailyFiveProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists MaybeDailyFiveProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createMaybeDailyFiveProfileTableAndIndexes(db);
  }  

  
  /**
   * Same drop-then-create pattern for YoureInterestedDailyFiveProfile.
   */
  static void resetYoureInterestedDailyFiveProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists YoureInterestedDailyFiveProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists YoureInterestedDailyFiveProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createYoureInterestedDailyFiveProfileTableAndIndexes(db);
  }  

  
  /**
   * Same drop-then-create pattern for TheyreInterestedDailyFiveProfile.
   */
  static void resetTheyreInterestedDailyFiveProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists TheyreInterestedDailyFiveProfile";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists TheyreInterestedDailyFiveProfileCreateIndex";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createTheyreInterestedDailyFiveProfileTableAndIndexes(db);
  }  
  
  /**
   * Holds only integer counts and has no CreateTimestamp column. Despite the method name, no index
   * is created here.
   */
  static void createDailyFiveCountsTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, TodaysUnratedCount integer, TodaysCount integer," +
        " MaybeCount integer, YouAreInterestedCount integer, TheirMaybeCount integer, TheyAreInterestedCount integer," +
        " TotalCount integer );";

    String query = "create table DailyFiveCounts" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Only the table is dropped, matching a create method that builds no index.
   */
  static void resetDailyFiveCountsTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists DailyFiveCounts";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createDailyFiveCountsTableAndIndexes(db);
  }

  /**
   * ImageBytes is a blob column, so image data is stored inside the database file next to its Url
   * and Type. The file grows with every stored image. The autoincrement key never reuses an _id.
   */
  static void createImageTable(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key autoincrement, " +
        "Url text, Type integer, ImageBytes blob );";

    String query = "create table Image" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

  }
  /**
   * The drop has no "if exists". A missing Image table throws into the empty catch, and the create
   * still follows.
   */
  static void resetImageTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table Image";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }
    createImageTable(db);
  }


  /**
   * Photo rows carry per-photo approval, caption and like/comment counts. The "autoincrement" key
   * keeps _id values unique even across deletions, and the CreateTimestamp index follows the
   * table.
   */
  static void createPhotoTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key autoincrement, " +
        "PhotoUrl text, UserId integer, PhotoId integer, IsApproved integer," +
        " PhotoCaption text, IsPhotoCaptionApproved integer, CreateTimestamp integer," +
        " PhotoImageId text, IsLikedByUser integer, PrimaryCapable integer, Status text, LikesCount integer, CommentsCount integer );";

    String query = "create table Photo" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC ) ";
    query = "create index PhotoCreateIndex ON Photo" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }


  /**
   * Drops Photo and PhotoCreateIndex. The index is already gone with the table, so its drop is a
   * no-op through "if exists".
   */
  static void resetPhotoTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists Photo";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists PhotoCreateIndex";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createPhotoTableAndIndexes(db);
  }

  /**
   * The index is on UserId rather than CreateTimestamp, because this table has no timestamp
   * column. The same call then creates the PhotoDetail table after the index.
   */
  static void createStreamProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key autoincrement, " +
        "UserId integer, Handle text, Age integer, City text, State text," +
        " TotalPhotoCount integer, PhotoPrimaryUrl text, PhotoPrimaryGuid text," +
        " PhotoPrimaryWidth integer, PhotoPrimaryHeight integer, PhotoSecondaryUrl text," +
        " PhotoSecondaryGuid text, PhotoSecondaryWidth integer, PhotoSecondaryHeight integer );";

    String query = "create table StreamProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( UserId ASC ) ";
    query = "create index StreamProfileCreateIndex ON StreamProfile" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    // PhotoDetailProvider's table, which StreamProfileProvider.purgeAll clears with the stream.
    query = "create table if not exists PhotoDetail (_id2 integer primary key autoincrement, PhotoUrlSecondary text,"
        + " PhotoGuidSecondary text, PhotoWidthSecondary integer, PhotoHeightSecondary integer, UserIdFk text);";
    // "if not exists" matters on upgrade. resetStreamProfileTableAndIndexes drops StreamProfile
    // but not PhotoDetail, so without it this create would throw whenever the file already has
    // PhotoDetail. Those rows therefore survive the rebuild.
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }


  /**
   * Drops StreamProfile and its index, then recreates them. PhotoDetail is left in place and is
   * skipped by the "if not exists" create.
   */
  static void resetStreamProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists StreamProfile";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists StreamProfileCreateIndex";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createStreamProfileTableAndIndexes(db);
  }

  /**
   * Creates PhotoLikes without an index. The PhotoLikesCreateIndex drop in its reset finds nothing
   * and is a no-op through "if exists".
   */
  static void createPhotoLikesTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key autoincrement, " +
        "EntityOwnerId text, ExternalId integer, SenderId integer," +
        " SentOn integer, SentWithComment text, ViewedOn integer );";

    String query = "create table PhotoLikes" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  static void resetPhotoLikesTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists PhotoLikes";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists PhotoLikesCreateIndex";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createPhotoLikesTableAndIndexes(db);
  }

  /**
   * Creates ThreadedEmailFolder with counts and FolderOrderId per folder. Unlike EmailFolder, it
   * is created empty with no seed rows.
   */
  static void createThreadedEmailFolderTable(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key autoincrement, " +
        "FolderId integer, FolderName text, TotalCount integer, NewCount integer, FolderOrderId integer );";

    String query = "create table ThreadedEmailFolder" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

  }

  /**
   * Drops ThreadedEmailFolder if present and recreates it empty.
   */
  static void resetThreadedEmailFolderTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists ThreadedEmailFolder";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createThreadedEmailFolderTable(db);
  }

  /**
   * Creates two tables in one call: EmailFolder, seeded with four fixed rows, and EmailMessage
   * with its index. The creates have no "if not exists", so calling this while either table
   * remains throws before the seeding finishes.
   */
  static void createEmailTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, " +
        "Name text, Count integer, NewCount integer, OrderId integer );";

    String query = "create table EmailFolder" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    // Seed rows are Inbox (_id 1, OrderId 1), Sent (_id 2, OrderId 4), Trash (_id 3, OrderId 5)
    // and Drafts (_id 4, OrderId 3). Sorted by OrderId they read Inbox, Drafts, Sent, Trash, and
    // no seed row uses OrderId 2. Count and NewCount start at 0.
    query = "insert into EmailFolder" + " ( _id, Name, Count, NewCount, OrderId ) values ( " + 1 + ", \"Inbox\", 0, 0, 1 )";
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    query = "insert into EmailFolder" + " ( _id, Name, Count, NewCount, OrderId ) values ( " + 2 + " ," + "\"Sent\", 0, 0, 4)";
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    query = "insert into EmailFolder" + " ( _id, Name, Count, NewCount, OrderId ) values ( " + 3 + ", \"Trash\", 0, 0, 5 )";
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    query = "insert into EmailFolder" + " ( _id, Name, Count, NewCount, OrderId ) values ( " + 4 + ", \"Drafts\", 0, 0, 3)";
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    // Created after the four inserts, so SQLite builds the index from the rows already present.
    // The index covers only OrderId, ascending.
    query = "create index EmailFolderOrderIndex ON EmailFolder ( OrderId ASC )";

    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    // EmailMessage columns. Besides message fields such as Subject, Body, HasRead and SendDate,
    // the rows carry display data about the other user and paging fields (Page, NumberOfResults,
    // CreateTimestamp).
    sql =
      " (_id integer primary key, " +
        "Age integer, Body text, CityName text, EmailReadDate integer," +
        " EmailReadString text, EmailType integer, EmailErnRead text, HasRead integer," +
        " HasReplied integer, HasResent integer, ImageUrl text, OtherHandle text," +
        " OtherUserId integer, PhotoId integer, SendDate integer, Subject text," +
        " IsPlatinum integer, IsVIP integer, NumberOfResults integer, FolderId integer," +
        " Gender text, ProfileHandle text, ProfileImageUrl text, ProfileActivity text," +
        " IsProfileOnline integer, ProfileAgeLocation text, ProfileSummaryDescription text," +
        " IsNew integer, UserId integer, Page integer, CreateTimestamp integer," +
        " OnlineNow integer, OtherUsersAge text, OtherUsersCity text, OtherUsersDaysAgo text," +
        " OtherUsersHeadline text, OtherUsersState text, NoThanks integer,"+
        "ParentEmailHeaderId integer,SenderId integer,RecipientId integer,ExternalUrl text,CommType text," +
        " EmailHeaderId integer  );";

    query = "create table EmailMessage" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    // Composite index with CreateTimestamp first and EmailType second. It serves lookups that
    // filter or sort on CreateTimestamp, alone or together with EmailType. A filter on EmailType
    // alone cannot use it, because EmailType is not the leading column.
    sql = " ( CreateTimestamp ASC, EmailType ASC )";
    query = "create index EmailMessageCreateIndex ON EmailMessage" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Both tables from createEmailTableAndIndexes are dropped before calling it, because that method
   * creates EmailFolder and EmailMessage together and would throw if either remained.
   * EmailFolderOrderIndex disappears with the EmailFolder drop.
   */
  static void resetEmailTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists EmailFolder";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop table if exists EmailMessage";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists EmailMessageCreateIndex";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createEmailTableAndIndexes(db);
  }

  /**
   * Same columns as EmailMessage plus EmailAreaId, kept in a separate EmailThread table with an
   * index of the same two columns.
   */
  static void createEmailThreadTableAndIndexes(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, " +
        "Age integer, Body text, CityName text, EmailReadDate integer," +
        " EmailReadString text, EmailType integer, EmailErnRead text, HasRead integer," +
        " HasReplied integer, HasResent integer, ImageUrl text, OtherHandle text," +
        " OtherUserId integer, PhotoId integer, SendDate integer, Subject text," +
        " IsPlatinum integer, IsVIP integer, NumberOfResults integer, FolderId integer," +
        " Gender text, ProfileHandle text, ProfileImageUrl text, ProfileActivity text," +
        " IsProfileOnline integer, ProfileAgeLocation text, ProfileSummaryDescription text," +
        " IsNew integer, UserId integer, Page integer, CreateTimestamp integer," +
        " OnlineNow integer, OtherUsersAge text, OtherUsersCity text, OtherUsersDaysAgo text," +
        " OtherUsersHeadline text, OtherUsersState text, NoThanks integer,"+
        " ParentEmailHeaderId integer, SenderId integer, RecipientId integer, ExternalUrl text, CommType text," +
        " EmailAreaId integer, EmailHeaderId integer  );";

    String query = "create table EmailThread" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);

    sql = " ( CreateTimestamp ASC, EmailType ASC )";
    query = "create index EmailThreadCreateIndex ON EmailThread" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }

  /**
   * Drops EmailThread and its index name, then recreates both empty.
   */
  static void resetEmailThreadTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists EmailThread";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);

      query = "drop index if exists EmailThreadCreateIndex";

      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createEmailThreadTableAndIndexes(db);
  }
  /**
   * Creates ConversationUsers with handle, photo URL, counts, UserId, IsSender and EmailType. No
   * index is built for this table.
   */
  static void createConversationUsersTableAndIndexes(SQLiteDatabase db) {
    String sql =
            " (_id integer primary key, " +
                    "Handle text, LastMessageReceived integer, NewCount integer, PhotoUrl text, TotalCount integer" +
                    ", UserId integer, IsSender integer, EmailType integer  );"
            ;
    String query = "create table ConversationUsers" + sql;
    if ( !( db instanceof SQLiteDatabase ) )
      db.execSQL( query );
    else
    SQLiteInstrumentation.execSQL( ( ( SQLiteDatabase ) db ), query );

  }

  /**
   * Every drop here uses "if exists", so statements naming an already-dropped or never-created
   * object are no-ops, and the create always follows.
   */
  static void resetConversationUsersTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists ConversationUsers";

      if ( !( db instanceof SQLiteDatabase ) )
        db.execSQL( query );
      else
      SQLiteInstrumentation.execSQL( (  (SQLiteDatabase ) db ), query );

      query = "drop table if exists ConversationUsers";

      if ( !( db instanceof SQLiteDatabase ) )
        db.execSQL( query );
      else
      SQLiteInstrumentation.execSQL( ( ( SQLiteDatabase ) db ), query );

      query = "drop index if exists ConversationUsersCreateIndex";

      if ( !( db instanceof SQLiteDatabase ) )
        db.execSQL( query );
      else
      SQLiteInstrumentation.execSQL( ( ( SQLiteDatabase ) db ), query );
    } catch ( SQLException e ) {
    }

    createConversationUsersTableAndIndexes( db );
  }
  /**
   * Creates NewsFeed, whose rows hold another user's identifiers and photo, flags such as
   * IsFavoredByMe and UpdatedPhoto, NewsType and NewsText, with SortDate as an integer. No index
   * is created.
   */
  static void createNewsFeedTable(SQLiteDatabase db) {
    String sql =
      " (_id integer primary key, " +
        "SortDate integer, TheirUserId integer, TheirUserName text, TheirPhotoId integer" +
        ", TheirPhotoUrl text, IsFavoredByMe integer, NewsType text, IsResponse integer," +
        " UpdatedPhoto integer, UpdatedProfile integer, ImagePath text, ApprovedPhotoId integer," +
        " ApprovedPhotoUrl text, Percentage integer, NewsText text," +
        " NumberOfResults integer, Gender integer, ProfileOn integer );";

    String query = "create table NewsFeed" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }


  /**
   * Stores impression rows with encryptedUserId, impressionDate as text, and photoGuid and
   * photoUrl. It has no index, so its reset drops only the table.
   */
  static  void createTopSpotImpressionTable(SQLiteDatabase db){
    String sql =
      " (_id integer primary key, " +
        "encryptedUserId text, impressionDate text, photoGuid text, photoUrl text );";

    String query = "create table TSImpression" + sql;
    if (!(db instanceof SQLiteDatabase))
      db.execSQL(query);
    else
      SQLiteInstrumentation.execSQL(db, query);
  }
  /**
   * Drops NewsFeed if present and recreates it empty.
   */
  static void resetNewsFeedTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists NewsFeed";
      if (!(db instanceof SQLiteDatabase))
        db.execSQL(query);
      else
        SQLiteInstrumentation.execSQL(db, query);
    } catch (SQLException e) {
    }

    createNewsFeedTable(db);
  }


  /**
   * "__type" is an ordinary text column, since SQLite allows leading underscores in unquoted
   * names. UserId is text here, unlike the integer UserId in most other tables.
   */
  static void createMixerProfileTableAndIndexes(SQLiteDatabase db) {
    String sql =
            " (_id integer primary key, " +
                    "__type text ," +
                    "Age integer, ConnectionType text, Handle text" +
                    ", ImageUrl text, Location text, PhotoCount integer, UserId text, ProfilePhotoId text"+
                    ", ProfilePhotoGuid text );";
                    

    String query = "create table MixerProfile" + sql;
    if ( !( db instanceof SQLiteDatabase ) )
      db.execSQL( query );
    else
      SQLiteInstrumentation.execSQL( ( ( SQLiteDatabase ) db ), query );

  }

  /**
   * Drops MixerProfile if present, plus an index name that the create never builds; "if exists"
   * makes that a no-op. The table is then recreated.
   */
  static void resetMixerProfileTableAndIndexes(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      String query = "drop table if exists MixerProfile";

      if ( !( db instanceof SQLiteDatabase ) )
        db.execSQL( query );
      else
        SQLiteInstrumentation.execSQL( ( ( SQLiteDatabase ) db ), query );

      query = "drop index if exists MixerProfileCreateIndex";

      if ( !( db instanceof SQLiteDatabase ) )
        db.execSQL( query );
      else
        SQLiteInstrumentation.execSQL( ( ( SQLiteDatabase ) db ), query );
    } catch ( SQLException e ) {
    }

    createMixerProfileTableAndIndexes( db );
  }




  /**
   * Both static helpers are instances of this class, so every database it opens, main or wizard,
   * gets the full table set from onCreate. Any version change on such a file triggers the full
   * rebuild in onUpgrade.
   */
  private static class MatchSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Kept so onUpgrade can send its broadcast and hand a Context to resetCredentialsTable. It is
     * the Context from the getWritableDatabase call that created this helper.
     */
    private Context mContext;

    /**
     * getWritableDatabase always passes a null factory, which selects SQLiteOpenHelper's default
     * cursor factory. version is compared with the version stored in the file. A version below 1
     * makes the super constructor throw IllegalArgumentException.
     */
    public MatchSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
      mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Runs once for a file with no stored version, inside the transaction SQLiteOpenHelper opens
      // for it. If any create throws, the transaction rolls back and the next open starts over on
      // an empty schema. No table references another, so the order of these calls does not matter.
      createUserTable(db);
      createActivityTable(db);
      createCredentialsTable(db);
      createProfileTableAndIndexes(db);
      createCurrentUserProfileTable(db);
      createSearchProfileTableAndIndexes(db);
      createImageTable(db);
      createPhotoTableAndIndexes(db);
      createPhotoLikesTableAndIndexes(db);
      createWVMProfileTableAndIndexes(db);

      createWFMProfileTableAndIndexes(db);
      createTodayDailyFiveProfileTableAndIndexes(db);
      createMaybeDailyFiveProfileTableAndIndexes(db);
      createYoureInterestedDailyFiveProfileTableAndIndexes(db);
      createTheyreInterestedDailyFiveProfileTableAndIndexes(db);
      createDailyFiveCountsTableAndIndexes(db);
      createEmailTableAndIndexes(db);
      createThreadedEmailFolderTable(db);
      createWinkProfileTableAndIndexes(db);
      createConnectionProfileTableAndIndexes(db);
      createFavoriteProfileTableAndIndexes(db);
      createLikesProfileTableAndIndexes(db);
      createSpotlightProfileTableAndIndexes(db);
      createFilterTable(db);
      createNewsFeedTable(db);
      createMutualMatchesProfileTableAndIndexes(db);
      createReverseMatchesProfileTableAndIndexes(db);
      createQuestionsTable(db);
      createAnswersTable(db);
      createAbTestTable(db);
      createConversationUsersTableAndIndexes(db);
      createEmailThreadTableAndIndexes(db);

      createMixerProfileTableAndIndexes(db);

      createLikesReceivedProfileTableAndIndexes(db);
      createTopSpotImpressionTable(db);
      createStreamProfileTableAndIndexes(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Runs when the stored version is lower than the helper's version. Every table is dropped
      // and recreated whatever the two numbers are. The calls below match onCreate one for one and
      // in the same order; a table added to onCreate but not here would keep its old schema across
      // upgrades.
      MatchLog.Debug(MatchDatabaseHelper.TAG, "onUpgrade for " + DATABASE_NAME + " oldVer:" + oldVersion + " newVer:" + newVersion);
      // Sent before any table is dropped. sendBroadcast returns at once, so receivers may run
      // while the rebuild is in progress or after it finishes.
      mContext.sendBroadcast(new Intent("com.zentafen.widget.sign.out"));


      resetUserTable(db, oldVersion, newVersion);
      resetActivityTable(db, oldVersion, newVersion);
      // Credentials is rebuilt like every other table, so stored login data is gone after any
      // upgrade.
      resetCredentialsTable(db, mContext, oldVersion, newVersion);
      resetProfileTableAndIndexes(db, oldVersion, newVersion);
      resetCurrentUserProfileTable(db, oldVersion, newVersion);
      resetSearchProfileTableAndIndexes(db, oldVersion, newVersion);
      resetImageTable(db, oldVersion, newVersion);
      resetPhotoTableAndIndexes(db, oldVersion, newVersion);
      resetPhotoLikesTableAndIndexes(db, oldVersion, newVersion);
      resetWVMProfileTableAndIndexes(db, oldVersion, newVersion);
      resetWFMProfileTableAndIndexes(db, oldVersion, newVersion);
      resetTodayDailyFiveProfileTableAndIndexes(db, oldVersion, newVersion);
      resetMaybeDailyFiveProfileTableAndIndexes(db, oldVersion, newVersion);
      resetYoureInterestedDailyFiveProfileTableAndIndexes(db, oldVersion, newVersion);
      resetTheyreInterestedDailyFiveProfileTableAndIndexes(db, oldVersion, newVersion);
      resetDailyFiveCountsTableAndIndexes(db, oldVersion, newVersion);
      resetEmailTableAndIndexes(db, oldVersion, newVersion);
      resetThreadedEmailFolderTable(db, oldVersion, newVersion);
      resetWinkProfileTableAndIndexes(db, oldVersion, newVersion);
      resetConnectionProfileTableAndIndexes(db, oldVersion, newVersion);
      resetFavoriteProfileTableAndIndexes(db, oldVersion, newVersion);
      resetLikesSentProfileTableAndIndexes(db, oldVersion, newVersion);
      resetSpotlightProfileTableAndIndexes(db, oldVersion, newVersion);
      resetFilterTable(db, oldVersion, newVersion);
      resetNewsFeedTable(db, oldVersion, newVersion);
      resetMutualMatchesProfileTableAndIndexes(db, oldVersion, newVersion);
      resetReverseMatchesProfileTableAndIndexes(db, oldVersion, newVersion);
      resetQuestionsTable(db, oldVersion, newVersion);
      resetAnswersTable(db, oldVersion, newVersion);
      resetAbTestTable(db, oldVersion, newVersion);
      resetConversationUsersTableAndIndexes(db, oldVersion, newVersion);
      resetEmailThreadTableAndIndexes(db, oldVersion, newVersion);
      resetMixerProfileTableAndIndexes(db, oldVersion, newVersion);
      resetLikesReceivedProfileTableAndIndexes(db, oldVersion, newVersion);
      resetTopSpotImpressionTableAndIndexes(db, oldVersion, newVersion);
      resetStreamProfileTableAndIndexes(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      // Called on every successful open after any create or upgrade. It only logs the main file
      // name, even when the open is for a wizard database.
      MatchLog.Debug(MatchDatabaseHelper.TAG, "onOpen for " + DATABASE_NAME);
    }
  }

  /**
   * Main helper, created on the first call with a name containing "MatchData" and never replaced.
   * A later call with a different "MatchData" name still opens the file this helper was built
   * with. resetDatabaseState closes it but keeps the reference.
   */
  private static MatchSQLiteOpenHelper mHelper;
  /**
   * mHelperWizard holds only the most recently requested non-main database. A wizard call for a
   * different name closes the earlier helper and replaces it.
   */
  private static MatchSQLiteOpenHelper mHelperWizard;


  /**
   * The name picks the helper. Names containing "MatchData" share one cached helper at
   * DATABASE_VERSION. Every other name uses the wizard helper, rebuilt when the name changes. The method
   * returns null when opening fails, so callers must handle a null database.
   */
  public static synchronized SQLiteDatabase getWritableDatabase(Context ctx, String databaseName) {
    // Only assigned when the helper's getWritableDatabase returns normally, so any failure ends in
    // a null return.
    SQLiteDatabase retDb = null;
    // contains is case-sensitive. "MatchDataProvider.db" takes this branch, while a name spelled
    // "matchdata.db" goes to the wizard helper.
    if (databaseName.contains("MatchData")) {
      // Created lazily while holding the class lock that synchronized gives both overloads, so
      // concurrent first calls still build a single helper.
      if (mHelper == null)
        mHelper = new MatchSQLiteOpenHelper(ctx, databaseName, null, DATABASE_VERSION);

      try {
        // SQLiteOpenHelper.getWritableDatabase opens or creates the file, runs onCreate or
        // onUpgrade when needed, and returns the same open database on later calls until the
        // helper is closed.
        retDb = mHelper.getWritableDatabase();
      } catch (Exception e) {
        if (retDb != null)
          retDb.close();
        // The exception, including one thrown from onCreate or onUpgrade, is printed and
        // swallowed. retDb is still null here, so the caller receives null.
        e.printStackTrace();
      }
    } else {
      // A wizard call for a new name closes the current wizard helper, which also closes the
      // database it opened. Example: calls for "a.db", then "b.db", then "a.db" build three
      // helpers in turn, each closing the one before.
      if (mHelperWizard != null && !databaseName.equals(mHelperWizard.getDatabaseName())) {
        mHelperWizard.close();
        mHelperWizard = null;
      }
      // A name containing "profilemf", "profilefm", "profilemm" or "profileff" is opened at
      // version 3; any other wizard name at DATABASE_VERSION. For example "x_profileff.db" gets 3
      // and "x.db" gets 95. Opening an existing file whose stored version is higher than this
      // number fails in SQLiteOpenHelper, and the catch below turns that into null.
      if (mHelperWizard == null) {
      // Gender-pair wizard databases use schema version 3
      if (databaseName.contains("profilemf")||databaseName.contains("profilefm")||
        databaseName.contains("profilemm")||databaseName.contains("profileff"))
        mHelperWizard = new MatchSQLiteOpenHelper(ctx, databaseName, null, 3);
      else
        mHelperWizard = new MatchSQLiteOpenHelper(ctx, databaseName, null, DATABASE_VERSION);
      }

      try {
        // Same open and catch pattern as the main branch, against the wizard helper chosen above.
        retDb = mHelperWizard.getWritableDatabase();
      } catch (Exception e) {
        if (retDb != null)
          retDb.close();
        e.printStackTrace();
      }
    }

    return retDb;
  }

  /**
   * Shortcut for the main file. Because DATABASE_NAME contains "MatchData", this overload always
   * goes through mHelper. The nested call takes the same class lock again, which Java permits
   * since the lock is reentrant.
   */
  public static synchronized SQLiteDatabase getWritableDatabase(Context ctx) {

    return getWritableDatabase(ctx, DATABASE_NAME);
  }

  /**
   * Both helpers are closed but kept referenced. The next getWritableDatabase on the main name
   * reuses mHelper, and the next wizard call reuses or replaces mHelperWizard.
   */
  protected static final void resetDatabaseState() {
    // The null checks cover a helper that was never created because no call for that kind of name
    // has been made yet.
    if (mHelper != null)
      mHelper.close();

    // Closing the wizard helper leaves its name in place, so a later wizard call with the same
    // name reopens the same file through this helper.
    if (mHelperWizard != null)
      mHelperWizard.close();
  }

}
