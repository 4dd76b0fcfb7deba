/*
 * Gathers shared compile-time values for the app in one interface: dotted com.zentafen.* key
 * strings, integer result and message codes, screen ids, question and parameter ids, length and
 * range limits, store build flags and a navigation enum. Interface fields are implicitly public,
 * static and final, so callers read them as Constants.NAME or inherit them by implementing the
 * interface, and none of them can change at runtime. Every primitive and String field here has a
 * constant initializer, so javac copies its value into each class that reads it; after changing a
 * value, rebuild those classes too. Ints from different families reuse the same small numbers, so
 * a code only has meaning within the family it belongs to.
 */
package com.zentafen.android.matchcore;

public interface Constants {

    /**
     * These flags are compile-time boolean constants, so an if statement that tests one has its
     * untaken branch left out by javac; flipping a flag means recompiling each class that reads
     * it, and no code can change it while the app runs.
     */
    boolean TABLET_BUILD = true;

    //For GetJar building
    boolean GETJAR_BUILD = false;

    //For Amazon store building
    boolean AMAZON_BUILD = false;

    //For Samsung Build Flag
    boolean SAMSUNG_BUILD = false;

    /**
     * Set in source like the store flags above; being an interface constant, it has a single value
     * for a whole build.
     */
    boolean QA_MODE = true;

    /**
     * Needs no static or final modifier to be a constant: every interface field is implicitly
     * both.
     */
    public String LOG_TAG = "Match";

    public String AD_LOG_TAG = "admarvel";
    public String ADMARVEL_PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";
    public String ADMARVEL_SITE_ID = "YOUR_ADMARVEL_SITE_ID";

    /**
     * Like most String keys below, this one follows the dotted com.zentafen. form, keeping it
     * apart from any key without that prefix in a shared key space; the string itself, not the
     * field name, is the key value.
     */
    public static final String APP_VERSION = "com.zentafen.app.version";

    /**
     * Has thirteen entries, and ordinal() and values() follow this declaration order, so inserting
     * or moving an entry shifts the ordinal of each later one, e.g. moving Search before Matches
     * turns their ordinals 1 and 2 around. name() and valueOf() use these exact spellings, so
     * renaming an entry breaks any saved name.
     */
    public static enum NAVIGATION {
        Home,
        Matches,
        Search,
        MutualMatches,
        ReverseMatches,
        Email,
        Winks,
        Likes,
        Favorites,
        Connections,
        Views,
        MyProfile,
        Settings
    }

    public static final String IS_SEND_INSTALL_EVENT_QUEUED = "com.zentafen.android.IsSendInstallEventQueued";

    public static final String WEAR_SERVICE = "WearService";

    public static final String PROFILE_CAPTURE_WIZARD = "com.zentafen.profile.capture.wizard";

    public static final String PROFILE_CAPTURE_WIZARD_HEADLINE = "com.zentafen.profile.capture.wizard.headline";

    /**
     * Unlike its neighbours it uses an underscore name with no com.zentafen. prefix; readers and
     * writers must use this exact string.
     */
    public static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    public static final String PROFILE_CAPTURE_WIZARD_SUMMARY = "com.zentafen.profile.capture.wizard.summary";

    public static final String MATCH_WEAR_APP_INSTALL_EVENT_SENT_TO_ANALYTICS = "com.zentafen.wear.app.install.event.logged";

    /**
     * BRAND, MODEL, DEVICE, PRODUCT, MANUFACTURER and PLATFORM_ID all sit under
     * com.zentafen.platform., each with its own last word, so each device detail has a separate
     * key.
     */
    public static final String BRAND = "com.zentafen.platform.brand";

    public static final String MODEL = "com.zentafen.platform.model";

    public static final String DEVICE = "com.zentafen.platform.device";

    public static final String PRODUCT = "com.zentafen.platform.product";

    public static final String MANUFACTURER = "com.zentafen.platform.manufacturer";

    public static final String PLATFORM_ID = "com.zentafen.platform.id";

    public static final String DEVICE_OS ="com.zentafen.device.os";

    public static final String SCREEN_DENSITY = "com.zentafen.screen.density";

    public static final String MATCH_USERNAME = "com.zentafen.username";

    public static final String MATCH_HAS_PROFILE = "com.zentafen.has.profile";

    public static final String MATCH_PASSWORD = "com.zentafen.password";

    public static final String MATCH_PROFILES_VIEWED = "com.zentafen.profiles.viewed";

    public static final String MATCH_FIRST_TIME_APP_LAUNCH = "com.zentafen.first.time.app.launch";

    public static final String MATCH_APP_LAUNCH_COUNTER = "com.zentafen.app.launch.counter";

    public static final String MATCH_REFERRER = "com.zentafen.referrer";

