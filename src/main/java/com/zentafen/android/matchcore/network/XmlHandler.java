/*
 * Collects the text of a SAX-parsed XML response into Android Bundles keyed by element name. It
 * builds either one Bundle for the whole document or a list with one Bundle per repeated record
 * element. A caller sets the mode and record type with setMultiResponse, runs the parse, then
 * reads getResponse, or getMultiResponse and getNumResponses. startElement remembers the current
 * tag and, in list mode, advances the record index when the type's record tag opens. characters
 * stores or appends text under that tag in the current Bundle, converting a fixed set of numeric
 * tags to int. startDocument resets the collection for the active mode, so each parse replaces the
 * previous result of that mode.
 */
package com.zentafen.android.matchcore.network;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The String constants are element names as they appear in responses. Inside this class they are
 * read only by isSecretTag and isIntTag, while record tags are matched through literals equal to
 * EMAIL, SEARCH_PROFILE, NEWS, WINK and PHOTO.
 */
public class XmlHandler extends DefaultHandler {
    
    private static final String XML_LOG_TAG = "MatchXML";
    /**
     * While true, every text chunk is logged with its tag, except that AuthToken and Password
     * values are masked by isSecretTag.
     */
    private static final boolean DEBUG_XML = true;

    /* XML tags names */
    public static final String USER_ID = "UserId";
    /**
     * Email is also the record tag for TYPE_INBOX, so in that mode every element named Email, at
     * any depth, opens a new record.
     */
    public static final String EMAIL = "Email";
    public static final String OTHER_HANDLE = "OtherHandle";
    public static final String PASSWORD = "Password";
    public static final String AUTH_TOKEN = "AuthToken";
    public static final String HANDLE = "Handle";
    public static final String OTHER_USER_ID = "OtherUserId";
    public static final String PHOTO_URL = "PhotoUrl";
    
    public static final String IS_SUBSCRIBED = "IsSubscribed";
    public static final String BASIC_SUB = "BasicSub";
    public static final String SHOW_IN_APP_ADVERTISING = "ShowInAppAdvertising";
    public static final String UPDATE_APP_LINK = "UpdateAppLink";
    public static final String SUBSCRIPTION_CONFIRMATION_PAGE = "SubscriptionConfirmationPage";
    public static final String CLIENT_OS = "ClientOs";
    public static final String APP_VERSION = "AppVersion";
    public static final String ONE_CLICK_ADD_ON_LINK = "OneClickAddOnLink";
    public static final String ONE_CLICK_ADD_ON_COPY = "OneClickAddOnCopy";
    public static final String ONE_CLICK_ADD_ON_TRIAL_COPY = "OneClickAddOnTrialCopy";
    public static final String FREE_TRIAL_LINK = "FreeTrialLink";
    public static final String FREE_TRIAL_COPY = "FreeTrialCopy";
    public static final String FREE_TRIAL_FOR_WHOS_VIEWED_ME_COPY = "FreeTrialForWhosViewedMeCopy";
    public static final String NEW_DAILY_5_INTERESTS = "NewDaily5Interests";
    public static final String NEW_DAILY_5_PCIKS = "NewDaily5Picks";
    public static final String NEW_MATCH_TALKS = "NewMatchTalks";
    public static final String CALL_US_NUMBER = "CallUsNumber";
    public static final String IS_USER_IN_MOBILE_SUB_WINDOW = "IsUserInMobileSubWindow";
     
    public static final String BRAND_ID = "BrandId";
    public static final String CPV_ID = "Cpv";
    public static final String PROMO_ID = "PromoId";
    public static final String RECEIVED_WINK = "ReceivedWink";
    public static final String SENT_WINK = "SentWink";

    /* User settings */
    public static final String DISCLOSE_LOCATION = "DiscloseLocation";
    public static final String HAS_PROFILE = "HasProfile";
    public static final String ENABLE_MAPS = "EnableMaps";
    public static final String PROFILE_ONCE = "ProfileOnce";
    public static final String PROFILE_ON = "ProfileOn";
    public static final String CLIENT_APP_VERSION = "ClientAppVersion";
    public static final String PROFILE_COMPLETE_NAG_INTERVAL = "ProfileCompleteNagInterval";

