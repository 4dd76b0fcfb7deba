/*
 * Serves the profile wizard by turning each of twenty zero-based page numbers into a profile
 * attribute id. That id is used to read question rows from SQLite and to look up per-page prompt
 * text, session paths and deal-breaker settings. Nearly every static getter first converts the
 * page through the page-attribute map, then reads one attribute-keyed sparse array chosen by the
 * current flow, and both flow values return the same arrays. Shared state is the static flow
 * selector, the mutable static deal-breaker preference map, and the instance database handle that
 * the save and query methods open and reuse.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zentafen.android.matchcore.Database;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.Page;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Question;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.utility.GenderSeekingTextHelper;
import com.zentafen.android.matchcore.utility.LocalizedString;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.ResourceString;

public class ProfileWizardProvider extends MatchDataProvider {
    static final String QUESTIONS_TABLE_NAME = "profile_questions"; // point back to the SQL table name
    static final String ANSWERS_TABLE_NAME = "profile_answers"; // point back to the SQL table name
    private static final String PROFILE_CAPTURE_SESSION_PATH = "/profile/capture/";
    /**
     * Both URIs are built by plain string concatenation onto the parent's CONTENT_URI, so the
     * answers URI is the questions URI followed by "/answers".
     */
    public static final Uri QUESTIONS_CONTENT_URI = Uri.parse(CONTENT_URI + ".profilewiz");
    public static final Uri ANSWERS_CONTENT_URI = Uri.parse(CONTENT_URI + ".profilewiz/answers");
    // URI authority
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.profilewiz";
    public static final String TAG = ProfileWizardProvider.class.getSimpleName();
    public static final int FLOW_A = 1;
    public static final int FLOW_B = 2;

    static int sProfileFlow = FLOW_B; // default flow

    public static int getProfileFlow() {
        return sProfileFlow;
    }

    /**
     * Values other than FLOW_A and FLOW_B are ignored, and the previous flow stays in place. The
     * flow is static, so one call affects every provider instance and every static lookup below.
     */
    public static void setProfileFlow(int profileFlow) {
        if (profileFlow == FLOW_A || profileFlow == FLOW_B) sProfileFlow = profileFlow;
    }

    // Columns for the Questions table
    public static final String COL_ID = "_id";
    public static final String QUESTION_ID = "Id";
    public static final String DETAIL_TEXT = "DetailText";
    public static final String DIRECTION = "Direction";
    public static final String FORM_KEY = "FormKey";
    public static final String IS_ACTIVE = "IsActive";
    public static final String IS_REQUIRED = "IsRequired";
    public static final String QUESTION_TYPE = "QuestionType";
    public static final String SEQUENCE = "Sequence";
    public static final String QUESTION_TEXT = "QuestionText";
    public static final String IS_MULTIPLE_CHOICE = "IsMultipleChoice";
    public static final String MAX_LENGTH = "MaxLength";
    public static final String MIN_LENGTH = "MinLength";
    public static final String RANGE_MAX = "RangeMax";
    public static final String RANGE_MIN = "RangeMin";
	public static final String ATTRIBUTE_ID = "AttributeId";

    /**
     * Matches the twenty entries of pageAttributeMapNewFlowB, which cover pages 0 through 19.
     */
    public static final int NUMBER_OF_PAGES = 20;

    public static String ANSWER_TYPE = "AnswerType";
    public static String ANSWER_TEXT = "Text";
    public static String ANSWER_VALUE = "Value";
    public static String ANSWER_IS_SELECTED = "Selected";
    public static String ANSWER_QUESTION_ID = "AnswerQuestionId";
    public static String ANSWER_INT_VALUE = "AnswerIntValue";

    /**
     * Holds the handle shared by saveQuestion, saveAnswer and getQuestionsByAttribute. saveAnswer
     * replaces it on every call, while the other two open it only when it is null, so which
     * database file it points at depends on which method ran first.
     */
    private SQLiteDatabase database;

    enum ABType {
        TYPEA, TYPEB
    }

    // Projection to use
    public static final String[] questions_projection = {
            COL_ID, QUESTION_ID, DETAIL_TEXT, DIRECTION, FORM_KEY, IS_ACTIVE, IS_REQUIRED,
            QUESTION_TYPE, SEQUENCE, QUESTION_TEXT, IS_MULTIPLE_CHOICE, MAX_LENGTH, MIN_LENGTH,
            RANGE_MAX, RANGE_MIN, ATTRIBUTE_ID
    };

	// Projection to use
	public static final String[] answers_projection = {
		COL_ID, ANSWER_TEXT, ANSWER_TYPE, ANSWER_VALUE, IS_ACTIVE, SEQUENCE, ANSWER_INT_VALUE, ANSWER_QUESTION_ID, ANSWER_IS_SELECTED, ATTRIBUTE_ID
	};

    public static final String PROFILE_QUESTIONS = "profile_questions";
    public static final String PROFILE_ANSWERS = "profile_answers";

    static {
        // Registers the path "questions" under DATA_AUTHORITY with match code 1 in the matcher
        // inherited from the parent class.
        URI_MATCHER.addURI(DATA_AUTHORITY, "questions", 1);
    }

    /**
     * Maps wizard page numbers to profile attribute ids for flow B.
     */
    private static final SparseIntArray pageAttributeMapNewFlowB = new SparseIntArray() {{
        // Page indexes are consecutive from 0, and the values are the attribute ids that key every
        // other map below. For example, page 0 resolves to attribute 22.
        put(0, 22);
        put(1, 101);
        put(2, 44);
        put(3, 4);
        put(4, 10);
        put(5, 30);
        put(6, 9);
        put(7, 20);
        put(8, 31);
        put(9, 8);
        put(10, 12);
        put(11, 11);
        put(12, 55);
        put(13, 5);
        put(14, 28);
        put(15, 19);
        put(16, 18);
        put(17, 39);
        put(18, 38);
        put(19, 100);
    }};

    /**
     * Combined question map for the new profile screen flows.
     * Returns the map of questions associated with an attribute Id.
     */
    private static final SparseArray<ResourceString> sCombinedQuestionMapFlowB = new SparseArray<ResourceString>() {{
        put(22, new ResourceString(R.string.prof_wiz_Relationship_status));
        put(101, new ResourceString(R.string.prof_wiz_What_age_range_seek));
        put(44, new ResourceString());
        put(4, new ResourceString(R.string.prof_wiz_Whats_your_body_type_whats_theirs));
        put(10, new ResourceString(R.string.prof_wiz_Which_ethnicities));
        put(30, new ResourceString(R.string.prof_wiz_Whats_your_faith_and_theirs));
        put(9, new ResourceString(R.string.prof_wiz_Tell_us_your_edu__What_about_them));
        put(20, new ResourceString(R.string.prof_wiz_What_languages_do_you_speak));
        put(31, new ResourceString(R.string.prof_wiz_Do_you_smoke__Do_they));
        put(8, new ResourceString(R.string.prof_wiz_How_often_do_you_drink__What_about_them));
        put(12, new ResourceString(R.string.prof_wiz_What_sports_and_exercise));
        put(11, new ResourceString(R.string.prof_wiz_How_often_do_you_exercise));
        put(55, new ResourceString(R.string.prof_wiz_What_are_your_interests));
        put(5, new ResourceString(R.string.prof_wiz_Have_kids));
        put(28, new ResourceString(R.string.prof_wiz_Want_kids));
        put(19, new ResourceString(R.string.prof_wiz_What_do_you_do));
        put(18, new ResourceString(R.string.prof_wiz_Income));
        put(39, new ResourceString(R.string.prof_wiz_Headline));
        put(38, new ResourceString(R.string.prof_wiz_Short_description));
        put(100, new ResourceString(R.string.prof_wiz_Add_your_picture));
    }};

    /**
     * This is an squence independent bit of information about a record/question.
     * It exists here because it holds all of the strings for deciding user seek gender text.
     */
    private static final SparseArray<GenderSeekingTextHelper> sGenderSeekingTextMapFlowB = new SparseArray<GenderSeekingTextHelper>() {{
        // A null helper makes the gender-seek getters return an empty LocalizedString.
        // SparseArray.get also returns null for a missing key, so explicit nulls behave the same
        // as absent entries.
        put(22, null);
        put(101, null);
        put(44, new GenderSeekingTextHelper(false, false));
        put(4, new GenderSeekingTextHelper(true, false, true));
        put(10, null);
        put(30, new GenderSeekingTextHelper(true, false, true));
        put(9, new GenderSeekingTextHelper(true, false, true));
        put(20, null);
        put(31, new GenderSeekingTextHelper(false, false));
        put(8, new GenderSeekingTextHelper(true, false, false, true));
        put(12, null);
        put(11, null);
        put(55, null);
        put(5, null);
        put(28, new GenderSeekingTextHelper(false, false));
        put(19, null);
        put(18, null);
        put(39, null);
        put(38, null);
        put(100, null);
    }};

    /**
     * This list represents a map of attribute ids to the session paths of their pages.
     */
    private static final SparseArray<String> sPageSessionPathMapFlowB = new SparseArray<String>() {{
        put(22, PROFILE_CAPTURE_SESSION_PATH + "maritalBoth");
        put(101, PROFILE_CAPTURE_SESSION_PATH + "seekAgeBoth");
        put(44, PROFILE_CAPTURE_SESSION_PATH + "heightBoth");
        put(4, PROFILE_CAPTURE_SESSION_PATH + "bodyTypeBoth");
        put(10, PROFILE_CAPTURE_SESSION_PATH + "ethnicBoth");
        put(30, PROFILE_CAPTURE_SESSION_PATH + "religionBoth");
        put(9, PROFILE_CAPTURE_SESSION_PATH + "eduBoth");
        put(20, PROFILE_CAPTURE_SESSION_PATH + "meLanguagesBoth");
        put(31, PROFILE_CAPTURE_SESSION_PATH + "smokeBoth");
        put(8, PROFILE_CAPTURE_SESSION_PATH + "drinkBoth");
        put(12, PROFILE_CAPTURE_SESSION_PATH + "meSportsExerBoth");
        put(11, PROFILE_CAPTURE_SESSION_PATH + "meExerHabitsBoth");
        put(55, PROFILE_CAPTURE_SESSION_PATH + "meInterestsBoth");
        put(5, PROFILE_CAPTURE_SESSION_PATH + "haveKidsBoth");
        put(28, PROFILE_CAPTURE_SESSION_PATH + "wantKidsBoth");
        put(19, PROFILE_CAPTURE_SESSION_PATH + "meJobBoth");
        put(18, PROFILE_CAPTURE_SESSION_PATH + "incomeBoth");
        put(39, PROFILE_CAPTURE_SESSION_PATH + "meHeadlineBoth");
        put(38, PROFILE_CAPTURE_SESSION_PATH + "meIntroBoth");
        put(100, PROFILE_CAPTURE_SESSION_PATH + "mePhotoBoth");
    }};

    /**
     * This list represents a map of whether a page should show the deal breaker option.
     * Helpful method is isShowDealBreaker.
     */
    private static final SparseBooleanArray sShowDealBreakerMapFlowB = new SparseBooleanArray() {{
        // Read through isShowDealBreaker. The keys set to true here are the same nine attribute
        // ids held in sDealBreakerUserPreferenceMapFlowB.
        put(22, true);
        put(101, false);
        put(44, false);
        put(4, true);
        put(10, true);
        put(30, true);
        put(9, true);
        put(20, false);
        put(31, true);
        put(8, true);
        put(12, false);
        put(11, false);
        put(55, false);
        put(5, true);
        put(28, true);
        put(19, false);
        put(18, false);
        put(39, false);
        put(38, false);
        put(100, false);
    }};

    /**
     * This list of attributes is of the screens that allow a user to selection Deal Breakers.
     */
    private static SparseBooleanArray sDealBreakerUserPreferenceMapFlowB = new SparseBooleanArray() {{
        // Not final, because setDealBreakerUserPreference mutates these entries in place, so
        // selections persist in process memory across all instances. Every entry starts false, and
        // only these nine keys can ever change.
        put(22, false);
        put(4, false);
        put(10, false);
        put(30, false);
        put(9, false);
        put(31, false);
        put(8, false);
        put(5, false);
        put(28, false);
    }};

    /**
     * Returns a list of all the attrIds that ask user preferences (currently for deal breakers)
     *
     * @return an array of integers representing the profile attr Ids for all attributes which users specify preferences for.
     */
    public static int[] getDealBreakerUserPreferenceAttrIds() {
        // Builds a fresh array on each call, so callers may alter it without affecting anyone
        // else. The ids are the same as the keys of sDealBreakerUserPreferenceMapFlowB.
        return new int[]{
                22,
                4,
                10,
                30,
                9,
                31,
                8,
                5,
                28
        };
    }

    /**
     * Deal breaker questions by AttributeIds Flow B version.
     */
    private static final SparseArray<ResourceString> sDealBreakerQuestionsFlowB = new SparseArray<ResourceString>() {{
        put(22, new ResourceString(R.string.prof_wiz_Their_marital_status_is_very_important));
        put(101, new ResourceString());
        put(44, new ResourceString());
        put(4, new ResourceString(R.string.prof_wiz_Their_body_type_is_very_important));
        put(10, new ResourceString(R.string.prof_wiz_Their_ethnicity_is_very_important));
        put(30, new ResourceString(R.string.prof_wiz_Their_faith_is_very_important));
        put(9, new ResourceString(R.string.prof_wiz_Their_education_is_very_important));
        put(20, new ResourceString());
        put(31, new ResourceString(R.string.prof_wiz_This_is_very_important_to_me));
        put(8, new ResourceString(R.string.prof_wiz_This_is_very_important_to_me));
        put(12, new ResourceString());
        put(11, new ResourceString());
        put(55, new ResourceString());
        put(5, new ResourceString(R.string.prof_wiz_Their_status_is_very_important));
        put(28, new ResourceString(R.string.prof_wiz_Their_stance_is_very_important));
        put(19, new ResourceString());
        put(18, new ResourceString());
        put(39, new ResourceString());
        put(38, new ResourceString());
        put(100, new ResourceString());
    }};

    /**
     * Provides a list with a mapping of attributes that have deal breakers and what the text should be
     * based on either a users gender or what the deal breaker is for.
     */
    private static final SparseArray<GenderSeekingTextHelper> sDealBreakerGenderTextMapFlowB = new SparseArray<GenderSeekingTextHelper>() {{
        // Attributes 31 and 8 offer deal breakers but have no helper here. As a result,
        // getDealBreakerSeekText returns an empty LocalizedString for pages 8 and 9.
        put(22, new GenderSeekingTextHelper(true, true));
        put(101, null);
        put(44, null);
        put(4, new GenderSeekingTextHelper(true, true));
        put(10, new GenderSeekingTextHelper(true, true));
        put(30, new GenderSeekingTextHelper(true, true));
        put(9, new GenderSeekingTextHelper(true, true));
        put(20, null);
        put(31, null);
        put(8, null);
        put(12, null);
        put(11, null);
        put(55, null);
        put(5, new GenderSeekingTextHelper(true, true));
        put(28, new GenderSeekingTextHelper(true, true));
        put(19, null);
        put(18, null);
        put(39, null);
        put(38, null);
        put(100, null);
    }};


    /**
     * Converts the page to its attribute id and loads both question rows for it. It then overrides
     * the seeking question's deal breaker flag with the in-memory preference, so the value stored
     * in the row is replaced. For example, page 0 gives attribute 22, whose seeking question gets
     * the current value of key 22, which is false until setDealBreakerUserPreference changes it.
     */
    public Page getQuestionsByPage(Context context, int pageNumber) {
        int attributeId = getAttributeIdFromPage(pageNumber);
        Page page = getQuestionsByAttribute(context, attributeId);
        page.mPageNumber = pageNumber;
        if (page != null && page.mQuestionSeeking != null) {
            page.mQuestionSeeking.mDealBreaker = getDealBreakerUserPreference(pageNumber); // overwrites one coming back form database
        }

        // these pages have no seeking question in flow B
        if (sProfileFlow == FLOW_B &&
                (7 == pageNumber
                        || 11 == pageNumber
                        || 15 == pageNumber
                )) {
            // Pages 7, 11 and 15 are attributes 20, 11 and 19. In flow B their seeking question is
            // dropped after loading, which also discards the deal breaker value set on it above.
            page.mQuestionSeeking = null;
        }

        return page;
    }

    /**
     * Redirects PageNumber to the mapping function.
     */
    private static int getAttributeIdFromPage(int pageNumber) {
        // SparseIntArray.get returns 0 for a page with no entry, so any page outside 0 to 19
        // yields attribute 0. No map below holds attribute 0, so lookups fall back to null, false
        // or empty results.
        MatchLog.v(TAG, "wiz: pageNum=" + pageNumber);

        return getPageattributemap().get(pageNumber);
    }

    public static String getDealBreakerQuestionText(int pageNumber, Context context) {
        int attributeId = getAttributeIdFromPage(pageNumber);

        ResourceString resourceString = getDealBreakerQuestionMap().get(attributeId);
        // Falls back to an empty string when the attribute has no entry, for example attribute 0
        // from an unmapped page.
        return resourceString != null ? resourceString.toString(context) : "";
    }

    public static LocalizedString getGenderSeekText(int pageNumber, Profile profile) {
        int attributeId = getAttributeIdFromPage(pageNumber);
        GenderSeekingTextHelper seekHelper = getGenderSeekMap().get(attributeId);
        final LocalizedString retVal;
        // Pages whose attribute maps to null, such as page 0 (attribute 22), get a new empty
        // LocalizedString rather than null, so callers need no null check.
        if (seekHelper != null) {
            retVal = seekHelper.getGenderSeekText(profile);
        } else {
            retVal = new LocalizedString();
        }
        return retVal;
    }

    public static LocalizedString getDealBreakerSeekText(int pageNumber, Profile profile) {
        int attributeId = getAttributeIdFromPage(pageNumber);
        // Uses the same fallback as getGenderSeekText but reads the deal breaker helper map. Page
        // 0 (attribute 22) has a helper here even though it has none in the plain gender map.
        GenderSeekingTextHelper seekHelper = getDealBreakerGenderSeekMap().get(attributeId);
        final LocalizedString retVal;
        if (seekHelper != null) {
            retVal = seekHelper.getGenderSeekText(profile);
        } else {
            retVal = new LocalizedString();
        }
        return retVal;
    }


	public static int getTotalPagesCount() {
		// Counts the entries in the page map, which is 20. This count is computed separately from
		// NUMBER_OF_PAGES, which getNumberOfPages returns.
		return getPageattributemap().size();
	}

	public int getNumberOfPages() {
		return NUMBER_OF_PAGES;
	}

	public void saveQuestion(Question question, Context activeContext) {
		MatchLog.v("QS", "Save Qs called");

		// Opened only when no handle exists yet. If saveAnswer or getQuestionsByAttribute has
		// already set the field, the question row goes into that database instead.
		if (database == null) {
			database = MatchDatabaseHelper.getWritableDatabase(activeContext);
		}

		ContentValues values = Question.getContentValues(question);
		// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing.
		database.insert(ProfileWizardProvider.QUESTIONS_TABLE_NAME, null, values);
	}

	public void saveAnswer(Answer answer, Context activeContext) {
		// When the wizard database name is null, nothing is written and the field keeps its old
		// handle. Otherwise the field is replaced, which also redirects later saveQuestion and
		// query calls to this database.
		String dbName = Database.getWizardDbName(activeContext);

		if (dbName != null) {
			database = MatchDatabaseHelper.getWritableDatabase(activeContext, dbName);
			ContentValues values = Answer.getContentValues(answer);
			database.insert(ProfileWizardProvider.ANSWERS_TABLE_NAME, null, values);
		}
	}

	/**
	 * Grab the questions from SQLite database who share the same AttributeId
	 */
    public Page getQuestionsByAttribute(Context activeContext, int attributeId) {

        final Page page = new Page();
        Cursor cursor = null;
		Question question = null;
		Question questionSeeking = null;

		// Without a wizard database name, the method returns an empty Page with no questions and
		// no combined text.
		if (database == null) {
			String dbName = Database.getWizardDbName(activeContext);

			if (dbName == null) {
				MatchLog.e(TAG, "Could not open profileDB since db name is NULL!");
				return page;
			}

			this.database = MatchDatabaseHelper.getWritableDatabase(activeContext, dbName);
		}

		// The own question row is read only when this thread does not hold the database lock.
		// Otherwise mQuestion stays null, while the seeking query below still runs.
		if (!database.isDbLockedByCurrentThread()) {
            // The int attribute id is joined directly into the selection, and only the first
            // matching row is inflated. A Direction 1 row fills mQuestion, and the Direction 2
            // query below fills mQuestionSeeking.
            cursor = database.query(PROFILE_QUESTIONS, questions_projection, "AttributeId = " + attributeId + " AND Direction = 1", null, null, null, null);

			if (cursor.moveToNext()) {
				question = Question.inflateQuestion(cursor, database);
			} else {
				MatchLog.e(TAG, "Cursor is empty!");
			}
			cursor.close();
		}

        cursor = database.query(PROFILE_QUESTIONS, questions_projection, "AttributeId = " + attributeId + " AND Direction = 2", null, null, null, null);

		if (cursor.moveToNext()) {
			questionSeeking = Question.inflateQuestion(cursor, database);
		}
		cursor.close();

		page.mQuestion = question;
		// The seeking field is assigned only when a row was found, so otherwise the Page keeps its
		// own default.
		if (questionSeeking != null) {
			page.mQuestionSeeking = questionSeeking;
		}

		// The indexOfKey guard means an attribute outside the map, such as 0, leaves
		// mCombinedQuestionText unset instead of resolving a null entry.
		if (sCombinedQuestionMapFlowB.indexOfKey(attributeId) >= 0) {
			ResourceString resourceString = sCombinedQuestionMapFlowB.get(attributeId);
			MatchLog.d(TAG, "resourceString: %s", resourceString);
			page.mCombinedQuestionText = resourceString.toString(activeContext);
        }

		return page;
	}

    /**
     * Delete on Q n A tables.
     *
     * @return the Question delete count
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MatchLog.v(TAG, "Delete Q n A tables...");
        // Applies the same selection to both tables but returns only the questions table's deleted
        // row count.
        int questionDelete = getDatabase().delete(PROFILE_QUESTIONS, selection, selectionArgs);
        getDatabase().delete(PROFILE_ANSWERS, selection, selectionArgs);

        return questionDelete;
    }

    /**
     * Delete all rows from the Q n A tables.
     */
    public static void purgeAll(Context context, WinkProfile profile) {
        // Empties both tables through the context-based database handle.
        getDatabase(context).delete(PROFILE_QUESTIONS, null, null);
        getDatabase(context).delete(PROFILE_ANSWERS, null, null);
    }

	public ABType getABType() {
		// Returns TYPEA regardless of the current flow.
		return ABType.TYPEA;
	}

    /**
     * Maps wizard page numbers to profile attribute ids.
     */
    public static SparseIntArray getPageattributemap() {
        // Both flow values return the same map, so page numbering does not change with
        // setProfileFlow. The same holds for each map getter below.
        SparseIntArray retVal = pageAttributeMapNewFlowB;

        if (sProfileFlow == FLOW_A) {
            // flow A uses the same map for now
        }

        return retVal;
    }

    public static boolean getDealBreakerUserPreference(int pageNumber) {
        int attrId = getAttributeIdFromPage(pageNumber);

        // For example, page 0 gives attribute 22, which is a key, so its stored value is returned.
        // Page 1 gives 101, which is not a key, so the result is false.
        return getDealBreakerUserPreferenceByAttributeId(attrId);
    }

    public static boolean getDealBreakerUserPreferenceByAttributeId(int attrId) {
        boolean retVal = false;
        SparseBooleanArray map = getDealBreakerUserPreferenceMap();
        if (map.indexOfKey(attrId) >= 0) {
            retVal = map.get(attrId);
        }
        return retVal;
    }

    /**
     * Saves a value and also notifies genetics to save the value to long-term storage (db).
     */
    public static void setDealBreakerUserPreference(Context context, int pageNumber, boolean enabled) {
        int attrId = getAttributeIdFromPage(pageNumber);

        SparseBooleanArray map = getDealBreakerUserPreferenceMap();
        // Only the nine preference attributes are accepted. For any other page, such as page 1,
        // neither the map nor Genetics is touched. The map is updated before Genetics is called,
        // so getters see the new value at once.
        if (map.indexOfKey(attrId) >= 0) {
            map.put(attrId, enabled);
            Genetics.saveDealBreakerUserPreference(context, attrId, enabled);
        }
    }

    public static String getPageSessionPath(int pageNum) {
        MatchLog.v(TAG, "path: provider: path=" + getPageSessionPathMap().get(getAttributeIdFromPage(pageNum)));
        // Resolves the page to an attribute and then to a path. For example, page 3 gives
        // attribute 4 and the path ending in bodyTypeBoth, while an unmapped page returns null.
        return getPageSessionPathMap().get(getAttributeIdFromPage(pageNum));
    }

    static SparseArray<String> getPageSessionPathMap() {
        SparseArray<String> retVal = sPageSessionPathMapFlowB;

        if (sProfileFlow == FLOW_A) {
            // flow A uses the same map for now
        }

        return retVal;
    }

    /**
     * getQuestionsByAttribute reads sCombinedQuestionMapFlowB directly rather than going through
     * this getter.
     */
    static SparseArray<ResourceString> getCombinedQuestionMap() {
        SparseArray<ResourceString> retVal = sCombinedQuestionMapFlowB;

        if (sProfileFlow == FLOW_A) {
            // flow A uses the same map for now
        }

        return retVal;
    }

    /**
     * Retrieves the questions associated with each deal breaker wizard page.
     *
     * @return a sparse array with the attribute id as key and the deal breaker question as value.
     */
    static SparseArray<ResourceString> getDealBreakerQuestionMap() {
        SparseArray<ResourceString> retVal = sDealBreakerQuestionsFlowB;

        if (sProfileFlow == FLOW_A) {
            // flow A uses the same map for now
        }

        return retVal;
    }

    /**
     * @return a list with boolean values representing deal breaker selection states for attributes.
     */
    public static SparseBooleanArray getDealBreakerUserPreferenceMap() {
        // Returns the live static map, not a copy. Writing into it changes preferences for every
        // caller without calling Genetics.
        SparseBooleanArray retVal = sDealBreakerUserPreferenceMapFlowB;

        if (sProfileFlow == FLOW_A) {
            // flow A uses the same map for now
        }

        return retVal;
    }

    static SparseArray<GenderSeekingTextHelper> getDealBreakerGenderSeekMap() {
        SparseArray<GenderSeekingTextHelper> retVal = sDealBreakerGenderTextMapFlowB;

        if (sProfileFlow == FLOW_A) {
            // flow A uses the same map for now
        }

        return retVal;
    }

	static SparseArray<GenderSeekingTextHelper> getGenderSeekMap() {
		SparseArray<GenderSeekingTextHelper> retVal = sGenderSeekingTextMapFlowB;

		if (sProfileFlow == FLOW_A) {
			// flow A uses the same map for now
		}

		return retVal;
	}

	static SparseBooleanArray getShowDealBreakerMap() {
		SparseBooleanArray retVal = sShowDealBreakerMapFlowB;

		if (sProfileFlow == FLOW_A) {
			// flow A uses the same map for now
		}

		return retVal;
	}

	/**
	 * Returns a boolean for whether to show the deal breaker option for the passed in pageNumber.
	 *
	 * @param pageNumber the wizard page number
	 * @return true if the page shows a deal breaker option.
	 */
	public static boolean isShowDealBreaker(int pageNumber) {
		int attrId = getAttributeIdFromPage(pageNumber);
		// SparseBooleanArray.get yields false for a missing key, so an unmapped page shows no deal
		// breaker option.
		return getShowDealBreakerMap().get(attrId);
	}

	/**
	 * Performs the same lookup as the Profile overload, but the helper builds its text from a
	 * seeking-gender flag instead of a profile.
	 */
	public static LocalizedString getGenderSeekText(int pageNumber, boolean isSeekingMale) {
		int attributeId = getAttributeIdFromPage(pageNumber);

		GenderSeekingTextHelper seekHelper = getGenderSeekMap().get(attributeId);
		final LocalizedString retVal;
		if (seekHelper != null) {
			retVal = seekHelper.getGenderSeekText(isSeekingMale);
		} else {
			retVal = new LocalizedString();
		}
		return retVal;
	}

	public void deleteQuestionsAndAnswers() {
		// Empties the same two tables as purgeAll, but through the instance's no-argument
		// getDatabase.
		getDatabase().delete(PROFILE_QUESTIONS, null, null);
		getDatabase().delete(PROFILE_ANSWERS, null, null);
	}
}
