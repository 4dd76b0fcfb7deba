/*
 * Holds one member's profile and moves it between four forms: server JSON, an Android Parcel, HTTP
 * form parameters and a wearable data item. restoreFromJson fills fields from a JSON object,
 * touching only keys that are present, and raises mHasProfileQuestionsAnswered when an answer
 * field carries a non-zero code or non-empty text. The Parcel constructor and writeToParcel carry
 * the same fields in the same order, so the two define one wire format together. toParamsArray
 * reads the fields back out as name/value pairs, substituting "0" or "No Preference" for empty
 * answers and filtering heights by range and site code. toPutDataMapRequest packs a readable
 * summary plus the picture bytes into a data map at a fixed path.
 */
package com.zentafen.android.matchcore.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.ConversionHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends DataBase implements Parcelable {

    /**
     * Log tag for the MatchLog calls in restoreFromJson; taken from the class's simple name.
     */
    private static final String TAG = Profile.class.getSimpleName();

    /**
     * Required by the Parcelable contract: Android looks up this static field by name to rebuild a
     * Profile, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            // Hands the parcel to the Parcel constructor, which must read fields in the same order
            // writeToParcel wrote them.
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            // Returns an array of nulls of the requested length, which Parcel then fills when
            // reading typed arrays.
            return new Profile[size];
        }
    };

    /**
     * Filled from the JobEssay key and carried through the parcel; toParamsArray does not send it.
     */
    public String mJobEssay;

    /* Wearable Members */
    public Asset mProfilePicAsset;
    /**
     * Starts as "search" and goes into the wearable data map under "type". The parcel carries it
     * too, so a copy rebuilt from a Parcel keeps whatever value was set before writing, not the
     * initializer.
     */
    public String mWearNotificationType = "search";

    /**
     * Starts false and restoreFromJson only ever sets it to true, never back to false, so once any
     * answer is seen it stays true across later restores on the same object. The parcel carries it
     * and toParamsArray sends it as text.
     */
    public boolean mHasProfileQuestionsAnswered = false;

    /**
     * Read and sent under the same key, IsViewerPrivateModeSubscriber, in the JSON, the form
     * parameters and the wearable data map.
     */
    @FormKey("IsViewerPrivateModeSubscriber")
    public boolean mHasPrivatemodeSubscribed = false; //TODO rename

    /**
     * Set only by the Context constructor, to the application context rather than the caller's own
     * context. It is not written to the parcel, so a Profile rebuilt from a Parcel has it null.
     */
    private Context mCtx;
    public boolean mAvailableForIM;
    /**
     * Date fields like this one come from ServerData.stringToDate during restore and travel
     * through the parcel as epoch milliseconds.
     */
    public Date mWinkReceivedDt;
    public boolean mIsPlatnium;
    public boolean mHasSentWink;
    @FormKey("haskids")
    public int mHaveKids;
    @FormKey("hairColor")
    public int mHairColor;
    public Date mCreateDate;
    /**
     * Feet part of the member's own height. toParamsArray sends it only when it is between 3 and
     * 9, and restoreFromJson uses it with mHeightIn to derive mHeightCm when the server omits
     * HeightCm.
     */
    @FormKey("HeightFt")
    public int mHeightFt;
    @FormKey("HeightIn")
    public int mHeightIn;
    public boolean mWinkAllowed;
    @FormKey("drink")
    public int mDrink;
    @FormKey("intro")
    public String mEssayText;
    @FormKey("religion")
    public int mReligion;
    public Date mLoginDate;
    @FormKey("numKids")
    public int mNumKids;
    @FormKey("exerciseHabits")
    public String mExerciseHabits;
    public Date mWinkSentDt;
    @FormKey("smoke")
    public int mSmoke;
    public boolean mOnlineNow;
    public String mEmail;
    public boolean mHasEmailedYou;
    public boolean mTheyEmailedYou;
    public boolean mHasReceivedWink;
    @FormKey("headline")
    public String mHeadline;
    @FormKey("gender")
    public String mGender;
    @FormKey("wantKids")
    public int mWantKids;
    public int mLongitude;
    public int mLatitude;
    public boolean mBlockedFromSearch;
    public Date mFirstSubmitDate;
    public boolean mTheyFavoritedYou;
    public int mAge;
    public int mPoliticalView;
    public String mCityName;
    public boolean mApproved;
    public String mImageUrl;
    public Date mSignupDt;
    /**
     * Stored from PercentMatch and parceled; none of the outgoing forms here include it.
     */
    public int mPercentMatch;
    @FormKey("eyeColor")
    public int mEyeColor;
    @FormKey("income")
    public int mIncome;
    public int mDiscloseLocationStatusId;
    public String mHandle;
    public String mCountryAbv;
    @FormKey("likePets")
    public String mLikePets;
    @FormKey("interests")
    public String mInterests;
    /**
     * Kept as the server's text without parsing.
     */
    public String mDaysAgo;
    public boolean mDiscloseLocation;
    @FormKey("bodyType")
    public int mBodyType;
    public boolean mIsFavorite;
    public Date mBirthDay;
    public int mPhotoCount;
    public int mPendingPhotoCount;
    public int mPhotoID;
    public boolean mBlockedFromContact;
    /**
     * Read with getLong because it may exceed the int range; written to the wearable map under
     * "userid".
     */
    public long mUserId;
    public String mStateAbv;
    @FormKey("languages")
    public String mLanguages;
    @FormKey("job")
    public int mJob;
    /**
     * Comma-separated answer IDs held as text. toPutDataMapRequest splits it and parses each piece
     * as an int, and toParamsArray sends "0" when it is empty.
     */
    @FormKey("ethnic")
    public String mEthnic;
    /**
     * isRejected scans this text, ignoring case, for "rejected".
     */
    public String mStatus;
    @FormKey("astrologicalSign")
    public int mAstrologicalSign;
    public Date mWhoViewedMeDt;
    @FormKey("edu")
    public int mEducation;
    /**
     * Seeds mSeekPostalCode at the end of restoreFromJson when no seek postal code has been set.
     */
    public String mPostalCode;
    public String mDisplayHeight;
    public Date mLastSubmitDate;
    public boolean mProfileOn;
    public boolean mIsConnection;
    @FormKey("marital")
    public int mMarital;
    public boolean mYouEmailedThem;
    /**
     * Lower bound of the sought height, in feet. It is paired with mLHeightIn to derive
     * mSeekLHeightCm when the LHeightCm key is absent, and is sent only when it is between 3 and
     * 9.
     */
    @FormKey("seekLHeightFt")
    public int mLHeightFt;
    @FormKey("seekLHeightIn")
    public int mLHeightIn;
    /**
     * Upper bound of the sought height, in feet. It is paired with mUHeightIn to derive
     * mSeekUHeightCm, under the same 3 to 9 send rule as the lower bound.
     */
    @FormKey("seekUHeightFt")
    public int mUHeightFt;
    @FormKey("seekUHeightIn")
    public int mUHeightIn;
    /**
     * Lower sought age; toParamsArray leaves it out when it is 0, and mUAge is handled the same
     * way.
     */
    @FormKey("LAge")
    public int mLAge;
    @FormKey("UAge")
    public int mUAge;
    public String mSeekLocation;
    public int mSeekDistance;
    /**
     * Seek answers are kept as the server's text. restoreFromJson counts a non-empty value as
     * answered, and toParamsArray sends "0" when one is empty.
     */
    @FormKey("seekHairColor")
    public String mSeekHairColor;
    @FormKey("seekEyeColor")
    public String mSeekEyeColor;
    @FormKey("seekEthnicity")
    public String mSeekEthnic;
    @FormKey("seekJob")
    public String mSeekJob;
    /**
     * Sent only on the DEFAULT and FR_CANADA site codes. When still null after a restore, it is
     * copied from mPostalCode.
     */
    public String mSeekPostalCode;
    /**
     * Read as text. toParamsArray encodes it together with mGender into one of four numeric
     * Seeking codes.
     */
    @FormKey("seeking")
    public String mSeeking;
    @FormKey("seekBodyType")
    public String mSeekBodyType;
    /**
     * Filled from Miles, and a non-empty value raises the answered flag, but toParamsArray does
     * not send it.
     */
    public String mMiles;
    /**
     * Filled from the PhotoOnly key, without the Seek prefix, and parceled; it is not sent as a
     * form parameter.
     */
    public String mSeekPhotoOnly;
    @FormKey("seekMarital")
    public String mSeekMarital;
    @FormKey("seekEducation")
    public String mSeekEducation;
    public String mSeekPoliticalView;
    @FormKey("seekIncome")
    public String mSeekIncome;
    @FormKey("seekSmoke")
    public String mSeekSmoke;
    @FormKey("seekDrink")
    public String mSeekDrink;
    public String mSeekExerciseHabits;
    @FormKey("seekHaveKids")
    public String mSeekHasKids;
    @FormKey("seekWantKids")
    public String mSeekWantKids;
    @FormKey("seekReligion")
    public String mSeekReligion;
    /**
     * Filled from the UseCurrentLocation key and parceled only.
     */
    public String mSeekUseCurrentLocation;
    public String mSeekOnlineNow;
    /**
     * Filled from the OrderBy key; a non-empty value raises the answered flag, but the field is
     * not sent.
     */
    public String mSeekOrderBy;
    @FormKey("seekLanguages")
    public String mSeekLanguages;
    public String mPetsEssay;
    public String mLastRead;
    public String mReligionEssay;
    public String mFavoriteThings;
    public String mFavoriteHotSpots;
    public String mForFun;
    @FormKey("pets")
    public String mHavePets;
    public String mCollegeAttended;
    @FormKey("sportsAndExercise")
    public String mSportsAndExercise;
    public String mEthnicEssay;
    public String mMyEducation;
    /**
     * The weight fields are not read by restoreFromJson. They reach an object only through the
     * parcel or direct assignment, and each one goes out as "No Preference" when empty.
     */
    public String mSeekMaritalWeight;
    public String mSeekBodyTypeWeight;
    public String mSeekEthnicWeight;
    /**
     * Sent under the key SeekReligionWeight.
     */
    public String mSeekFaithWeight;
    public String mSeekEducationWeight;
    public String mSeekSmokeWeight;
    public String mSeekDrinkWeight;
    public String mSeekHaveKidsWeight;
    public String mSeekWantChildrenWeight;
    /**
     * Sent only for the JAPAN site code, and only when it is between 92 and 270. restoreFromJson
     * derives it from feet and inches when the server omits it.
     */
    @FormKey("HeightCm")
    public int mHeightCm;
    /**
     * Filled from the LHeightCm key, not a seekLHeightCm key, and otherwise derived from
     * mLHeightFt and mLHeightIn.
     */
    @FormKey("seekLHeightCm")
    public int mSeekLHeightCm;
    @FormKey("seekUHeightCm")
    public int mSeekUHeightCm;
    public int mCountryCode;
    public int mStateCode;
    public int mCityCode;
    public String mStateName;
    /**
     * Read with plain getString rather than StringUtil.getJsonString, and parceled; it is not sent
     * in the form parameters.
     */
    public String mEncryptedUserId;
    /**
     * Sent under ProfileVisibility in both the form parameters and the wearable data map.
     */
    @FormKey("ProfileVisibility")
    public int mprofileVisibility;

    /**
     * Call @see restoreFromJson with the json received from the server to populate the profile
     */
    public Profile() {
    }
    /**
     * Keeps only the application context of the one passed in, so calling this with a null context
     * throws before any field is set.
     */
    public Profile(Context mCtx) {
        this.mCtx = mCtx.getApplicationContext();
    }

    /** @return the signed-in member's profile as ProfileProvider stores it, or null */
    public static Profile getProfile(Context context) {
        return ProfileProvider.getCurrentUserProfile(context);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans as one byte each
     * (1 means true) and dates as epoch milliseconds. Adding a field means inserting it at the
     * same position in both methods; otherwise every later read shifts and picks up the wrong
     * values.
     */
    public Profile(Parcel in) {
        // mId is inherited from the superclass and comes first in the parcel.
        mId = in.readLong();
        mAvailableForIM = in.readByte() == 1;
        // A null Date was written as 0, so it comes back as Date(0) rather than null. isComplete
        // treats that value as not submitted.
        mWinkReceivedDt = new Date(in.readLong());
        mIsPlatnium = in.readByte() == 1;
        mHasSentWink = in.readByte() == 1;
        mHaveKids = in.readInt();
        mHairColor = in.readInt();
        mCreateDate = new Date(in.readLong());
        mHeightFt = in.readInt();
        mHeightIn = in.readInt();
        mWinkAllowed = in.readByte() == 1;
        mDrink = in.readInt();
        mEssayText = in.readString();
        mReligion = in.readInt();
        mLoginDate = new Date(in.readLong());
        mNumKids = in.readInt();
        mExerciseHabits = in.readString();
        mWinkSentDt = new Date(in.readLong());
        mSmoke = in.readInt();
        mOnlineNow = in.readByte() == 1;
        mEmail = in.readString();
        mHasEmailedYou = in.readByte() == 1;
        mTheyEmailedYou = in.readByte() == 1;
        mHasReceivedWink = in.readByte() == 1;
        mHeadline = in.readString();
        mGender = in.readString();
        mWantKids = in.readInt();
        mLongitude = in.readInt();
        mLatitude = in.readInt();
        mBlockedFromSearch = in.readByte() == 1;
        mFirstSubmitDate = new Date(in.readLong());
        mTheyFavoritedYou = in.readByte() == 1;
        mAge = in.readInt();
        mPoliticalView = in.readInt();
        mCityName = in.readString();
        mApproved = in.readByte() == 1;
        mImageUrl = in.readString();
        mSignupDt = new Date(in.readLong());
        mPercentMatch = in.readInt();
        mEyeColor = in.readInt();
        mIncome = in.readInt();
        mDiscloseLocationStatusId = in.readInt();
        mHandle = in.readString();
        mCountryAbv = in.readString();
        mLikePets = in.readString();
        mInterests = in.readString();
        mDaysAgo = in.readString();
        mDiscloseLocation = in.readByte() == 1;
        mBodyType = in.readInt();
        mIsFavorite = in.readByte() == 1;
        mBirthDay = new Date(in.readLong());
        mPhotoCount = in.readInt();
        mPendingPhotoCount = in.readInt();
        mPhotoID = in.readInt();
        mBlockedFromContact = in.readByte() == 1;
        // mUserId is a long, so it is read with readLong where the other numeric answers use
        // readInt.
        mUserId = in.readLong();
        mStateAbv = in.readString();
        mLanguages = in.readString();
        mJob = in.readInt();
        mEthnic = in.readString();
        mStatus = in.readString();
        mAstrologicalSign = in.readInt();
        mWhoViewedMeDt = new Date(in.readLong());
        mEducation = in.readInt();
        mPostalCode = in.readString();
        mDisplayHeight = in.readString();
        mLastSubmitDate = new Date(in.readLong());
        mProfileOn = in.readByte() == 1;
        mIsConnection = in.readByte() == 1;
        mMarital = in.readInt();
        mYouEmailedThem = in.readByte() == 1;
        mLHeightFt = in.readInt();
        mLHeightIn = in.readInt();
        mUHeightFt = in.readInt();
        mUHeightIn = in.readInt();
        mLAge = in.readInt();
        mUAge = in.readInt();
        mSeekLocation = in.readString();
        mSeekDistance = in.readInt();
        mSeekHairColor = in.readString();
        mSeekEyeColor = in.readString();
        mSeekEthnic = in.readString();
        mSeekJob = in.readString();
        mSeekPostalCode = in.readString();
        mSeeking = in.readString();
        mSeekBodyType = in.readString();
        mMiles = in.readString();
        mSeekPhotoOnly = in.readString();
        mSeekMarital = in.readString();
        mSeekEducation = in.readString();
        mSeekPoliticalView = in.readString();
        mSeekIncome = in.readString();
        mSeekSmoke = in.readString();
        mSeekDrink = in.readString();
        mSeekExerciseHabits = in.readString();
        mSeekHasKids = in.readString();
        mSeekWantKids = in.readString();
        mSeekReligion = in.readString();
        mSeekUseCurrentLocation = in.readString();
        mSeekOnlineNow = in.readString();
        mSeekOrderBy = in.readString();
        mSeekLanguages = in.readString();
        mPetsEssay = in.readString();
        mLastRead = in.readString();
        mReligionEssay = in.readString();
        mFavoriteThings = in.readString();
        mFavoriteHotSpots = in.readString();
        mForFun = in.readString();
        mHavePets = in.readString();
        mCollegeAttended = in.readString();
        mSportsAndExercise = in.readString();
        mEthnicEssay = in.readString();
        mMyEducation = in.readString();
        mJobEssay = in.readString();
        // The answered flag sits between mJobEssay and the weight strings, matching its position
        // in writeToParcel.
        mHasProfileQuestionsAnswered = in.readByte() == 1;
        mSeekMaritalWeight = in.readString();
        mSeekBodyTypeWeight = in.readString();
        mSeekEthnicWeight = in.readString();
        mSeekFaithWeight = in.readString();
        mSeekEducationWeight = in.readString();
        mSeekSmokeWeight = in.readString();
        mSeekDrinkWeight = in.readString();
        mSeekHaveKidsWeight = in.readString();
        mSeekWantChildrenWeight = in.readString();
        mHeightCm = in.readInt();
        mSeekLHeightCm = in.readInt();
        mSeekUHeightCm = in.readInt();
        mCountryCode = in.readInt();
        mStateCode = in.readInt();
        mCityCode = in.readInt();
        mStateName = in.readString();
        // The parceled value replaces the "search" initializer.
        mWearNotificationType = in.readString();
        mEncryptedUserId = in.readString();
        mHasPrivatemodeSubscribed = in.readByte() == 1;
        // mProfilePicAsset and mCtx are not in the parcel, so both stay null in a Profile built
        // here.
        mprofileVisibility = in.readInt();
    }

    /**
     * Updates only fields whose keys are present and leaves the rest as they were, so it can merge
     * a partial response into an object that is already filled. Int, long and boolean keys go
     * through the JSONObject getters, which throw JSONException when a value can't be read as that
     * type. That exception then stops the merge partway, with earlier fields already updated.
     */
    public void restoreFromJson(JSONObject object) throws JSONException, MatchException {
        // Reused by every date key below; it only ever holds the most recent raw date string.
        String date = "";

        // A boolean key overwrites the field only when present, so a missing key keeps the earlier
        // value instead of resetting it to false.
        if (object.has("AvailableForIM")) {
            mAvailableForIM = object.getBoolean("AvailableForIM");
        }

        if (object.has("WinkReceivedDt")) {
            date = StringUtil.getJsonString(object, "WinkReceivedDt");
            mWinkReceivedDt = ServerData.stringToDate(date);
        }

        if (object.has("IsPlatnium")) {
            mIsPlatnium = object.getBoolean("IsPlatnium");
        }

        if (object.has("HasSentWink")) {
            mHasSentWink = object.getBoolean("HasSentWink");
        }

        // For int answers, 0 counts as unanswered and any other code sets the answered flag.
        // Example: HaveKids 0 leaves the flag as it was, and HaveKids 2 sets it to true.
        if (object.has("HaveKids")) {
            mHaveKids = object.getInt("HaveKids");
            if(mHaveKids != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("HairColor")) {
            mHairColor = object.getInt("HairColor");
            if(mHairColor != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("CreateDate")) {
            date = StringUtil.getJsonString(object, "CreateDate");
            mCreateDate = ServerData.stringToDate(date);
        }

        // Feet and inches of the member's own height don't touch the answered flag, unlike the
        // seek height bounds further down.
        if (object.has("HeightFt")) {
            mHeightFt = object.getInt("HeightFt");
        }

        if (object.has("HeightIn")) {
            mHeightIn = object.getInt("HeightIn");
        }

        // HeightCm wins when present. Otherwise it is computed from feet and inches, and because
        // this block runs after those two, it sees this response's values when they were sent, or
        // the earlier ones when they weren't.
        if (object.has("HeightCm")) {
            mHeightCm = object.getInt("HeightCm");
        } else {
            mHeightCm = ConversionHelper.getFeetInchesToCentimeters(mHeightFt, mHeightIn);
        }

        if (object.has("WinkAllowed")) {
            mWinkAllowed = object.getBoolean("WinkAllowed");
        }

        if (object.has("Drink")) {
            mDrink = object.getInt("Drink");
            if(mDrink != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        // String answers count as answered when non-empty. Whitespace-only text still counts,
        // because TextUtils.isEmpty checks only for null and zero length.
        if (object.has("EssayText")) {
            mEssayText = StringUtil.getJsonString(object, "EssayText");
            if(!TextUtils.isEmpty(mEssayText)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Religion")) {
            mReligion = object.getInt("Religion");
            if(mReligion != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("LoginDate")) {
            date = StringUtil.getJsonString(object, "LoginDate");
            mLoginDate = ServerData.stringToDate(date);
        }

        if (object.has("NumKids")) {
            mNumKids = object.getInt("NumKids");
            if(mNumKids != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("ExerciseHabits")) {
            mExerciseHabits = StringUtil.getJsonString(object, "ExerciseHabits");
            // ExerciseHabits counts as unanswered both when empty and when it is exactly "0"; the
            // other string answers here check only for emptiness.
            if(!TextUtils.isEmpty(mExerciseHabits) && !TextUtils.equals(mExerciseHabits, "0")){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("WinkSentDt")) {
            date = StringUtil.getJsonString(object, "WinkSentDt");
            mWinkSentDt = ServerData.stringToDate(date);
        }

        // Smoke is stored without touching the answered flag.
        if (object.has("Smoke")) {
            mSmoke = object.getInt("Smoke");
        }

        if (object.has("OnlineNow")) {
            mOnlineNow = object.getBoolean("OnlineNow");
        }

        if (object.has("Email")) {
            mEmail = StringUtil.getJsonString(object, "Email");
        }

        if (object.has("HasEmailedYou")) {
            mHasEmailedYou = object.getBoolean("HasEmailedYou");
        }

        if (object.has("TheyEmailedYou")) {
            mTheyEmailedYou = object.getBoolean("TheyEmailedYou");
        }

        if (object.has("HasReceivedWink")) {
            mHasReceivedWink = object.getBoolean("HasReceivedWink");
        }

        // A non-empty headline counts as an answer just like the coded questions do.
        if (object.has("Headline")) {
            mHeadline = StringUtil.getJsonString(object, "Headline");
            if(!TextUtils.isEmpty(mHeadline)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Gender")) {
            mGender = StringUtil.getJsonString(object, "Gender");
        }

        if (object.has("WantKids")) {
            mWantKids = object.getInt("WantKids");
            if(mWantKids != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Longitude")) {
            mLongitude = object.getInt("Longitude");
        }

        if (object.has("Latitude")) {
            mLatitude = object.getInt("Latitude");
        }

        if (object.has("BlockedFromSearch")) {
            mBlockedFromSearch = object.getBoolean("BlockedFromSearch");
        }

        if (object.has("FirstSubmitDate")) {
            date = StringUtil.getJsonString(object, "FirstSubmitDate");
            mFirstSubmitDate = ServerData.stringToDate(date);
        }

        if (object.has("TheyFavoritedYou")) {
            mTheyFavoritedYou = object.getBoolean("TheyFavoritedYou");
        }

        // Age and PoliticalView are plain stored values here and don't feed the answered flag.
        if (object.has("Age")) {
            mAge = object.getInt("Age");
        }

        if (object.has("PoliticalView")) {
            mPoliticalView = object.getInt("PoliticalView");
        }

        if (object.has("CityName")) {
            mCityName = StringUtil.getJsonString(object, "CityName");
        }

        if (object.has("Approved")) {
            mApproved = object.getBoolean("Approved");
        }

        if (object.has("ImageUrl")) {
            mImageUrl = StringUtil.getJsonString(object, "ImageUrl");
        }

        if (object.has("SignupDt")) {
            date = StringUtil.getJsonString(object, "SignupDt");
            mSignupDt = ServerData.stringToDate(date);
        }

        if (object.has("PercentMatch")) {
            mPercentMatch = object.getInt("PercentMatch");
        }

        if (object.has("EyeColor")) {
            mEyeColor = object.getInt("EyeColor");
            if(mEyeColor != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Income")) {
            mIncome = object.getInt("Income");
            if(mIncome != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        // Stored as an int code only; DiscloseLocation below is a separate boolean.
        if (object.has("DiscloseLocationStatusId")) {
            mDiscloseLocationStatusId = object.getInt("DiscloseLocationStatusId");
        }

        if (object.has("Handle")) {
            mHandle = StringUtil.getJsonString(object, "Handle");
        }

        if (object.has("CountryAbv")) {
            mCountryAbv = StringUtil.getJsonString(object, "CountryAbv");
        }

        if (object.has("LikePets")) {
            mLikePets = StringUtil.getJsonString(object, "LikePets");
            if(!TextUtils.isEmpty(mLikePets)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Interests")) {
            mInterests = StringUtil.getJsonString(object, "Interests");
            if(!TextUtils.isEmpty(mInterests)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("DaysAgo")) {
            mDaysAgo = StringUtil.getJsonString(object, "DaysAgo");
        }

        if (object.has("DiscloseLocation")) {
            mDiscloseLocation = object.getBoolean("DiscloseLocation");
        }

        // BodyType, like Education and AstrologicalSign below, is stored without raising the
        // answered flag, unlike most other int answers.
        if (object.has("BodyType")) {
            mBodyType = object.getInt("BodyType");
        }

        if (object.has("IsFavorite")) {
            mIsFavorite = object.getBoolean("IsFavorite");
        }

        if (object.has("BirthDay")) {
            date = StringUtil.getJsonString(object, "BirthDay");
            mBirthDay = ServerData.stringToDate(date);
        }

        if (object.has("PhotoCount")) {
            mPhotoCount = object.getInt("PhotoCount");
        }

        if (object.has("PendingPhotoCount")) {
            mPendingPhotoCount = object.getInt("PendingPhotoCount");
        }

        if (object.has("PhotoID")) {
            mPhotoID = object.getInt("PhotoID");
        }

        if (object.has("BlockedFromContact")) {
            mBlockedFromContact = object.getBoolean("BlockedFromContact");
        }

        // Read with getLong to match the field's long type.
        if (object.has("UserId")) {
            mUserId = object.getLong("UserId");
        }

        if (object.has("StateAbv")) {
            mStateAbv = StringUtil.getJsonString(object, "StateAbv");
        }

        if (object.has("Languages")) {
            mLanguages = StringUtil.getJsonString(object, "Languages");
            if(!TextUtils.isEmpty(mLanguages)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Job")) {
            mJob = object.getInt("Job");
            if(mJob != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Ethnic")) {
            mEthnic = StringUtil.getJsonString(object, "Ethnic");
            if(!TextUtils.isEmpty(mEthnic)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Status")) {
            mStatus = StringUtil.getJsonString(object, "Status");
        }

        if (object.has("AstrologicalSign")) {
            mAstrologicalSign = object.getInt("AstrologicalSign");
        }

        if (object.has("WhoViewedMeDt")) {
            date = StringUtil.getJsonString(object, "WhoViewedMeDt");
            mWhoViewedMeDt = ServerData.stringToDate(date);
        }

        // Education is stored without raising the answered flag; toParamsArray sends it under the
        // key "edu".
        if (object.has("Education")) {
            mEducation = object.getInt("Education");
        }

        if (object.has("PostalCode")) {
            mPostalCode = StringUtil.getJsonString(object, "PostalCode");
        }

        if (object.has("DisplayHeight")) {
            mDisplayHeight = StringUtil.getJsonString(object, "DisplayHeight");
        }

        if (object.has("LastSubmitDate")) {
            date = StringUtil.getJsonString(object, "LastSubmitDate");
            mLastSubmitDate = ServerData.stringToDate(date);
        }

        if (object.has("ProfileOn")) {
            mProfileOn = object.getBoolean("ProfileOn");
        }

        if (object.has("IsConnection")) {
            mIsConnection = object.getBoolean("IsConnection");
        }

        if (object.has("Marital")) {
            mMarital = object.getInt("Marital");
            if(mMarital != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("YouEmailedThem")) {
            mYouEmailedThem = object.getBoolean("YouEmailedThem");
        }

        // Each non-zero seek height bound raises the answered flag on its own, including an inch
        // value with no feet value.
        if (object.has("LHeightFt")) {
            mLHeightFt = object.getInt("LHeightFt");
            if(mLHeightFt != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("LHeightIn")) {
            mLHeightIn = object.getInt("LHeightIn");
            if(mLHeightIn != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("UHeightFt")) {
            mUHeightFt = object.getInt("UHeightFt");
            if(mUHeightFt != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("UHeightIn")) {
            mUHeightIn = object.getInt("UHeightIn");
            if(mUHeightIn != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        // The seek heights in centimetres come from the UHeightCm and LHeightCm keys. When absent,
        // they are derived from the feet and inches read just above, so these blocks must stay
        // after the LHeight and UHeight blocks. A derived value does not raise the answered flag.
        if (object.has("UHeightCm")) {
            mSeekUHeightCm = object.getInt("UHeightCm");
            if(mSeekUHeightCm != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        } else {
            mSeekUHeightCm = ConversionHelper.getFeetInchesToCentimeters(mUHeightFt, mUHeightIn);
        }

        if (object.has("LHeightCm")) {
            mSeekLHeightCm = object.getInt("LHeightCm");
            if(mSeekLHeightCm != 0) {
                mHasProfileQuestionsAnswered = true;
            }
        } else {
            mSeekLHeightCm = ConversionHelper.getFeetInchesToCentimeters(mLHeightFt, mLHeightIn);
        }

        // The seek ages are stored without touching the answered flag.
        if (object.has("LAge")) {
            mLAge = object.getInt("LAge");
        }

        if (object.has("UAge")) {
            mUAge = object.getInt("UAge");
        }

        if (object.has("SeekLocation")) {
            mSeekLocation = StringUtil.getJsonString(object, "SeekLocation");
        }

        if (object.has("SeekDistance")) {
            mSeekDistance = object.getInt("SeekDistance");
        }

        if (object.has("SeekHairColor")) {
            mSeekHairColor = StringUtil.getJsonString(object, "SeekHairColor");
            if(!TextUtils.isEmpty(mSeekHairColor)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekEyeColor")) {
            mSeekEyeColor = StringUtil.getJsonString(object, "SeekEyeColor");
            if(!TextUtils.isEmpty(mSeekEyeColor)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekEthnic")) {
            mSeekEthnic = StringUtil.getJsonString(object, "SeekEthnic");
            if(!TextUtils.isEmpty(mSeekEthnic)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekJob")) {
            mSeekJob = StringUtil.getJsonString(object, "SeekJob");
            if(!TextUtils.isEmpty(mSeekJob)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekPostalCode")) {
            mSeekPostalCode = StringUtil.getJsonString(object, "SeekPostalCode");
            // Verbose log of each seek postal code received, tagged "seek:" to match the fallback
            // log at the end of this method.
            MatchLog.v(TAG, "seek: mSeekPostalCode=" + mSeekPostalCode);
        }

        if (object.has("Seeking")) {
            mSeeking = StringUtil.getJsonString(object, "Seeking");
        }

        if (object.has("SeekBodyType")) {
            mSeekBodyType = StringUtil.getJsonString(object, "SeekBodyType");
            if(!TextUtils.isEmpty(mSeekBodyType)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("Miles")) {
            mMiles = StringUtil.getJsonString(object, "Miles");
            if(!TextUtils.isEmpty(mMiles)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        // The PhotoOnly, UseCurrentLocation and OrderBy keys fill fields with the mSeek prefix,
        // although the keys themselves lack it.
        if (object.has("PhotoOnly")) {
            mSeekPhotoOnly = StringUtil.getJsonString(object, "PhotoOnly");
            if(!TextUtils.isEmpty(mSeekPhotoOnly)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekMarital")) {
            mSeekMarital = StringUtil.getJsonString(object, "SeekMarital");
            if(!TextUtils.isEmpty(mSeekMarital)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekEducation")) {
            mSeekEducation = StringUtil.getJsonString(object, "SeekEducation");
            if(!TextUtils.isEmpty(mSeekEducation)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekPoliticalView")) {
            mSeekPoliticalView = StringUtil.getJsonString(object, "SeekPoliticalView");
            if(!TextUtils.isEmpty(mSeekPoliticalView)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekIncome")) {
            mSeekIncome = StringUtil.getJsonString(object, "SeekIncome");
            if(!TextUtils.isEmpty(mSeekIncome)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekSmoke")) {
            mSeekSmoke = StringUtil.getJsonString(object, "SeekSmoke");
            if(!TextUtils.isEmpty(mSeekSmoke)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekDrink")) {
            mSeekDrink = StringUtil.getJsonString(object, "SeekDrink");
            if(!TextUtils.isEmpty(mSeekDrink)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekExerciseHabits")) {
            mSeekExerciseHabits = StringUtil.getJsonString(object, "SeekExerciseHabits");
            if(!TextUtils.isEmpty(mSeekExerciseHabits)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekHaveKids")) {
            mSeekHasKids = StringUtil.getJsonString(object, "SeekHaveKids");
            if(!TextUtils.isEmpty(mSeekHasKids)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekWantKids")) {
            mSeekWantKids = StringUtil.getJsonString(object, "SeekWantKids");
            if(!TextUtils.isEmpty(mSeekWantKids)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekReligion")) {
            mSeekReligion = StringUtil.getJsonString(object, "SeekReligion");
            if(!TextUtils.isEmpty(mSeekReligion)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("UseCurrentLocation")) {
            mSeekUseCurrentLocation = StringUtil.getJsonString(object, "UseCurrentLocation");
            if(!TextUtils.isEmpty(mSeekUseCurrentLocation)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekOnlineNow")) {
            mSeekOnlineNow = StringUtil.getJsonString(object, "SeekOnlineNow");
            if(!TextUtils.isEmpty(mSeekOnlineNow)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("OrderBy")) {
            mSeekOrderBy = StringUtil.getJsonString(object, "OrderBy");
            if(!TextUtils.isEmpty(mSeekOrderBy)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SeekLanguages")) {
            mSeekLanguages = StringUtil.getJsonString(object, "SeekLanguages");
            if(!TextUtils.isEmpty(mSeekLanguages)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        // The essay and free-text fields from here on raise the answered flag whenever they are
        // non-empty.
        if (object.has("PetsEssay")) {
            mPetsEssay = StringUtil.getJsonString(object, "PetsEssay");
            if(!TextUtils.isEmpty(mPetsEssay)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("JobEssay")){
            mJobEssay = StringUtil.getJsonString(object,"JobEssay");
            if (!TextUtils.isEmpty(mJobEssay)) {
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("LastRead")) {
            mLastRead = StringUtil.getJsonString(object, "LastRead");
            if(!TextUtils.isEmpty(mLastRead)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("ReligionEssay")) {
            mReligionEssay = StringUtil.getJsonString(object, "ReligionEssay");
            if(!TextUtils.isEmpty(mReligionEssay)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("FavoriteThings")) {
            mFavoriteThings = StringUtil.getJsonString(object, "FavoriteThings");
            if(!TextUtils.isEmpty(mFavoriteThings)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("FavoriteHotSpots")) {
            mFavoriteHotSpots = StringUtil.getJsonString(object, "FavoriteHotSpots");
            if(!TextUtils.isEmpty(mFavoriteHotSpots)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("ForFun")) {
            mForFun = StringUtil.getJsonString(object, "ForFun");
            if(!TextUtils.isEmpty(mForFun)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("HavePets")) {
            mHavePets = StringUtil.getJsonString(object, "HavePets");
            if(!TextUtils.isEmpty(mHavePets)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("CollegeAttended")) {
            mCollegeAttended = StringUtil.getJsonString(object, "CollegeAttended");
            if(!TextUtils.isEmpty(mCollegeAttended)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("SportsAndExercise")) {
            mSportsAndExercise = StringUtil.getJsonString(object, "SportsAndExercise");
            if(!TextUtils.isEmpty(mSportsAndExercise)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("EthnicEssay")) {
            mEthnicEssay = StringUtil.getJsonString(object, "EthnicEssay");
            if(!TextUtils.isEmpty(mEthnicEssay)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        if (object.has("MyEducation")) {
            mMyEducation = StringUtil.getJsonString(object, "MyEducation");
            if(!TextUtils.isEmpty(mMyEducation)){
                mHasProfileQuestionsAnswered = true;
            }
        }

        // The location codes are stored as ints and parceled; they don't feed the answered flag.
        if (object.has("CountryCode")) {
            mCountryCode = object.getInt("CountryCode");
        }

        if (object.has("StateCode")) {
            mStateCode = object.getInt("StateCode");
        }

        if (object.has("CityCode")) {
            mCityCode = object.getInt("CityCode");
        }

        // StateName and EncryptedUserId use JSONObject.getString directly rather than
        // StringUtil.getJsonString.
        if (object.has("StateName")) {
            mStateName = object.getString("StateName");
        }

        if (object.has("EncryptedUserId")) {
            mEncryptedUserId = object.getString("EncryptedUserId");
        }

        // Stored without affecting the answered flag and sent back under the same key.
        if (object.has("IsViewerPrivateModeSubscriber")) {
            mHasPrivatemodeSubscribed = object.getBoolean("IsViewerPrivateModeSubscriber");
        }

        if (object.has("ProfileVisibility")){
            mprofileVisibility = object.getInt("ProfileVisibility");
        }


        // copy over mPostalCode to mSeekPostalCode, they should be initially set to the same value
        if (mSeekPostalCode == null){
            if (mPostalCode != null) {
                mSeekPostalCode = mPostalCode;
            }
            // Logged at error level whenever mSeekPostalCode was still null at this point,
            // including when mPostalCode was also null and the value stays null.
            MatchLog.e(TAG, "seek: mSeekPostalCode was null, forced to mPostalCode=" + mSeekPostalCode);
        }
    }

    /**
     * Provides an array of params given a profile object
     */
    public final ArrayList<NameValuePair> toParamsArray() {
        // Builds a new list on every call and doesn't change the object. Each key appears at most
        // once, in the order of the code below.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Add Ages
        if (mLAge != 0) {
            // An age of 0 is treated as unset and left out.
            params.add(new BasicNameValuePair("LAge", "" + mLAge));
        }
        if (mUAge != 0) {
            params.add(new BasicNameValuePair("UAge", "" + mUAge));
        }
        // Int answers from here on are sent even when 0; concatenating with "" turns each one into
        // decimal text.
        params.add(new BasicNameValuePair("AstrologicalSign", "" + mAstrologicalSign));
        params.add(new BasicNameValuePair("BodyType", "" + mBodyType));
        params.add(new BasicNameValuePair("Drink", "" + mDrink));

        params.add(new BasicNameValuePair("edu", "" + mEducation));
        // Booleans are sent as the text "true" or "false".
        params.add(new BasicNameValuePair("ProfileOn", "" + mProfileOn));
        if (!TextUtils.isEmpty(mEthnic))
            params.add(new BasicNameValuePair("Ethnic", "" + mEthnic));;
        // an empty Ethnic value is sent as "0"
        if(TextUtils.isEmpty(mEthnic))
            params.add(new BasicNameValuePair("Ethnic", "0"));

        if (!TextUtils.isEmpty(mExerciseHabits)) {
            params.add(new BasicNameValuePair("ExerciseHabits", mExerciseHabits));
        }
        params.add(new BasicNameValuePair("EyeColor", "" + mEyeColor));

        if (!TextUtils.isEmpty(mFavoriteHotSpots)) {
            params.add(new BasicNameValuePair("FavoriteHotSpots", mFavoriteHotSpots));
        }
        if (!TextUtils.isEmpty(mFavoriteThings)) {
            params.add(new BasicNameValuePair("FavoriteThings", mFavoriteThings));
        }
        if (!TextUtils.isEmpty(mForFun)) {
            params.add(new BasicNameValuePair("ForFun", mForFun));
        }
        // convert Gender to numerical code
        final int lGenderCode = ServerData.getGenderValue(mGender);
        // A gender code of 0 leaves the Gender key out entirely.
        if (lGenderCode != 0) {
            params.add(new BasicNameValuePair("Gender", "" + lGenderCode));
        }

        // Convert Seeking to numerical code depending on original Gender
        if (!(TextUtils.isEmpty(mSeeking))) {
            // Seeking codes: Male seeking Male is 1, Male seeking anything else is 2, any other
            // gender seeking Male is 4, and otherwise 3. Example: mGender "female" with mSeeking
            // "MALE" sends Seeking=4, since both comparisons ignore case.
            if (mGender.equalsIgnoreCase("Male")) {
                if (mSeeking.equalsIgnoreCase("Male")){
                    params.add(new BasicNameValuePair("Seeking", "1"));
                } else {
                    params.add(new BasicNameValuePair("Seeking", "2"));
                }
            } else { // mGender == Female
                if (mSeeking.equalsIgnoreCase("Male")){
                    params.add(new BasicNameValuePair("Seeking", "4"));
                } else {
                    params.add(new BasicNameValuePair("Seeking", "3"));
                }
            }
        }

        
        // Feet outside 3 to 9 are left out, so an unset 0 is not sent. Example: mHeightFt 0 adds
        // nothing, and 5 adds HeightFt=5.
        if (mHeightFt >= 3 && mHeightFt <= 9) {
            params.add(new BasicNameValuePair("HeightFt", "" + mHeightFt));
        }
        
        // Inches from 0 to 11 pass, so an unset 0 is still sent as HeightIn=0 even when the feet
        // value was skipped.
        if (mHeightIn >= 0 && mHeightIn <= 11) {
            params.add(new BasicNameValuePair("HeightIn", "" + mHeightIn));
        }

        
        // The seek height bounds follow the same 3 to 9 feet and 0 to 11 inch rules under their
        // seek-prefixed keys.
        if (mLHeightFt >= 3 && mLHeightFt <= 9) {
            params.add(new BasicNameValuePair("seekLHeightFt", "" + mLHeightFt));
        }
        
        if (mLHeightIn >= 0 && mLHeightIn <= 11) {
            params.add(new BasicNameValuePair("seekLHeightIn", "" + mLHeightIn));
        }
        if (mUHeightFt >= 3 && mUHeightFt <= 9) {
            params.add(new BasicNameValuePair("seekUHeightFt", "" + mUHeightFt));
        }
        if (mUHeightIn >= 0 && mUHeightIn <= 11) {
            params.add(new BasicNameValuePair("seekUHeightIn", "" + mUHeightIn));
        }
        // Centimetre heights are added only for the JAPAN site code, after the feet and inch
        // values, which are added on every site that passes the range checks.
        if (SiteCode.getSiteCode() == SiteCode.JAPAN) {
            addCmParam("HeightCm", mHeightCm, params);
            addCmParam("seekLHeightCm", mSeekLHeightCm, params);
            addCmParam("seekUHeightCm", mSeekUHeightCm, params);
        }

        params.add(new BasicNameValuePair("HairColor", "" + mHairColor));
        // mHaveKids goes out under HasKids, with a capital H and the verb form the JSON key
        // doesn't use.
        params.add(new BasicNameValuePair("HasKids", "" + mHaveKids));
        params.add(new BasicNameValuePair("NumKids", "" + mNumKids));

        // HasPets is left out when empty rather than sent as "0".
        if (!TextUtils.isEmpty(mHavePets)) {
            params.add(new BasicNameValuePair("HasPets", mHavePets));
        }

        params.add(new BasicNameValuePair("Income", "" + mIncome));

        // Interests, SportsAndExercise and each Seek answer below go out as "0" when empty, so
        // those keys are present in every request.
        if (!TextUtils.isEmpty(mInterests)){
            params.add(new BasicNameValuePair("Interests", mInterests));
        } else {
            params.add(new BasicNameValuePair("Interests", "0"));
        }


        params.add(new BasicNameValuePair("Job", "" + mJob));

        // Parameter always must exist
        if (!TextUtils.isEmpty(mLanguages)) {
            params.add(new BasicNameValuePair("Languages", mLanguages));
        } else {
            params.add(new BasicNameValuePair("Languages", "0"));
        }

        params.add(new BasicNameValuePair("Marital", "" + mMarital));
        params.add(new BasicNameValuePair("PoliticalView", "" + mPoliticalView));
        params.add(new BasicNameValuePair("Religion", "" + mReligion));

        if (!TextUtils.isEmpty(mSportsAndExercise)) {
            params.add(new BasicNameValuePair("SportsAndExercise", mSportsAndExercise));
        }else {
            params.add(new BasicNameValuePair("SportsAndExercise", "0"));
        }

        params.add(new BasicNameValuePair("Smoke", "" + mSmoke));
        params.add(new BasicNameValuePair("WantKids", "" + mWantKids));


        if (!TextUtils.isEmpty(mSeekBodyType)) {
            params.add(new BasicNameValuePair("SeekBodyType", mSeekBodyType));
        } else {
            params.add(new BasicNameValuePair("SeekBodyType", "0"));
        }

        if (!TextUtils.isEmpty(mSeekDrink)) {
            params.add(new BasicNameValuePair("SeekDrink", mSeekDrink));
        } else {
            params.add(new BasicNameValuePair("SeekDrink", "0"));
        }
        if (!TextUtils.isEmpty(mSeekEducation)) {
            params.add(new BasicNameValuePair("SeekEducation", mSeekEducation));
        } else {
            params.add(new BasicNameValuePair("SeekEducation", "0"));
        }

        if (!TextUtils.isEmpty(mSeekEthnic)) {
            // mSeekEthnic is sent under SeekEthnicity, not the SeekEthnic key it was read from.
            params.add(new BasicNameValuePair("SeekEthnicity", mSeekEthnic));
        }else {
            params.add(new BasicNameValuePair("SeekEthnicity", "0"));
        }
        if (!TextUtils.isEmpty(mSeekEyeColor)) {
            params.add(new BasicNameValuePair("SeekEyeColor", mSeekEyeColor));
        } else {
            params.add(new BasicNameValuePair("SeekEyeColor", "0"));

        }
        if (!TextUtils.isEmpty(mSeekHairColor)) {
            params.add(new BasicNameValuePair("SeekHairColor", mSeekHairColor));
        } else {
            params.add(new BasicNameValuePair("SeekHairColor", "0"));
        }

        if (!TextUtils.isEmpty(mSeekHasKids)) {
            params.add(new BasicNameValuePair("SeekHaveKids", mSeekHasKids));
        } else {
            params.add(new BasicNameValuePair("SeekHaveKids", "0"));
        }

        if (!TextUtils.isEmpty(mSeekIncome)) {
            params.add(new BasicNameValuePair("SeekIncome", mSeekIncome));
        } else {
            params.add(new BasicNameValuePair("SeekIncome", "0"));
        }

        if (!TextUtils.isEmpty(mSeekJob)) {
            params.add(new BasicNameValuePair("SeekJob", mSeekJob));
        } else {
            params.add(new BasicNameValuePair("SeekJob", "0"));
        }
        if (!TextUtils.isEmpty(mSeekLanguages)) {
            params.add(new BasicNameValuePair("SeekLanguages", mSeekLanguages));
        } else {
            params.add(new BasicNameValuePair("SeekLanguages", "0"));
        }

        if (!TextUtils.isEmpty(mSeekMarital)) {
            params.add(new BasicNameValuePair("SeekMarital", mSeekMarital));
        }else {
            params.add(new BasicNameValuePair("SeekMarital", "0"));
        }
        if (!TextUtils.isEmpty(mSeekPoliticalView)) {
            params.add(new BasicNameValuePair("SeekPoliticalView", mSeekPoliticalView));
        } else {
            params.add(new BasicNameValuePair("SeekPoliticalView", "0"));
        }

        if (!TextUtils.isEmpty(mSeekReligion)) {
            params.add(new BasicNameValuePair("SeekReligion", mSeekReligion));
        } else {
            params.add(new BasicNameValuePair("SeekReligion", "0"));
        }

        if (!TextUtils.isEmpty(mSeekSmoke)) {
            params.add(new BasicNameValuePair("SeekSmoke", mSeekSmoke));
        } else {
            params.add(new BasicNameValuePair("SeekSmoke", "0"));
        }
        // SeekPostalCode is added only on the DEFAULT and FR_CANADA site codes; other sites get no
        // such key at all.
        if (SiteCode.getSiteCode() == SiteCode.DEFAULT || SiteCode.getSiteCode() == SiteCode.FR_CANADA) {
            if (!TextUtils.isEmpty(mSeekPostalCode)) {
                params.add(new BasicNameValuePair("SeekPostalCode", mSeekPostalCode));
            } else {
                params.add(new BasicNameValuePair("SeekPostalCode", "0"));
            }
        }
        if (!TextUtils.isEmpty(mSeekWantKids)) {
            params.add(new BasicNameValuePair("SeekWantKids", mSeekWantKids));
        } else {
            params.add(new BasicNameValuePair("SeekWantKids", "0"));
        }

        // The two essays are sent as "0" when empty, unlike Intro and Headline further down, which
        // are left out.
        if (!TextUtils.isEmpty(mEthnicEssay)) {
            params.add(new BasicNameValuePair("EthnicEssay", mEthnicEssay));
        }else {
            params.add(new BasicNameValuePair("EthnicEssay", "0"));
        }
        if (!TextUtils.isEmpty(mMyEducation)) {
            params.add(new BasicNameValuePair("MyEducation", mMyEducation));
        }else {
            params.add(new BasicNameValuePair("MyEducation", "0"));
        }
        // The answered flag is sent as "true" or "false", as last set by restoreFromJson or the
        // parcel.
        params.add(new BasicNameValuePair("HasProfileQuestionsAnswered",  "" + mHasProfileQuestionsAnswered));

        if (!TextUtils.isEmpty(mEssayText)) {
            params.add(new BasicNameValuePair("Intro",  mEssayText));
        }
        if (!TextUtils.isEmpty(mHeadline)) {
            params.add(new BasicNameValuePair("Headline", mHeadline));
        }

        // Each weight falls back to the text "No Preference" when empty, rather than "0" like the
        // Seek answers.
        if (!TextUtils.isEmpty(mSeekMaritalWeight)) {
            params.add(new BasicNameValuePair("SeekMaritalWeight", mSeekMaritalWeight));
        } else {
            params.add(new BasicNameValuePair("SeekMaritalWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekBodyTypeWeight)) {
            params.add(new BasicNameValuePair("SeekBodyTypeWeight", mSeekBodyTypeWeight));
        } else {
            params.add(new BasicNameValuePair("SeekBodyTypeWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekEthnicWeight)) {
            params.add(new BasicNameValuePair("SeekEthnicityWeight", mSeekEthnicWeight));
        } else {
            params.add(new BasicNameValuePair("SeekEthnicityWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekFaithWeight)) {
            params.add(new BasicNameValuePair("SeekReligionWeight", mSeekFaithWeight));
        } else {
            params.add(new BasicNameValuePair("SeekReligionWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekEducationWeight)) {
            params.add(new BasicNameValuePair("SeekEducationWeight", mSeekEducationWeight));
        } else {
            params.add(new BasicNameValuePair("SeekEducationWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekSmokeWeight)) {
            params.add(new BasicNameValuePair("SeekSmokeWeight", mSeekSmokeWeight));
        } else {
            params.add(new BasicNameValuePair("SeekSmokeWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekDrinkWeight)) {
            params.add(new BasicNameValuePair("SeekDrinkWeight", mSeekDrinkWeight));
        } else {
            params.add(new BasicNameValuePair("SeekDrinkWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekHaveKidsWeight)) {
            params.add(new BasicNameValuePair("SeekHaveKidsWeight", mSeekHaveKidsWeight));
        } else {
            params.add(new BasicNameValuePair("SeekHaveKidsWeight", "No Preference"));
        }

        if (!TextUtils.isEmpty(mSeekWantChildrenWeight)) {
            params.add(new BasicNameValuePair("SeekWantKidsWeight", mSeekWantChildrenWeight));
        } else {
            params.add(new BasicNameValuePair("SeekWantKidsWeight", "No Preference"));
        }

            // These two are added on every call, after all the optional keys.
            params.add(new BasicNameValuePair("IsViewerPrivateModeSubscriber",  "" + mHasPrivatemodeSubscribed));
            params.add(new BasicNameValuePair("ProfileVisibility",  "" + mprofileVisibility));
            return params;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads; the two must change
        // together. mProfilePicAsset and mCtx are not written.
        dest.writeLong(mId);
        // Booleans take one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (mAvailableForIM ? 1 : 0));
        // Each Date is flattened to its epoch milliseconds; a null Date is written as 0.
        dest.writeLong(dateToLong(mWinkReceivedDt));
        dest.writeByte((byte) (mIsPlatnium ? 1 : 0));
        dest.writeByte((byte) (mHasSentWink ? 1 : 0));
        dest.writeInt(mHaveKids);
        dest.writeInt(mHairColor);
        dest.writeLong(dateToLong(mCreateDate));
        dest.writeInt(mHeightFt);
        dest.writeInt(mHeightIn);
        dest.writeByte((byte) (mWinkAllowed ? 1 : 0));
        dest.writeInt(mDrink);
        dest.writeString(mEssayText);
        dest.writeInt(mReligion);
        dest.writeLong(dateToLong(mLoginDate));
        dest.writeInt(mNumKids);
        dest.writeString(mExerciseHabits);
        dest.writeLong(dateToLong(mWinkSentDt));
        dest.writeInt(mSmoke);
        dest.writeByte((byte) (mOnlineNow ? 1 : 0));
        dest.writeString(mEmail);
        dest.writeByte((byte) (mHasEmailedYou ? 1 : 0));
        dest.writeByte((byte) (mTheyEmailedYou ? 1 : 0));
        dest.writeByte((byte) (mHasReceivedWink ? 1 : 0));
        dest.writeString(mHeadline);
        dest.writeString(mGender);
        dest.writeInt(mWantKids);
        dest.writeInt(mLongitude);
        dest.writeInt(mLatitude);
        dest.writeByte((byte) (mBlockedFromSearch ? 1 : 0));
        dest.writeLong(dateToLong(mFirstSubmitDate));
        dest.writeByte((byte) (mTheyFavoritedYou ? 1 : 0));
        dest.writeInt(mAge);
        dest.writeInt(mPoliticalView);
        dest.writeString(mCityName);
        dest.writeByte((byte) (mApproved ? 1 : 0));
        dest.writeString(mImageUrl);
        dest.writeLong(dateToLong(mSignupDt));
        dest.writeInt(mPercentMatch);
        dest.writeInt(mEyeColor);
        dest.writeInt(mIncome);
        dest.writeInt(mDiscloseLocationStatusId);
        dest.writeString(mHandle);
        dest.writeString(mCountryAbv);
        dest.writeString(mLikePets);
        dest.writeString(mInterests);
        dest.writeString(mDaysAgo);
        dest.writeByte((byte) (mDiscloseLocation ? 1 : 0));
        dest.writeInt(mBodyType);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
        dest.writeLong(dateToLong(mBirthDay));
        dest.writeInt(mPhotoCount);
        dest.writeInt(mPendingPhotoCount);
        dest.writeInt(mPhotoID);
        dest.writeByte((byte) (mBlockedFromContact ? 1 : 0));
        // mUserId is written with writeLong to keep its full range.
        dest.writeLong(mUserId);
        dest.writeString(mStateAbv);
        dest.writeString(mLanguages);
        dest.writeInt(mJob);
        dest.writeString(mEthnic);
        dest.writeString(mStatus);
        dest.writeInt(mAstrologicalSign);
        dest.writeLong(dateToLong(mWhoViewedMeDt));
        dest.writeInt(mEducation);
        dest.writeString(mPostalCode);
        dest.writeString(mDisplayHeight);
        dest.writeLong(dateToLong(mLastSubmitDate));
        dest.writeByte((byte) (mProfileOn ? 1 : 0));
        dest.writeByte((byte) (mIsConnection ? 1 : 0));
        dest.writeInt(mMarital);
        dest.writeByte((byte) (mYouEmailedThem ? 1 : 0));
        dest.writeInt(mLHeightFt);
        dest.writeInt(mLHeightIn);
        dest.writeInt(mUHeightFt);
        dest.writeInt(mUHeightIn);
        dest.writeInt(mLAge);
        dest.writeInt(mUAge);
        dest.writeString(mSeekLocation);
        dest.writeInt(mSeekDistance);
        dest.writeString(mSeekHairColor);
        dest.writeString(mSeekEyeColor);
        dest.writeString(mSeekEthnic);
        dest.writeString(mSeekJob);
        dest.writeString(mSeekPostalCode);
        dest.writeString(mSeeking);
        dest.writeString(mSeekBodyType);
        dest.writeString(mMiles);
        dest.writeString(mSeekPhotoOnly);

        dest.writeString(mSeekMarital);
        dest.writeString(mSeekEducation);
        dest.writeString(mSeekPoliticalView);
        dest.writeString(mSeekIncome);
        dest.writeString(mSeekSmoke);
        dest.writeString(mSeekDrink);
        dest.writeString(mSeekExerciseHabits);
        dest.writeString(mSeekHasKids);
        dest.writeString(mSeekWantKids);
        dest.writeString(mSeekReligion);
        dest.writeString(mSeekUseCurrentLocation);
        dest.writeString(mSeekOnlineNow);
        dest.writeString(mSeekOrderBy);
        dest.writeString(mSeekLanguages);
        dest.writeString(mPetsEssay);
        dest.writeString(mLastRead);
        dest.writeString(mReligionEssay);
        dest.writeString(mFavoriteThings);
        dest.writeString(mFavoriteHotSpots);
        dest.writeString(mForFun);
        dest.writeString(mHavePets);
        dest.writeString(mCollegeAttended);
        dest.writeString(mSportsAndExercise);
        dest.writeString(mEthnicEssay);
        dest.writeString(mMyEducation);
        dest.writeString(mJobEssay);
        // The answered flag goes here, between mJobEssay and the weight strings, which is the same
        // place the Parcel constructor reads it.
        dest.writeByte((byte) (mHasProfileQuestionsAnswered ? 1 : 0));

        dest.writeString(mSeekMaritalWeight);
        dest.writeString(mSeekBodyTypeWeight);
        dest.writeString(mSeekEthnicWeight);
        dest.writeString(mSeekFaithWeight);
        dest.writeString(mSeekEducationWeight);
        dest.writeString(mSeekSmokeWeight);
        dest.writeString(mSeekDrinkWeight);
        dest.writeString(mSeekHaveKidsWeight);
        dest.writeString(mSeekWantChildrenWeight);
        dest.writeInt(mHeightCm);
        dest.writeInt(mSeekLHeightCm);
        dest.writeInt(mSeekUHeightCm);
        dest.writeInt(mCountryCode);
        dest.writeInt(mStateCode);
        dest.writeInt(mCityCode);
        dest.writeString(mStateName);
        // mWearNotificationType travels with the parcel, so a rebuilt copy keeps a type set before
        // writing.
        dest.writeString(mWearNotificationType);
        dest.writeString(mEncryptedUserId);
        dest.writeByte((byte) (mHasPrivatemodeSubscribed ? 1 : 0));
        dest.writeInt(mprofileVisibility);
    }

    /**
     * returns true if the profile has been submitted
     */
    public boolean isComplete() {
        // A profile counts as submitted when its first submit date is after the epoch.
        // A null mFirstSubmitDate, or a Date(0) from an unparceled default, reads as
        // not submitted.
        return mFirstSubmitDate != null && mFirstSubmitDate.compareTo(new Date(0)) > 0;
    }

    /**
     * True when the status contains "rejected" in any case, for example "Rejected" or
     * "PhotoRejected"; a null status reads as not rejected.
     */
    public boolean isRejected() {
        return mStatus != null && mStatus.toLowerCase().contains("rejected");
    }
    
    /**
     * Example: a value of 0 is skipped, so the key is absent, while 175 adds the pair with the
     * text "175".
     */
    private static void addCmParam(String key, int value, ArrayList<NameValuePair> params) {
        // only heights between 92cm and 270cm are sent
        if (value >= 92 && value <= 270) {
            addParam(key, String.valueOf(value), params);
        }
    }
    /**
     * Shared by addCmParam so the range check and the add stay separate.
     */
    private static void addParam(String key, String value, ArrayList<NameValuePair> params) {
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Maps null to 0 so every Date can be written as one long. A reader cannot tell a null apart
     * from Date(0).
     */
    private static long dateToLong(Date date) {
        return date == null ? 0 : date.getTime();
    }

    /**
     * Used for serializing a Profile into a Wearable data item
     * @return a String representing the name of the Wearable's data item path
     */
    private String makeDataItemPath() {
        // The path is fixed, so every request built from any Profile targets the same data item,
        // and a later put updates that item instead of adding another.
        return "/profile";
    }

    /**
     * Converts this Profile instance into a PutDataMapRequest
     * @return A instance of a PutDataMapRequest
     */
    public PutDataMapRequest toPutDataMapRequest() {
        // Requires mProfilePicAsset to be set beforehand, since its bytes are read below without a
        // null check. Answer codes are turned into readable text through Genetics.convertAnswerId,
        // always with an empty second argument.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(makeDataItemPath());
        DataMap data = putDataMapRequest.getDataMap();
        data.putLong("userid", mUserId);
        data.putString("handle", mHandle);
        data.putString("imageuri", "http://thumbnails.example/pictures/sample.jpeg");
        data.putString("marital", Genetics.convertAnswerId(mMarital, ""));
        data.putString("havekids", Genetics.convertAnswerId(mHaveKids, ""));
        // mWantKids is stored under the key "seekkids".
        data.putString("seekkids", Genetics.convertAnswerId(mWantKids, ""));

        // mEthnic is held as comma-separated answer IDs, and each one is converted and joined with
        // ", ". Pieces are trimmed and empty ones skipped; every remaining piece must parse as an
        // integer, since Integer.parseInt throws on anything else.
        String ethnic = "";

        if (mEthnic != null) {
            // Example: mEthnic " 3, ,7" splits into " 3", " " and "7". The blank piece is skipped,
            // so the result is the converted 3, then ", ", then the converted 7.
            String[] ethnicArray = mEthnic.split(",");
            for (String ethnicString : ethnicArray) {
                ethnicString = ethnicString.trim();
                if (ethnicString.length() == 0) {
                    continue;
                }
                // Separators go only between converted pieces, never before the first one.
                if (ethnic.length() > 0) {
                    ethnic += ", " + Genetics.convertAnswerId(Integer.parseInt(ethnicString), "");
                } else {
                    ethnic = Genetics.convertAnswerId(Integer.parseInt(ethnicString), "");
                }
            }
        }


        // An empty string is stored when mEthnic is null or holds no pieces.
        data.putString("ethnic", ethnic);
        data.putString("bodytype", Genetics.convertAnswerId(mBodyType, ""));
        data.putInt("age", mAge);
        // Gender, city and state are copied as plain text, without conversion.
        data.putString("gender", mGender);
        data.putString("city", mCityName);
        data.putString("type", mWearNotificationType);
        data.putString("state", mStateName);
        data.putInt("heightft", mHeightFt);
        data.putInt("heightin", mHeightIn);
        data.putString("faith", Genetics.convertAnswerId(mReligion, ""));
        // The current time makes each request's contents differ, even when the profile itself is
        // unchanged.
        data.putString("timestamp", String.valueOf(System.currentTimeMillis()));
        // play-services-wearable 17.1.0 keeps an Asset's bytes behind zza() (getData() before)
        data.putInt("profilepicsize", mProfilePicAsset.zza().length);
        // The same bytes feed both the size entry above and this byte-array entry.
        data.putByteArray("profilepicbytes", mProfilePicAsset.zza());
        data.putBoolean("IsViewerPrivateModeSubscriber", mHasPrivatemodeSubscribed); //TODO rename
        // The visibility code is copied as a raw int, without conversion.
        data.putInt("ProfileVisibility", mprofileVisibility);
        return putDataMapRequest;
    }
}