    /* User settings - email alerts */
    public static final String EMAIL_ALERTS = "EmailAlerts";
    /**
     * News is the record tag for TYPE_NEWS, matched by startElement in list mode.
     */
    public static final String NEWS = "News";
    public static final String MAIL_ME = "MailMe";
    /**
     * Wink is the record tag for TYPE_WINKS.
     */
    public static final String WINK = "Wink";
    public static final String ONLINE = "Online";

    /* User settings - sms alerts */
    public static final String SMS_ALERTS = "SmsAlerts";
    public static final String NO_MOBILE_NUMBER = "NoMobileNumber";

    public static final String ORDER_BY = "OrderBy";
    public static final String USE_CURRENT_LOCATION = "usecurrentlocation";
    public static final String ONLINE_NOW = "OnlineNow";
    public static final String PHOTO_ONLY = "PhotoOnly";
    public static final String IS_FAVORITE = "IsFavorite";
    public static final String IS_PLATINUM = "IsPlatinum";
    public static final String IS_PROMO_ELIGIBLE = "IsPromoEligible";

    public static final String PAGE = "Page";
    public static final String IMAGE_URL = "ImageUrl";
    public static final String URL_CODE = "UrlCode";
    public static final String NUMBER_OF_RESULTS = "NumberOfResults";

    public static final String POSTAL = "Postal";
    public static final String STATE_CODE = "StateCode";
    public static final String STATE_ABV = "StateAbv";
    public static final String CITY_NAME = "CityName";
    public static final String CITY_CODE = "CityCode";
    public static final String COUNTRY = "Country";
    public static final String COUNTRY_ABV = "CountryAbv";
    public static final String COUNTRY_CODE = "CountryCode";
    public static final String NEW_MAIL_COUNT = "NewMailCount";
    public static final String INBOX_COUNT = "InboxCount";
    public static final String FAV_COUNT = "FavCount";
    public static final String CONN_COUNT = "ConnCount";
    public static final String SENT_COUNT = "SentCount";
    public static final String TRASH_COUNT = "TrashCount";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String POSTAL_CODE = "PostalCode";
    public static final String AGE = "Age";
    public static final String HEADLINE = "Headline";
    public static final String RELIGION = "Religion";
    public static final String SMOKE = "Smoke";
    public static final String DRINK = "Drink";
    public static final String BDAY = "Bday";
    public static final String INCOME = "Income";
    public static final String EDUCATION = "Education";
    public static final String EDU = "Edu";
    public static final String POLITICAL_VIEW = "PoliticalView";
    public static final String TYPE = "Type";
    public static final String MARITAL = "Marital";
    public static final String EYE_COLOR = "EyeColor";
    public static final String HAIR_COLOR = "HairColor";
    public static final String BODY_TYPE = "BodyType";
    public static final String LOCATION = "Location";
    public static final String LANGUAGES = "Languages";
    public static final String BIRTHDAY = "Birthday";
    public static final String MOBILE = "Mobile";
    public static final String PHOTO_COUNT = "PhotoCount";
    public static final String PENDING_PHOTO_COUNT = "PendingPhotoCount";
    public static final String HAVE_KIDS = "HaveKids";
    public static final String WANT_KIDS = "WantKids";
    public static final String SEEKING = "Seeking";
    public static final String HAS_KIDS = "HasKids";
    public static final String WINK_ALLOWED = "WinkAllowed";

    public static final String MOBILE_ID = "MobileId";
    public static final String MOBILE_NUMBER = "MobileNumber";

    public static final String ESSAY_TEXT = "EssayText";
    public static final String RELIGION_ESSAY = "ReligionEssay";
    public static final String PETS_ESSAY = "PetsEssay";
    public static final String JOB_ESSAY = "JobEssay";
    public static final String ETHNIC_ESSAY = "EthnicEssay";
    public static final String FAVORITE_HOT_SPOTS = "FavoriteHotSpots";
    public static final String FAVORITE_THINGS = "FavoriteThings";
    public static final String SPORTS_AND_EXERCISE = "SportsAndExercise";
    public static final String EXERCISE_HABITS = "ExerciseHabits";
    public static final String CARRIER = "Carrier";
    public static final String DEVICE_MODEL_NUMBER = "DeviceModelNumber";
    