    public static final String MATCH_PROMO_ID = "com.zentafen.promo.id";

    public static final String MATCH_AUTH_TOKEN = "com.zentafen.authtoken";

    /**
     * GCM and C2DM registration ids get two different key strings, so a value stored under one is
     * never read back through the other.
     */
    public static final String MATCH_GCM_REGISTRATION_ID = "com.zentafen.gcm.registration.id";

    public static final String MATCH_C2DM_REGISTRATION_ID = "com.zentafen.c2dm.registration.id";

    public static final String MATCH_FIRST_LOG_IN = "com.zentafen.first.log.in";

    public static final String MATCH_CONTENT_TYPE = "com.zentafen.content.type";

    public static final String MATCH_SCREEN_TYPE = "com.zentafen.screen.type";

    public static final String MATCH_USER_ID = "com.zentafen.user.id";

    public static final String MATCH_AUTO_SIGN_IN = "com.zentafen.auto.sign.in";

    public static final String MATCH_NOTI_DIALOG_SHOWN = "com.zentafen.notifications.dialog.shown";

    public static final String MATCH_FIRST_LOGIN_AFTER_REG = "com.zentafen.first.login.after.reg";

    public static final String MATCH_GENDER = "com.zentafen.gender";

    public static final String MATCH_SEEKING = "com.zentafen.seeking";

    public static final String MATCH_PHONE_NUMBER = "com.zentafen.phone.number";

    public static final String MATCH_PARTIAL_PROFILE = "com.zentafen.partial.profile";

    public static final String MATCH_PRIMARY_PHOTO_ID = "com.zentafen.primary.photo.id";

    public static final String MATCH_SPOTLIGHT_PROFILE_ID = "com.zentafen.spotlight.profile.id";

    // Profile completeness
    public static final String MATCH_PROFILE_COMPLETE_NAG_INTERVAL = "com.zentafen.profile.complete.nag.interval";
    public static final String MATCH_PROFILE_EMAIL_RFF_NAG_INTERVAL = "com.zentafen.profile.complete.nag.interval";


    public static final String MATCH_CONNECTION_DATA = "com.zentafen.connection.data";

    public static final String MATCH_PROFILE_DATA = "com.zentafen.profile.data";
    public static final String MATCH_PROFILE_TYPE = "com.zentafen.profile.type";

    public static final String MATCH_EMAIL_DATA = "com.zentafen.email.data";

    public static final String MATCH_PHOTO_DATA = "com.zentafen.photo.data";

    public static final String MATCH_FAVORITE_DATA = "com.zentafen.favorite.data";

    public static final String MATCH_MAIL_TYPE = "com.zentafen.mail.type";

    public static final String MATCH_READ_MAIL_TYPE = "com.zentafen.read.mail.type";

    public static final String MATCH_PARAMETER_TYPE = "com.zentafen.parameter.type";

    public static final String MATCH_PARAMETER_VALUE = "com.zentafen.parameter.value";

    public static final String MATCH_PARAMETER_CHOICES = "com.zentafen.parameter.choices";

    public static final String MATCH_PARAMETER_POSITION = "com.zentafen.parameter.position";

    public static final String MATCH_SAVE_EDIT = "com.zentafen.parameter.choices";

    public static final String MATCH_COMPOSE_MESSAGE = "com.zentafen.compose.message";

    public static final String MATCH_COMPOSE_SUBJECT = "com.zentafen.compose.subject";

    public static final String MATCH_ANDROID_USER_AGENT = "com.zentafen.android.useragent";

    public static final String MATCH_AUTHENTICATION_FAILED = "com.zentafen.authentication.failed";

    public static final int API_PARAMETER = 1;

    public static final String MATCH_ALERTS_PHONE_NUMBER = "com.zentafen.alerts.phone.number";

    public static final String MATCH_ALERTS_EMAIL = "com.zentafen.alerts.email";

    public static final String MATCH_ALERTS_WINKS = "com.zentafen.alerts.winks";

    public static final String MATCH_PENDING_PHOTOS = "com.zentafen.pending.photo";

    public static final String MATCH_USER_PHOTO_NUM = "com.zentafen.user.photo.num";

    public static final String MATCH_USER_PHOTO_CUR = "com.zentafen.user.photo.cur";

    public static final String MATCH_ENABLE_EMAIL = "com.zentafen.enable.email";

    public static final String MATCH_ENABLE_WINKS = "com.zentafen.enable.winks";

    public static final String MATCH_AB_TEST_FLAG = "com.zentafen.abtest.flag";

    //Matches
    public static final String MATCH_MIXER_LAST_RATED_PROFILE = "com.zentafen.android.mixer.currentprofile";