    /* Photo management */
    public static final String BANNER_ID = "BannerId";
    public static final String APPROVED = "Approved";
    public static final String BLOCKED = "Blocked";
    /**
     * Photo is the record tag for TYPE_USER_PHOTOS.
     */
    public static final String PHOTO = "Photo";
    public static final String PHOTO_ID = "PhotoID";
    public static final String THEIR_PHOTO_ID = "TheirPhotoId";
    public static final String THEIR_PHOTO_URL = "TheirPhotoUrl";
    public static final String UPDATED_PHOTO = "UpdatedPhoto";
    public static final String APPROVED_PHOTO_ID = "ApprovedPhotoId";
    
    /* Mail */
    
    public static final String WHO_VIEWED_ME = "WhoViewedMe";
    public static final String WHO_VIEWED_ME_DT_MSG = "WhoViewedMeDtMsg";
    public static final String VIEWED_ME = "ViewedMe";
    public static final String WINK_RECEIVED_DT = "WinkReceivedDt";
    

    public static final String UPDATED_PROFILE = "UpdatedProfile";
    public static final String NEWS_TEXT = "NewsText";
    public static final String NEW_WINKS = "NewWinks";
    public static final String THEIR_USER_NAME = "TheirUserName";
    public static final String THEIR_USER_ID = "TheirUserId";
    public static final String DAYS_AGO = "DaysAgo";

    /**
     * The TYPE_ values are passed to setMultiResponse and choose which element counts as a record
     * in list mode. TYPE_SINGLE, the default, matches no record tag, so list mode with it puts all
     * text into the Bundle at index 0.
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_CONNECTIONS = 1;
    public static final int TYPE_WINKS = 2;
    public static final int TYPE_INBOX = 3;
    public static final int TYPE_NEWS = 4;
    public static final int TYPE_FAVORITES = 5;
    public static final int TYPE_SEARCH = 6;
    public static final int TYPE_VIEWED_ME = 7;
    public static final int TYPE_USER_PHOTOS = 8;
    public static final int TYPE_SPOTLIGHT  = 9;
    
    public static final String HAS_READ = "HasRead";
    public static final String LAST_READ = "LastRead";
    
    public static final String SUBJECT = "Subject";
    public static final String HAS_REPLIED = "HasReplied";
    public static final String HAS_RESENT = "HasResent";
    public static final String SEND_DATE = "SendDate";
    public static final String TRACKING_ID = "TrackingId";
    public static final String EMAIL_READ_DATE = "EmailReadDate";
    public static final String LAST_SUBMIT_DATE = "LastSubmitDate";
    public static final String FIRST_SUBMIT_DATE = "FirstSubmitDate";
    public static final String LOGIN_DATE = "LoginDate";
    public static final String NEWS_TYPE = "NewsType";
    public static final String EMAIL_TYPE = "EmailType";
    public static final String EMAIL_HEADER_ID = "EmailHeaderId";
    public static final String AGE_RANGE = "AgeRange";
    public static final String INTERESTS = "Interests";
    public static final String WHOS_FAVORITED_YOU_NEWS = "WhosFavoritedYouNews";

    /* Users profile data fields */
    public static final String PROFILE = "Profile";
    public static final String JOB = "Job";
    public static final String HEIGHT_FT = "HeightFt";
    public static final String HEIGHT_IN = "HeightIn";
    public static final String ASTROLOGICAL_SIGN = "AstrologicalSign";
    public static final String ETHNIC = "Ethnic";
    public static final String COLLEGE = "College";
    public static final String COLLEGE_ATTENDED = "CollegeAttended";
    public static final String MILES = "Miles";
    public static final String INTRO = "Intro";
    
    /* Profile text, hobbies, dislikes, looking for */
    public static final String BODY = "Body";
    public static final String GENDER = "Gender";
    public static final String SEEKING_GENDER = "SeekingGender";
    public static final String FOR_FUN = "ForFun";
    
    /**
     * SearchProfile is the record tag shared by TYPE_CONNECTIONS, TYPE_FAVORITES, TYPE_SEARCH,
     * TYPE_VIEWED_ME and TYPE_SPOTLIGHT.
     */
    public static final String SEARCH_PROFILE = "SearchProfile";
    public static final String LAGE = "LAge";
    public static final String UAGE = "UAge";
    public static final String LHEIGHT_FT = "LHeightFt";
    public static final String LHEIGHT_IN = "LHeightIn";
    public static final String UHEIGHT_FT = "UHeightFt";
    public static final String UHEIGHT_IN = "UHeightIn";
    
    public static final String SEEK_DISTANCE = "SeekDistance";
    public static final String SEEK_MARITAL = "SeekMarital";
    public static final String SEEK_HAVE_KIDS = "SeekHaveKids";
    public static final String SEEK_WANT_KIDS = "SeekWantKids";
    public static final String SEEK_ETHNICITY = "SeekEthnicity";
    
    public static final String SEEK_DRINK = "SeekDrink";
    public static final String SEEK_HAIR_COLOR = "SeekHairColor";
    public static final String SEEK_JOB = "SeekJob";
    public static final String SEEK_LANGUAGES = "SeekLanguages";
    public static final String SEEK_ETHNIC = "SeekEthnic";
    public static final String SEEK_EYE_COLOR = "SeekEyeColor";
    public static final String SEEK_BODY_TYPE = "SeekBodyType";
    public static final String SEEK_LHEIGHT_FT = "SeekLHeightFt";
    public static final String SEEK_LHEIGHT_IN = "SeekLHeightIn";
    public static final String SEEK_UHEIGHT_FT = "SeekUHeightFt";
    public static final String SEEK_UHEIGHT_IN = "SeekUHeightIn";
    public static final String SEEK_EDUCATION = "SeekEducation";
    public static final String SEEK_INCOME = "SeekIncome";
    public static final String SEEK_POLITICAL_VIEW = "SeekPoliticalView";
    public static final String SEEK_RELIGION = "SeekReligion";
    public static final String SEEK_SMOKE = "SeekSmoke";
    public static final String LIKE_PETS = "LikePets";
    public static final String IS_APPROVED = "IsApproved";
    public static final String DISPLAY_HEIGHT = "DisplayHeight";
    
    public static final String HAS_PETS = "HasPets";
    public static final String HAVE_PETS = "HavePets";

    /**
     * Scratch buffer holding only the current text chunk. It is cleared before each append, and
     * joining with earlier chunks happens against the value already stored in the Bundle.
     */
    private StringBuffer mXmlElement;
    /**
     * Trimmed local name of the element most recently opened. endElement does not clear it, and it
     * is the key under which text is stored.
     */
    private String mXmlTag;
    /**
     * Result of a single-mode parse, replaced with a new Bundle by startDocument.
     */
    private Bundle mResponse;
    /**
     * Result of a list-mode parse, one Bundle per record index, filled lazily by characters.
     */
    private ArrayList<Bundle> mMultiResponse;
    /**
     * True from a start tag until the next end tag. Text that follows a closing tag, such as
     * whitespace between sibling elements, is therefore dropped, while text right after an opening
     * tag, even whitespace before its first child, is stored under that tag.
     */
    private boolean mReadElement;
    private boolean mMulti = false;
    /**
     * Number of record start tags seen in the current list-mode parse.
     */
    private int mMultiCount = 0;
    /**
     * Record type from setMultiResponse; it is read only in list mode.
     */
    private int mType = 0;
    /**
     * Index of the Bundle receiving text. It stays 0 until the first record tag, so text in
     * enclosing elements before that lands in the first record's Bundle.
     */
    private int mElementCount = 0;

    @Override
    public void startDocument() throws SAXException {
        if (DEBUG_XML)
            Log.d(XML_LOG_TAG, "startDocument");
        mXmlElement = new StringBuffer();
        if (mMulti) {
            mMultiResponse = new ArrayList<Bundle>();
            mMultiCount = 0;
            mElementCount = 0;
        } else
            mResponse = new Bundle();
    }