    /**
     * Mixer counters and timestamp share the com.zentafen.android.mixer prefix; keep new mixer keys
     * under it for consistency.
     */
    public static final String MATCH_MIXER_TOTAL_VIEWS = "com.zentafen.android.mixer.totalviews";

    public static final String MATCH_MIXER_TOTAL_LIKES = "com.zentafen.android.mixer.totallikes";

    public static final String MATCH_MIXER_TIME_STAMP = "com.zentafen.android.mixer.timestamp";

    public static final String MATCH_ENABLE_AUTO_LOGIN = "com.zentafen.enable.auto.login";

    public static final String MATCH_SHOW_TAB = "com.zentafen.show.tab";

    public static final String MATCH_CATEGORY_TYPE = "com.zentafen.category.type";

    public static final String MATCH_EDIT_CATEGORY_TYPE = "com.zentafen.attribute.edit.type";

    public static final String MATCH_UPLOAD_PHOTO_TYPE = "com.zentafen.upload.photo.type";

    public static final String MATCH_NAG_MULTIPLIER = "com.zentafen.nag.multiplier";

    public static final String MATCH_FREE_TRIAL_LINK = "com.zentafen.free.trial.link";

    public static final String MATCH_SUBSCRIPTION_URL = "com.zentafen.subscription.url";

    public static final String MATCH_SUB_WALL_ELEMENT_ID = "com.zentafen.sub.wall.element.id";

    public static final String MATCH_SUB_CONFIRMATION_PAGE = "com.zentafen.sub.confirmation.page";

    //Photo Dialog
    public static final String IMAGE_TYPE = "IMAGE_TYPE";

    //Profile Dialog
    public static final String ELEMENT_ID = "ELEMENT_ID";

    //Profile Complete Nag
    public static final String MATCH_PROFILE_POPUP_COUNT = "com.zentafen.profile.popup.count";

    public static final String MATCH_PROFILE_POPUP_ID = "com.zentafen.profile.popup.id";

    public static final String MATCH_PROFILE_SELF_ANSWERS = "com.zentafen.profile.self.answers";

    public static final String MATCH_PROFILE_WIZARD_QUESTION_TEXT = "com.zentafen.wizard.question.text";

    /**
     * The key string is a fully qualified class name, not the usual com.zentafen.* pattern; it is
     * used only as a key here.
     */
    public static final String MATCH_PROFILE_PAGE_DATA = "com.zentafen.android.matchcore.dto.Page";

    public static final String MATCH_PROFILE_SELECTED_ANSWERS = "com.zentafen.profile.selected.answers";

    /**
     * Its string does not start with com.zentafen. as most keys here do; match it exactly rather
     * than building it from that prefix.
     */
    public static final String MATCH_REGISTRATION_SCREEN_FLOW = "com.registration.screen.flow";

    public static final String MATCH_PROFILE_SEEKING_ANSWERS = "com.zentafen.profile.seeking.answers";

    public static final String MATCH_QUESTION_TITLE = "com.zentafen.question.title";

    public static final String MATCH_QUESTION_SINGLE_VALUE = "com.zentafen.question.single.value";

    public static final String MATCH_QUESTION_REQUIRED = "com.zentafen.question.required";

    /**
     * Gender pairing codes are Strings, not ints, so compare them with equals(); together with
     * MEN_SEEK_MEN "1", WOMEN_SEEK_WOMEN "3" and WOMEN_SEEK_MAN "4" further down, the four
     * pairings use the distinct values "1" to "4".
     */
    public static final String MAN_SEEK_WOMEN = "2";

    public static final String MATCH_PROFILES_EMAIL_RFF = "com.zentafen.profiles.EmailRff";
    public static final String MATCH_BASIC_SUB = "com.zentafen.basic.sub";

    // No subscription
    public static final String MATCH_SHOW_ADS = "com.zentafen.show.ads";
    public static final String MATCH_USE_CURRENT_LOCATION = "com.zentafen.use.current.location";
    public static final String MATCH_ASK_USE_LOCATION = "com.zentafen.ask.use.location";

    public static final String MATCH_EVER_LOGGED_IN = "com.zentafen.ever.logged.in";

    // Tips N Tricks
    public static final String SHOW_TIPS_N_TRICKS = "com.zentafen.tips.n.tricks";
    /**
     * Each tips key below is a separate string, so the shown state of one tip is kept apart from
     * every other.
     */
    public static final String SHOW_SWIPEY_TIPS = "com.zentafen.swipey.tips";
    /**
     * This key starts with com.filtered. instead of com.zentafen.; code that builds or filters
     * keys by prefix has to allow for it.
     */
    public static final String SHOW_EMAIL_FILTERED_FOLDER_LIST_TIPS_N_TRICKS = "com.filtered.match.folderlist.tips.n.tricks";
    public static final String SHOW_EMAIL_MESSAGES_FOLDER_LIST_TIPS_N_TRICKS = "com.zentafen.messages.folderlist.tips.n.tricks";
    public static final String SHOW_EMAIL_TRASH_FOLDER_LIST_TIPS_N_TRICKS = "com.zentafen.trash.folderlist.tips.n.tricks";
    public static final String SHOW_EMAIL_DRAFTS_FOLDER_LIST_TIPS_N_TRICKS = "com.zentafen.drafts.folderlist.tips.n.tricks";
    public static final String SHOW_EMAIL_DASH_TIPS_N_TRICKS = "com.zentafen.emaildash.tips.n.tricks";
    public static final String SHOW_EMAIL_CONVERSATION_LIST_TIPS_N_TRICKS = "com.zentafen.conversationlist.tips.n.tricks";

    public static final String MATCH_SHOW_DRAFT_INSTRUCTIONS_KEY = "com.zentafen.android.showdraftinstructions";

    public static final String USERNAME_HANDLE = "com.zentafen.username";
    public static final String MATCH_SERVER_ENVIRONMENT = "com.zentafen.server.environment";

    // Profile Save Data
    public static final String MATCH_PROFILE_SAVE_DATA = "com.zentafen.profile.save.data";

    // Android 1.5 version string
    public static final String CUPCAKE = "1.5";

    // Boolean values as strings
    public static final String FALSE = "false";

    /**
     * Lower-case like FALSE, the same text Boolean.toString gives; a "true".equals(value) check is
     * case-sensitive, while Boolean.parseBoolean ignores case.
     */
    public static final String TRUE = "true";

    // 1 is male
    public static final String MALE_VALUE = "1";

    // 2 is female
    public static final String FEMALE_VALUE = "2";

    // Male String Value
    public static final String MALE_STRING = "Male";

    // Female String Value
    public static final String FEMALE_STRING = "Female";

    // WHAT IS YOUR GENDER
    public static final int WHAT_IS_YOUR_GENDER = 9999;

    // What Do You Have Pets
    public static final int WHICH_PETS_DO_YOU_HAVE = 598;

    // WHAT YOU ARE LOOKING FOR LABEL
    public static final int WHO_ARE_YOU_LOOKING_FOR = 347;

    // Bodytype Question ID
    public static final int YOUR_BODY_TYPE = 353;

    // Interest Sports Question ID
    public static final int YOUR_INTEREST_SPORTS = 361;

    // Common Interest key for targeted values
    public static final int SEEKING_COMMON_INTERESTS = 571;

    // Profession Key for targeted values
    public static final int SEEKING_PROFESSION = 435;

    // Their Bodytype Question ID
    public static final int THEIR_BODY_TYPE = 75;

    // Does your date have kids?
    public static final int DOES_YOU_DATE_HAVE_KIDS = 76;

    //How Tall Are You
    public static final int HOW_TALL_ARE_YOU = 522;

    //How Tall Should She Be?
    public static final int HOW_TALL_SHOULD_SHE_BE = 177;

    // Unknown error
    public static final int UNKNOWN_ERROR = 99;

    public static final int REGISTRATION_SUCCESS = 108;

    // Profile type user
    public static final int PROFILE_USER = 13;

    // Profile type spotlight
    public static final int PROFILE_SPOTLIGHT = 15;

    // Profile type new user
    public static final int PROFILE_NEW_USER = 16;

    // Public profile view
    public static final int PROFILE_PUBLIC_VIEW = 17;

    // Private profile view
    public static final int PROFILE_PRIVATE_VIEW = 18;

    /**
     * Result and action codes fill the range 100 to 122 with one constant per number (MAX_AGE also
     * equals 121 but is an age limit, not a code), so a new code in this family needs a number
     * outside that span.
     */
    public static final int USER_SIGN_OUT = 100;

    public static final int PROFILE_HIDDEN = 109;

    // Reload the current screen
    public static final int RELOAD_SCREEN = 99;

    // User Subscribed
    public static final int USER_SUBSCRIBE = 106;

    /**
     * Request results come in pairs where the failure code is the success code plus one: 210 and
     * 211 here, and likewise 200/201, 212/213, 215/216 and further pairs up to 243/244, plus
     * SUBSCRIPTION_SUCCESS 120 and SUBSCRIPTION_FAILED 121.
     */
    public static final int SINGLE_EMAIL_FAILED = 211;

    public static final int SINGLE_EMAIL_SUCCESS = 210;

    public static final int MY_PROFILE_SUCCESS = 239;

    public static final int MY_PROFILE_FAILED = 240;

    public static final int SEND_ANALYTICS_SUCCESS = 241;

    public static final int SEND_ANALYTICS_FAILED = 242;

    public static final int REQUEST_VERSION_SUCCESS = 243;