    @Override
    public void endDocument() throws SAXException {
        if (DEBUG_XML)
            Log.d(XML_LOG_TAG, "endDocument mMulti: " + mMulti + " mMultiCount: " + mMultiCount);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        mReadElement = true;
        mXmlTag = localName.trim();
        if (mMulti) {
            if (mType == TYPE_INBOX) {
                if ("Email".equals(localName)) {
                    // Here and in the branches below, the count is 1-based and the index 0-based:
                    // the third matching start tag gives mMultiCount 3 and mElementCount 2.
                    mMultiCount++;
                    mElementCount = mMultiCount - 1;
                }
            } else if ((mType == TYPE_CONNECTIONS) || (mType == TYPE_FAVORITES)
                    || (mType == TYPE_SEARCH) || (mType == TYPE_VIEWED_ME)
                    || (mType == TYPE_SPOTLIGHT)) {
                if ("SearchProfile".equals(localName)) {
                    mMultiCount++;
                    mElementCount = mMultiCount - 1;
                }
            } else if (mType == TYPE_NEWS) {
                if ("News".equals(localName)) {
                    mMultiCount++;
                    mElementCount = mMultiCount - 1;
                }
            } else if (mType == TYPE_WINKS) {
                if ("Wink".equals(localName)) {
                    mMultiCount++;
                    mElementCount = mMultiCount - 1;
                }
            } else if (mType == TYPE_USER_PHOTOS) {
                if ("Photo".equals(localName)) {
                    mMultiCount++;
                    mElementCount = mMultiCount - 1;
                }
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        mReadElement = false;
        if (mMulti) {
            if (mType == TYPE_INBOX) {
                if ("Email".equals(localName)) {
                }
            } else if ((mType == TYPE_CONNECTIONS) || (mType == TYPE_FAVORITES)
                    || (mType == TYPE_SEARCH) || (mType == TYPE_VIEWED_ME)
                    || (mType == TYPE_SPOTLIGHT)) {
                if ("SearchProfile".equals(localName)) {
                }
            } else if (mType == TYPE_NEWS) {
                if ("News".equals(localName)) {
                }
            } else if (mType == TYPE_WINKS) {
                if ("Wink".equals(localName)) {
                }
            } else if (mType == TYPE_USER_PHOTOS) {
                if ("Photo".equals(localName)) {
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mMulti) {
            if (mReadElement) {
                // setLength(0) discards the previous chunk, so the buffer never carries text
                // across calls.
                mXmlElement.setLength(0);
                mXmlElement.append(ch, start, length);
                // The size check guards the get for an index whose Bundle does not exist yet,
                // which sends the first chunk of a record to the else branch.
                if ((mMultiResponse.size() > mElementCount)
                        && (mMultiResponse.get(mElementCount).containsKey(mXmlTag))) {
                    // The joined value is stored as a String, except for int tags, which are
                    // parsed again from the joined text (for example Age "3" then "4" gives 34).
                    String joined = mMultiResponse.get(mElementCount).get(mXmlTag).toString()
                            + mXmlElement;
                    // Non-int values join as plain text; for example, "Hello " then "world" gives
                    // "Hello world".
                    if (isIntTag(mXmlTag))
                        putIntValue(mMultiResponse.get(mElementCount), mXmlTag, joined);
                    else
                        mMultiResponse.get(mElementCount).putString(mXmlTag, joined);
                } else {
                    // Bundles are created lazily on the first text of a record, filling the gap
                    // left by earlier records without text. Trailing records with no text-bearing
                    // children add no Bundle, so the list can end up shorter than getNumResponses().
                    while (mMultiResponse.size() <= mElementCount) {
                        mMultiResponse.add(new Bundle());
                    }
                    // These tags are stored as int, ignoring surrounding whitespace.
                    // Integer.parseInt throws NumberFormatException for non-numeric or
                    // signed-overflowing text, and that exception escapes from characters() and
                    // aborts the parse.
                    if (isIntTag(mXmlTag)) {
                        putIntValue(mMultiResponse.get(mElementCount), mXmlTag,
                                mXmlElement.toString());
                    } else {
                        mMultiResponse.get(mElementCount).putString(mXmlTag, mXmlElement.toString());
                    }
                }
                // The log shows only this chunk, not the joined value.
                if (DEBUG_XML)
                    Log.d(XML_LOG_TAG, "multi " + mXmlTag + ": " + (isSecretTag(mXmlTag) ? "***" : mXmlElement));
            }
        } else {
            // Single mode applies the same store-or-append rules to one Bundle for the whole
            // document, without gap filling. Same-named elements anywhere therefore join into one
            // value; for example, CityName elements holding "Paris" and "Lyon" give "ParisLyon".
            if (mReadElement) {
                mXmlElement.setLength(0);
                mXmlElement.append(ch, start, length);
                if (mResponse.containsKey(mXmlTag)) {
                    String joined = mResponse.get(mXmlTag).toString() + mXmlElement;
                    if (isIntTag(mXmlTag))
                        putIntValue(mResponse, mXmlTag, joined);
                    else
                        mResponse.putString(mXmlTag, joined);
                } else {
                    if (isIntTag(mXmlTag)) {
                        putIntValue(mResponse, mXmlTag, mXmlElement.toString());
                    } else {
                        mResponse.putString(mXmlTag, mXmlElement.toString());
                    }
                }
                if (DEBUG_XML)
                    Log.d(XML_LOG_TAG, "single " + mXmlTag + ": " + (isSecretTag(mXmlTag) ? "***" : mXmlElement));
            }
        }
    }

    // Tags whose values must not appear in the log
    private static boolean isSecretTag(String tag) {
        // Matching is exact and case-sensitive against the trimmed tag.
        return AUTH_TOKEN.equals(tag) || PASSWORD.equals(tag);
    }

    // Tags whose values are stored as int
    private static boolean isIntTag(String tag) {
        // Every tag not listed stays a String even when its text is numeric, such as PhotoCount or
        // FavCount, so readers use getInt for these tags and getString for the rest. The exception
        // is a whitespace-only value of a listed tag, which putIntValue keeps as a String.
        return AGE.equals(tag) || LAGE.equals(tag) || UAGE.equals(tag) || USER_ID.equals(tag)
                || OTHER_USER_ID.equals(tag) || THEIR_USER_ID.equals(tag)
                || THEIR_PHOTO_ID.equals(tag) || APPROVED_PHOTO_ID.equals(tag)
                || NUMBER_OF_RESULTS.equals(tag) || INBOX_COUNT.equals(tag)
                || RECEIVED_WINK.equals(tag) || LHEIGHT_FT.equals(tag)
                || LHEIGHT_IN.equals(tag) || UHEIGHT_FT.equals(tag)
                || UHEIGHT_IN.equals(tag) || HEIGHT_FT.equals(tag)
                || HEIGHT_IN.equals(tag) || NEW_WINKS.equals(tag) || NEW_MAIL_COUNT.equals(tag);
    }

    // Stores trimmed text as int; whitespace-only text stays a String until digits arrive
    private static void putIntValue(Bundle bundle, String tag, String text) {
        // Trace: " 42\n" trims to "42" and is stored as int 42. "\n  " trims to empty and is kept
        // untrimmed as a String, so a later chunk "7" joins to "\n  7", which trims to "7" and
        // becomes int 7.
        String trimmed = text.trim();
        if (trimmed.length() == 0)
            bundle.putString(tag, text);
        else
            bundle.putInt(tag, Integer.parseInt(trimmed));
    }

    /**
     * Sets the mode read by startDocument and by every later callback; type is read only when
     * multi is true. Both values persist across parses until changed.
     */
    public void setMultiResponse(boolean multi, int type) {
        mMulti = multi;
        mType = type;
    }

    /**
     * Returns the Bundle from the latest single-mode parse, or null if none has run. A later
     * single-mode parse assigns a new Bundle, leaving one already returned unchanged.
     */
    public Bundle getResponse() {
        return mResponse;
    }

    public Bundle[] getMultiResponse() {
        // Builds a new array on each call, in record-index order, holding the same Bundle objects
        // as the list. The list is created in startDocument, so a list-mode parse must have
        // started first.
        return mMultiResponse.toArray(new Bundle[mMultiResponse.size()]);
    }

    public int getNumResponses() {
        // Counts record start tags, not Bundles, so check getMultiResponse().length before
        // indexing with it.
        return mMultiCount;
    }
}