    public static final int REQUEST_VERSION_FAILED = 244;

    public static final int AUTHENTICATION_FAILED = 244;

    public static final int REGISTER_SUCCESS = 217;

    public static final int REGISTER_FAILED = 218;

    public static final int ADD_FAVORITE_SUCCESS = 219;

    public static final int ADD_FAVORITE_FAILED = 220;

    /**
     * Lowest of the 2xx request codes; MIN_SUMMARY_LENGTH is also 200 but is a length, which shows
     * why an int here must be compared only against its own family.
     */
    public static final int APP_LOGIN_SUCCESS = 200;

    public static final int APP_LOGIN_FAILED = 201;

    public static final int EXISTING_USER = 107;

    // Mail tabs
    public static final int INBOX_TAB = 0;

    /**
     * Tab positions are zero-based and consecutive, INBOX_TAB 0, SENT_ITEMS_TAB 1 and WINKS_TAB 2,
     * so they line up with positions in a three-tab list.
     */
    public static final int SENT_ITEMS_TAB = 1;

    public static final int WINKS_TAB = 2;

    // Email types
    public static final int TYPE_INBOX_EMAIL = 1;

    /**
     * Email types run 1 to 3 while tab positions run 0 to 2, so one number means different things
     * in each: 1 is SENT_ITEMS_TAB but TYPE_INBOX_EMAIL; never pass one where the other is
     * expected.
     */
    public static final int TYPE_SENT_EMAIL = 2;

    public static final int TYPE_NON_READ = 3;

    // Mail response codes
    public static final int MAIL_START = 202;

    /**
     * Mail codes go start, data, finish, failed as 202 to 205; winks repeat the pattern at 206 to
     * 209, photos at 235 to 238 and generic data at 90 to 93, so the offset from the start code
     * gives the phase, e.g. 207 - 206 = 1 is WINKS_DATA.
     */
    public static final int MAIL_DATA = 203;

    public static final int MAIL_FINISH = 204;

    public static final int MAIL_FAILED = 205;

    // Winks response codes
    public static final int WINKS_START = 206;

    public static final int WINKS_DATA = 207;

    public static final int WINKS_FINISH = 208;

    public static final int WINKS_FAILED = 209;

    public static final int SINGLE_VALUE = 4;

    /**
     * Save actions use 101 to 105 for refine and the first parameter saves; headline, summary and
     * height range sit at 113, 114 and 117 because 106 to 112 are held by other codes here.
     */
    public static final int REFINE_SAVE = 101;

    public static final int PARAMETER_SAVE_MULTIPLE = 102;

    public static final int PARAMETER_SAVE_AGE_RANGE = 103;

    public static final int PARAMETER_SAVE_DISTANCE = 104;

    public static final int PARAMETER_SAVE_POSTAL = 105;

    public static final int PARAMETER_SAVE_HEADLINE = 113;

    public static final int PARAMETER_SAVE_SUMMARY = 114;

    public static final int PARAMETER_SAVE_HEIGHT_RANGE = 117;

    public static final int SEND_WINK_SUCCESS = 215;

    public static final int SEND_WINK_FAILED = 216;

    public static final int PROFILE_SUCCESS = 212;

    // Can't load profile
    public static final int PROFILE_FAILED = 213;

    /**
     * Image results are spread out, with data at 214, failure at 233 and skip at 234, so they do
     * not follow the success-plus-one pairing of the other request codes.
     */
    public static final int IMAGE_DATA = 214;

    public static final int SEND_MAIL_SUCCESS = 221;

    public static final int SEND_MAIL_FAILED = 222;

    public static final int UPDATE_LOCATION_SUCCESS = 223;

    public static final int UPDATE_LOCATION_FAILED = 224;

    public static final int UPLOAD_PHOTO_SUCCESS = 225;

    public static final int UPLOAD_PHOTO_FAILED = 226;

    public static final int UPDATE_PROFILE_SUCCESS = 227;

    public static final int UPDATE_PROFILE_FAILED = 228;

    public static final int UPDATE_ALERTS_SUCCESS = 229;

    public static final int UPDATE_ALERTS_FAILED = 230;

    public static final int CONTENT_COPY_SUCCESS = 231;

    public static final int CONTENT_COPY_FAILED = 232;

    public static final int IMAGE_DATA_FAILED = 233;

    public static final int IMAGE_DATA_SKIP = 234;

    public static final int PHOTO_START = 235;

    public static final int PHOTO_PACKAGE = 236;

    public static final int PHOTO_FINISH = 237;

    public static final int PHOTO_FAILED = 238;

    public static final int DATA_START = 90;

    public static final int DATA_PACKAGE = 91;

    public static final int DATA_FINISH = 92;

    public static final int DATA_FAILED = 93;

    // Progress bar and timeout messages
    public static final int HIDE_PROGRESS_BAR = 250;

    /**
     * The UI control codes 250 to 252 sit just above the request codes, whose highest value is
     * 244.
     */
    public static final int SHOW_PROGRESS_BAR = 251;

    public static final int SHOW_TIMEOUT_MSG = 252;

    /**
     * Refer to this key through the constant instead of retyping it, because its string is not
     * spelled the same as the constant's name.
     */
    public static final String IMAGE_BYTE_ARRAY = "IMAGE_BYTE_ARAY";

    // Network timeout
    public static final long NETWORK_TIMEOUT = 45000;

    // Impatient Timeout for UI calls
    public static final long IMPATIENT_NETWORK_TIMEOUT = 15000;

    // Move the App to background
    public static final int MINIMIZE_APPLICATION = 110;

    public static final int OWN_PROFILE_HIDDEN = 119;

    // Subscription Success
    public static final int SUBSCRIPTION_SUCCESS = 120;

    // Subscription failed
    public static final int SUBSCRIPTION_FAILED = 121;

    public static final int SUBSCRIBE_FROM_STREAM = 122;

    // Q And A Element ID Profile
    public static final int QUESTION_ID = 0;

    /**
     * QUESTION_ID, QUESTION_TEXT and ANSWER_TEXT take 0, 1 and 7, while ANSWER_ID, ANSWER_NAME and
     * ANSWER_SHORTNAME take 1, 2 and 3, so the same small numbers recur across groups; keep each
     * value with its own group.
     */
    public static final int QUESTION_TEXT = 1;

    public static final int ANSWER_TEXT = 7;

    public static final String ANSWER = "Answer";

    public static final String ANSWER_TYPE = "AnswerType";

    /**
     * Here headline is 0 and summary is 1, whereas as parameters PARAM_HEADLINE is 11 and
     * PARAM_SUMMARY is 12; the two numberings are separate and cannot stand in for each other.
     */
    public static final int ANSWER_SUMMARY = 1;

    public static final int ANSWER_HEADLINE = 0;

    public static final int ANSWER_ID = 1;

    public static final int ANSWER_NAME = 2;

    public static final int ANSWER_SHORTNAME = 3;

    public static final String MUTLI_RESPONSE_NUM = "MultiResponseNum";

    public static final int IS_REQUIRED = 5;

    /**
     * Both store links, a web http URL and a market: scheme URI, carry the same application id in
     * their query, so a change to that id must be made in both strings.
     */
    public static final String AMAZON_APP_STORE_URI = "http://www.amazon.com/gp/mas/dl/android?p=com.zentafen.android.reachmobile";

    public static final String ANDROID_MARKET_URI = "market://details?id=com.zentafen.android.reachmobile";
    // Parameter Variable

    public static final int PARAM_SUMMARY = 12;
    /**
     * PARAM_ values from PARAM_AGE 0 to PARAM_HEIGHT 17 use each number from 0 to 17 exactly once
     * though declared out of order, so an array indexed by them needs length 18 and a new
     * parameter would take 18.
     */
    public static final int PARAM_HEADLINE = 11;
    public static final int PARAM_POLITICAL = 13;
    public static final int PARAM_EXERCISE = 14;
    public static final int PARAM_HAS_KIDS = 15;
    public static final int PARAM_WANT_KIDS = 16;
    public static final int PARAM_HEIGHT = 17;
    public static final int PARAM_AGE = 0;
    public static final int PARAM_RELATIONSHIP = 1;
    public static final int PARAM_BODY_TYPE = 2;
    public static final int PARAM_ETHNICITY = 3;
    public static final int PARAM_EDUCATION = 4;
    public static final int PARAM_INCOME = 5;
    public static final int PARAM_DRINK = 6;
    public static final int PARAM_SMOKE = 7;
    public static final int PARAM_RELIGION = 8;
    public static final int PARAM_DISTANCE = 9;
    public static final int PARAM_POSTAL = 10;

    // Parameter Variable Maximun Character
    public static final int MAX_CHARACTERS_HEADLINE = 140;
    public static final int MAX_CHARACTERS_ESSAY = 4000;
    /**
     * With MAX_CHARACTERS_HEADLINE 140 this gives headline lengths from 2 to 140, so a
     * one-character headline falls below the minimum; MIN_SUMMARY_LENGTH 200 likewise sits far
     * under the 4000 essay maximum.
     */
    public static final int MIN_HEADLINE_LENGTH = 2;
    public static final int MIN_SUMMARY_LENGTH = 200;

    // Parammeter Constant
    public static final int MIN_AGE = 18;
    /**
     * Read as inclusive bounds, 18 to 121 allows 121 - 18 + 1 = 104 ages; DEFAULT_LOWER_AGE 18 and
     * DEFAULT_UPPER_AGE 35 both lie inside it.
     */
    public static final int MAX_AGE = 121;
    /**
     * Read as feet plus inches, the height bounds span 3 ft 0 in to 8 ft 11 in, that is 3 * 12 =
     * 36 to 8 * 12 + 11 = 107 inches; MAX_HEIGHT_IN 11 keeps the inch part under a full foot.
     */
    public static final int MIN_HEIGHT_FT = 3;
    public static final int MAX_HEIGHT_FT = 8;
    public static final int MIN_HEIGHT_IN = 0;
    public static final int MAX_HEIGHT_IN = 11;
    // Profile constant

    public static final String MEN_SEEK_MEN = "1";
    public static final String WOMEN_SEEK_WOMEN = "3";
    public static final String WOMEN_SEEK_MAN = "4";
    // Update the match widget
    public static final String MATCH_WIDGET_RELOAD = "com.zentafen.widget.reload";
    /**
     * An int value among String keys; nothing in this interface fixes the unit of this frequency.
     */
    public static final int DEFAULT_WIDGET_UPDATE_FREQUENCY = 1;
    public static final String MATCH_WIDGET_UPDATE_FREQUENCY = "com.zentafen.widget.update.frequency";
    public static final String MATCH_WIDGET_REFRESH = "com.zentafen.widget.refresh";
    public static final String MATCH_WIDGET_SIGN_IN = "com.zentafen.widget.sign.in";
    public static final String MATCH_WIDGET_SIGN_OUT = "com.zentafen.widget.sign.out";

    // Last used language and country
    public static final String MATCH_USER_LAST_LANGUAGE = "com.zentafen.android.user.lastlanguage";
    public static final String MATCH_USER_LAST_COUNTRY = "com.zentafen.android.user.lastcountry";

    // Nag Screen
    public static final int ROA_NAG_INTERVAL = 25;

    public static final int EMAIL_AREA_ID_STARBUCKS = 33;

    // Profile wizard constants
    public static final String PROFILE_WIZARD_LAST_POSITION = "com.zentafen.profilewizard.last_position_";
    /**
     * Like PROFILE_WIZARD_LAST_POSITION, this string ends in an underscore instead of a word, so
     * any text appended to it follows directly after that underscore.
     */
    public static final String PROFILE_WIZARD_DEALBREAKER_PREF = "com.zentafen.profilewizard.dealbreaker_pref_";

    // Profile
    public static final int SAVE_EDIT_PROFILE_CATEGORY = 112;

    public static final int SAVE_EDIT_PROFILE_PARAMETER = 111;

    // Screen ids
    public static final int SCREEN_LOGIN = 2;

    /**
     * Screen ids are distinct from one another: they cover 2 to 37 except 23, plus 555 for
     * SCREEN_HOME, declared out of numeric order; some reuse values of other families, e.g.
     * SCREEN_PHOTO_VIEWER and PROFILE_PUBLIC_VIEW are both 17.
     */
    public static final int SCREEN_EDIT_PROFILE = 26;

    public static final int SCREEN_PROFILE = 6;

    public static final int SCREEN_SIGNUP = 19;

    public static final int SCREEN_HOME = 555;

    public static final int SCREEN_SEARCH = 5;

    public static final int SCREEN_WINKS = 4;

    public static final int SCREEN_MAIL = 3;

    public static final int SCREEN_VIEWED_ME = 7;

    public static final int SCREEN_MESSAGES = 8;

    public static final int SCREEN_READ_MAIL = 9;

    public static final int SCREEN_PHOTO_GALLERY = 22;

    public static final int SCREEN_PHOTO_VIEWER = 17;

    public static final int SCREEN_REFINE_SEARCH = 10;

    public static final int SCREEN_REFINE_PARAMETER = 11;

    public static final int SCREEN_SENT_ITEMS = 16;

    public static final int SCREEN_COMPOSE_MAIL = 20;

    public static final int SCREEN_INBOX = 15;

    public static final int SCREEN_FAVORITES = 13;

    public static final int SCREEN_CONNECTIONS = 14;

    public static final int SCREEN_NEWS = 12;

    public static final int SCREEN_SETTINGS = 18;

    public static final int SCREEN_PROFILE_ANSWER = 24;

    public static final int SCREEN_NATIVE_LOCATION = 25;

    public static final int SCREEN_PROFILE_EDIT_CATEGORY = 28;

    public static final int SCREEN_MY_PROFILE_HOME = 27;

    // Error Code
    public static final int AUTHENTICATION_FAILED_ERR_CODE = 1005;

    /**
     * Belongs to the SCREEN_ ids despite sitting among the error codes, and continues their
     * numbering at 29.
     */
    public static final int SCREEN_UPLOAD_PHOTO = 29;

    /**
     * Like AUTHENTICATION_FAILED_ERR_CODE 1005, this error code lies outside the 2xx message
     * range, and AUTHENTICATION_FAILED is a separate constant with a different value.
     */
    public static final int AUTHENTICATION_KEY_EXPIRED_CODE = 7777;

    public static final int SCREEN_SETTINGS_AUTO_SIGN_IN = 30;

    public static final int SCREEN_SETTINGS_TEXT_ALERTS = 31;

    public static final int SCREEN_NEW_SUBSCRIPTION = 33;

    public static final int SCREEN_SETTINGS_NOTIFICATIONS = 32;

    public static final int SCREEN_SETTINGS_WIDGET = 34;

    public static final int SCREEN_SPOTLIGHT = 35;

    public static final int SCREEN_SUBSCRIPTION = 21;

    public static final int SCREEN_EDIT_PROFILE_PETS = 36;

    public static final int SCREEN_SETTINGS_CHANGE_PASSWORD = 37;

    /**
     * Far above every other int here, whose next largest is 9999, so it cannot coincide with any
     * screen id or code defined in this interface.
     */
    public static final int TRACK_CAME_FROM_GALLERY = 6477334;

    // Own Profile Save Settings
    public static final int SETTINGS_SAVE_AUTO_SIGN_IN = 116;

    /**
     * Settings saves take 115, 116 and 118; the 117 between them is PARAMETER_SAVE_HEIGHT_RANGE,
     * so both kinds of save share the 1xx range.
     */
    public static final int SETTINGS_SAVE_TEXT_ALERTS = 115;

    /**
     * The ATTRIBUTE_EDIT_ values are spread over this block but use 0 to 6 once each, BASICS 0,
     * APPEARANCE 1, INTERESTS 2, LIFESTYLE 3, VALUES 4, MY_DATE 5, INTRO 6, so they fit seven
     * consecutive positions.
     */
    public static final int ATTRIBUTE_EDIT_APPEARANCE = 1;

    public static final int SETTINGS_SAVE_WIDGET = 118;

    public static final int ATTRIBUTE_EDIT_VALUES = 4;

    // Picture types
    public static final int PICTURE_STHUMB = 1;

    /**
     * Picture types use 1, 2 and 3 with nothing at 0, so a zero or unset int matches none of them.
     */
    public static final int PICTURE_THUMB = 2;

    public static final int PICTURE_STANDARD = 3;

    public static final int PROGRESS_DIALOG_ID = 1;

    /**
     * Equals MIN_AGE, so the default range begins at the lowest allowed age and runs to
     * DEFAULT_UPPER_AGE 35, which is 18 ages counting both ends.
     */
    public static final int DEFAULT_LOWER_AGE = 18;

    public static final int DEFAULT_UPPER_AGE = 35;

    public static final int ATTRIBUTE_EDIT_BASICS = 0;

    public static final int ATTRIBUTE_EDIT_INTERESTS = 2;

    public static final int ATTRIBUTE_EDIT_LIFESTYLE = 3;

    public static final int ATTRIBUTE_EDIT_MY_DATE = 5;

    public static final int ATTRIBUTE_EDIT_INTRO = 6;

    // External screens
    public static final int EXTERNAL_SCREEN_GALLERY = 53;

    /**
     * External screen codes use 50 to 53, a block no other int in this interface occupies.
     */
    public static final int EXTERNAL_CALL_US = 52;

    public static final int EXTERNAL_SCREEN_CAMERA = 50;

    public static final int EXTERNAL_SUBSCRIPTION_LINK = 51;

    /**
     * The only negative int in this interface, so it cannot match any screen id, tab, parameter or
     * code defined here.
     */
    public static final int EDIT_INTRO = -100;

    // Signup variables
    public static final int SIGNUP_FROM_SPOTLIGHT_PROFILE = 190;

    /**
     * Signup sources take 190, 191 and 192, consecutive and outside every other range used here.
     */
    public static final int SIGNUP_FROM_LOGIN_SCREEN = 191;

    public static final int SIGNUP_FROM_SPOTLIGHT_START_NOW = 192;

    /**
     * These element keys are plain words with no prefix, like the login bundle keys below; senders
     * and receivers must use the exact casing.
     */
    public static final String ELEMENTS = "Elements";

    public static final String ELEMENT_DATA = "ElementData";

    public static final String ELEMENT_IMAGES = "ElementImages";

    // Bundle keys for login
    public static final String LOGIN_USERNAME = "Username";

    /**
     * Bundle keys are plain words, not com.zentafen.* strings; sender and receiver must use these
     * exact names.
     */
    public static final String LOGIN_PASSWORD = "Password";

}
