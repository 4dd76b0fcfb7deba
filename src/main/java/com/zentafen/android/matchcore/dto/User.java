/*
 * Holds the signed-in user's account details, message and activity counts, alert settings and
 * subscription state, parsed from a server response and passed between Android components as a
 * Parcelable. restoreFromJson copies each present key from the Payload object of the first
 * response item and builds AbTest entries from the Tests array. writeToParcel and the Parcel
 * constructor move the scalar fields in one shared order. Both restoreFromJson and the Parcel
 * constructor set mId to 1, so every User built through those paths carries that id. getUser reads
 * the stored user through UserProvider and returns it only when its user id matches.
 */
package com.zentafen.android.matchcore.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.RequestImpl;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the DTO for user related information. The class implements Parcelable so that it
 * can be passed as objects in Intents.
 */
@SuppressWarnings("unused")
public class User extends DataBase implements Parcelable {
    public String mFreeTrialLink;
    public String mOneClickAddOnLink;
    public String mLandingUrl;
    public String mUpdateAppLink;
    public boolean mShowInAppAdvertising;
    public int mNewDaily5Interests;
    public int mLatitude;
    public int mLongitude;
    /**
     * Filled from the AuthToken key, or from the Token key when AuthToken is absent.
     */
    public String mAuthToken;
    public String mAppVersion;
    public String mBirthday;
    public boolean mDiscloseLocation;
    public int mNewMatchTalks;
    public String mCallUsNumber;
    public boolean mProfileOnce;
    public String mSeekingGender;
    public int mNewWinks;
    public int mReceivedWink;
    public boolean mSmsAlerts;
    public int mLAge;
    public int mUAge;
    public boolean mEmailAlerts;
    public boolean mIsUserInMobileSubWindow;
    public int mProfileCompleteNagInterval;
    public int mInboxCount;
    public int mSentCount;
    public int mTrashCount;
    public boolean mEnableMap;
    public String mSubscriptionConfirmationPage;
    public String mMobile;
    public boolean mIsSubscribed;
    public String mHandle;
    public boolean mBlocked;
    public boolean mHasProfile;
    public boolean mMailMe;
    public boolean mBasicSub;
    public int mFavCount;
    public boolean mIsPromoEligible;
    public int mAge;
    public String mGender;
    public long mUserId;
    public long mBrandId;
    public int mSentWink;
    public String mPromoId;
    public String mPostal;
    public String mCountry;
    public int mSiteCode;
    public int mNewDaily5Picks;
    public int mNewMailCount;
    /**
     * Filled from the NewFilteredMailCount key, whose name differs from this field's.
     */
    public int mNewFilterMailCount;
    /**
     * Filled from the hasFilteredInbox key, which starts with a lower-case letter, unlike the
     * other keys.
     */
    public boolean mHasFilteredInbox;
    public int mWhoViewedMe;
    public String mEmail;
    /**
     * Filled from the CustomerCareFAQLink key.
     */
    public String mRightNowHelpLink;
    /**
     * Filled from the PromptforReviewNagInterval key.
     */
    public int mPromptReviewNagInterval;
    /**
     * Both constructors set this list, so it is never null after construction. restoreFromJson
     * appends to it rather than replacing it, so calling that method twice on one object keeps the
     * entries from both responses.
     */
    public ArrayList<AbTest> mAbTestsList;
    public boolean mErn;

    /**
     * Starts with an empty AB test list so restoreFromJson can append to it directly. mId is not
     * set here; it only becomes 1 once restoreFromJson runs.
     */
    public User() {
        super();
        mAbTestsList = new ArrayList<>();
    }

    /** @return the stored signed-in user when it has the given id, else null */
    public static User getUser(Context context, long userId) {
        // Returns null both when nothing is stored and when the stored user has another id. For
        // example, a stored user with id 42 queried with 7 gives null.
        User user = UserProvider.getUser(context);
        return user != null && user.mUserId == userId ? user : null;
    }

    /**
     * Method to get a mobile sub state.
     *
     * @return true or false depending on mobile sub state.
     */
    public boolean isMobileSubscriber() {
        // A full subscription counts on its own, while a basic one counts only while the user is
        // inside the mobile subscription window. For example, mIsSubscribed false, mBasicSub true
        // and mIsUserInMobileSubWindow false gives false, and setting the window flag to true
        // gives true.
        return mIsSubscribed || (mBasicSub && mIsUserInMobileSubWindow);

    }

    /**
     * Only the first element of the iterator is read; an empty iterator changes nothing. A key
     * missing from the payload leaves its field as it was, so this can refresh an existing object
     * in part. Text values go through StringUtil.getJsonString. Numbers and booleans use the
     * JSONObject getters, which throw JSONException when a value cannot be converted, and that
     * aborts the rest of the copy.
     */
    @SuppressWarnings("ConstantConditions")
    public void restoreFromJson(RequestImpl.ResponseIterator<JSONObject> response)
            throws MatchException, JSONException {
        if (response.hasNext()) {
            final JSONObject root = response.next();
            JSONObject jsonObj = (JSONObject) (root.get("Payload"));
            // The id is fixed at 1 whatever UserId says, matching what the Parcel constructor
            // does.
            this.mId = 1L;
            // A payload without UserId keeps the previous user id, zero on a new object, and
            // getUser compares against that value.
            if (jsonObj.has("UserId")) {
                this.mUserId = jsonObj.getLong("UserId");
            }

            if (jsonObj.has("FreeTrialLink")) {
                this.mFreeTrialLink = StringUtil.getJsonString(jsonObj, "FreeTrialLink");
            }

            if (jsonObj.has("OneClickAddOnLink")) {
                this.mOneClickAddOnLink = StringUtil.getJsonString(jsonObj, "OneClickAddOnLink");
            }

            if (jsonObj.has("LandingUrl")) {
                this.mLandingUrl = StringUtil.getJsonString(jsonObj, "LandingUrl");
            }

            if (jsonObj.has("UpdateAppLink")) {
                this.mUpdateAppLink = StringUtil.getJsonString(jsonObj, "UpdateAppLink");
            }
            if (jsonObj.has("ShowInAppAdvertising")) {
                this.mShowInAppAdvertising = jsonObj.getBoolean("ShowInAppAdvertising");
            }
            if (jsonObj.has("NewDaily5Interests")) {
                this.mNewDaily5Interests = jsonObj.getInt("NewDaily5Interests");
            }

            if (jsonObj.has("Latitude")) {
                // getInt keeps only the integer part of a fractional JSON number, so a value of
                // 40.7 is stored as 40; the same holds for Longitude.
                this.mLatitude = jsonObj.getInt("Latitude");
            }

            if (jsonObj.has("Longitude")) {
                this.mLongitude = jsonObj.getInt("Longitude");
            }

            // When both keys are present AuthToken wins, and Token serves only as a fallback.
            if (jsonObj.has("AuthToken")) {
                this.mAuthToken = StringUtil.getJsonString(jsonObj, "AuthToken");
            } else if (jsonObj.has("Token")) {
                this.mAuthToken = StringUtil.getJsonString(jsonObj, "Token");
            }

            if (jsonObj.has("AppVersion")) {
                this.mAppVersion = StringUtil.getJsonString(jsonObj, "AppVersion");
            }
            if (jsonObj.has("Birthday")) {
                this.mBirthday = StringUtil.getJsonString(jsonObj, "Birthday");
            }

            if (jsonObj.has("LAge")) {
                this.mLAge = jsonObj.getInt("LAge");
            }

            if (jsonObj.has("UAge")) {
                this.mUAge = jsonObj.getInt("UAge");
            }

            if (jsonObj.has("DiscloseLocation")) {
                this.mDiscloseLocation = jsonObj.getBoolean("DiscloseLocation");
            }

            if (jsonObj.has("NewMatchTalks")) {
                this.mNewMatchTalks = jsonObj.getInt("NewMatchTalks");
            }

            if (jsonObj.has("CallUsNumber")) {
                this.mCallUsNumber = StringUtil.getJsonString(jsonObj, "CallUsNumber");
            }

            if (jsonObj.has("ProfileOnce")) {
                this.mProfileOnce = jsonObj.getBoolean("ProfileOnce");
            }

            if (jsonObj.has("SeekingGender")) {
                this.mSeekingGender = StringUtil.getJsonString(jsonObj, "SeekingGender");
            }

            if (jsonObj.has("NewWinks")) {
                this.mNewWinks = jsonObj.getInt("NewWinks");
            }

            if (jsonObj.has("ReceivedWink")) {
                this.mReceivedWink = jsonObj.getInt("ReceivedWink");
            }

            if (jsonObj.has("SmsAlerts")) {
                this.mSmsAlerts = jsonObj.getBoolean("SmsAlerts");
            }

            if (jsonObj.has("EmailAlerts")) {
                this.mEmailAlerts = jsonObj.getBoolean("EmailAlerts");
            }

            if (jsonObj.has("IsUserInMobileSubWindow")) {
                this.mIsUserInMobileSubWindow = jsonObj.getBoolean("IsUserInMobileSubWindow");
            }

            if (jsonObj.has("ProfileCompleteNagInterval")) {
                this.mProfileCompleteNagInterval = jsonObj.getInt("ProfileCompleteNagInterval");
            }

            if (jsonObj.has("InboxCount")) {
                this.mInboxCount = jsonObj.getInt("InboxCount");
            }

            if (jsonObj.has("SentCount")) {
                this.mSentCount = jsonObj.getInt("SentCount");
            }

            if (jsonObj.has("TrashCount")) {
                this.mTrashCount = jsonObj.getInt("TrashCount");
            }

            if (jsonObj.has("EnableMap")) {
                this.mEnableMap = jsonObj.getBoolean("EnableMap");
            }

            if (jsonObj.has("SubscriptionConfirmationPage")) {
                this.mSubscriptionConfirmationPage = StringUtil
                        .getJsonString(jsonObj, "SubscriptionConfirmationPage");
            }

            if (jsonObj.has("Mobile")) {
                this.mMobile = StringUtil.getJsonString(jsonObj, "Mobile");
            }

            if (jsonObj.has("IsSubscribed")) {
                this.mIsSubscribed = jsonObj.getBoolean("IsSubscribed");
            }

            if (jsonObj.has("Handle")) {
                this.mHandle = StringUtil.getJsonString(jsonObj, "Handle");
            }

            if (jsonObj.has("Blocked")) {
                this.mBlocked = jsonObj.getBoolean("Blocked");
            }

            if (jsonObj.has("HasProfile")) {
                this.mHasProfile = jsonObj.getBoolean("HasProfile");
            }

            if (jsonObj.has("MailMe")) {
                this.mMailMe = jsonObj.getBoolean("MailMe");
            }

            if (jsonObj.has("BasicSub")) {
                this.mBasicSub = jsonObj.getBoolean("BasicSub");
            }

            if (jsonObj.has("FavCount")) {
                this.mFavCount = jsonObj.getInt("FavCount");
            }

            if (jsonObj.has("IsPromoEligible")) {
                this.mIsPromoEligible = jsonObj.getBoolean("IsPromoEligible");
            }

            if (jsonObj.has("Age")) {
                this.mAge = jsonObj.getInt("Age");
            }

            if (jsonObj.has("Gender")) {
                this.mGender = StringUtil.getJsonString(jsonObj, "Gender");
            }

            if (jsonObj.has("BrandId")) {
                this.mBrandId = jsonObj.getLong("BrandId");
            }

            if (jsonObj.has("SentWink")) {
                this.mSentWink = jsonObj.getInt("SentWink");
            }

            if (jsonObj.has("PromoId")) {
                this.mPromoId = StringUtil.getJsonString(jsonObj, "PromoId");
            }

            if (jsonObj.has("Postal")) {
                this.mPostal = StringUtil.getJsonString(jsonObj, "Postal");
            }

            if (jsonObj.has("Country")) {
                this.mCountry = StringUtil.getJsonString(jsonObj, "Country");
            }

            if (jsonObj.has("SiteCode")) {
                this.mSiteCode = jsonObj.getInt("SiteCode");
            }

            if (jsonObj.has("NewDaily5Picks")) {
                this.mNewDaily5Picks = jsonObj.getInt("NewDaily5Picks");
            }

            if (jsonObj.has("NewMailCount")) {
                this.mNewMailCount = jsonObj.getInt("NewMailCount");
            }

            if (jsonObj.has("NewFilteredMailCount")) {
                this.mNewFilterMailCount = jsonObj.getInt("NewFilteredMailCount");
            }

            if (jsonObj.has("hasFilteredInbox")) {
                this.mHasFilteredInbox = jsonObj.getBoolean("hasFilteredInbox");
            }

            if (jsonObj.has("WhoViewedMe")) {
                this.mWhoViewedMe = jsonObj.getInt("WhoViewedMe");
            }

            if (jsonObj.has("Email")) {
                this.mEmail = StringUtil.getJsonString(jsonObj, "Email");
            }

            if (jsonObj.has("CustomerCareFAQLink")) {
                this.mRightNowHelpLink = StringUtil.getJsonString(jsonObj, "CustomerCareFAQLink");
            }

            if (jsonObj.has("PromptforReviewNagInterval")) {
                this.mPromptReviewNagInterval = jsonObj.getInt("PromptforReviewNagInterval");
            }

            // The array is parsed only when the key exists and its value does not print as null,
            // which skips a JSON null instead of calling getJSONArray on it.
            if (jsonObj.has("Tests") && !jsonObj.get("Tests").toString().equalsIgnoreCase("null")) {
                JSONArray array = jsonObj.getJSONArray("Tests");
                for (int i = 0; i < array.length(); i++) {
                    AbTest abTest = new AbTest();
                    // Each element must be a JSON object; anything else fails the cast and stops
                    // parsing at that element.
                    abTest.restoreFromJson((JSONObject) array.get(i));
                    this.mAbTestsList.add(abTest);
                }
            }
            if (jsonObj.has("ERN")) {
                this.mErn = jsonObj.getBoolean("ERN");
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcelable save.
     *
     * @param dest parcel.
     * @param flags parcel int.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with User(Parcel): both must list the same fields, in the
        // same order, with the same types. A mismatch shifts every later read. mId is not written,
        // because the Parcel constructor sets it to 1 itself.
        dest.writeLong(mUserId);
        dest.writeString(mFreeTrialLink);
        dest.writeString(mOneClickAddOnLink);
        dest.writeString(mLandingUrl);
        dest.writeString(mUpdateAppLink);
        // Booleans go out as a single byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (mShowInAppAdvertising ? 1 : 0));
        dest.writeInt(mNewDaily5Interests);
        dest.writeInt(mLatitude);
        dest.writeInt(mLongitude);
        dest.writeString(mAuthToken);
        dest.writeString(mAppVersion);

        dest.writeString(mBirthday);
        dest.writeInt(mLAge);
        dest.writeInt(mUAge);
        dest.writeByte((byte) (mDiscloseLocation ? 1 : 0));
        dest.writeInt(mNewMatchTalks);

        dest.writeString(mCallUsNumber);
        dest.writeByte((byte) (mProfileOnce ? 1 : 0));
        dest.writeString(mSeekingGender);
        dest.writeInt(mNewWinks);
        dest.writeInt(mReceivedWink);

        dest.writeByte((byte) (mSmsAlerts ? 1 : 0));
        dest.writeByte((byte) (mEmailAlerts ? 1 : 0));
        dest.writeByte((byte) (mIsUserInMobileSubWindow ? 1 : 0));
        dest.writeInt(mProfileCompleteNagInterval);

        dest.writeInt(mInboxCount);
        dest.writeInt(mSentCount);
        dest.writeInt(mTrashCount);
        dest.writeByte((byte) (mEnableMap ? 1 : 0));

        dest.writeString(mSubscriptionConfirmationPage);
        dest.writeString(mMobile);
        dest.writeByte((byte) (mIsSubscribed ? 1 : 0));
        dest.writeString(mHandle);
        dest.writeByte((byte) (mBlocked ? 1 : 0));

        dest.writeByte((byte) (mHasProfile ? 1 : 0));
        dest.writeByte((byte) (mMailMe ? 1 : 0));
        dest.writeByte((byte) (mBasicSub ? 1 : 0));
        dest.writeInt(mFavCount);
        dest.writeByte((byte) (mIsPromoEligible ? 1 : 0));

        dest.writeInt(mAge);
        dest.writeString(mGender);
        dest.writeLong(mBrandId);
        dest.writeInt(mSentWink);
        dest.writeString(mPromoId);

        dest.writeString(mPostal);
        dest.writeString(mCountry);
        dest.writeInt(mSiteCode);
        dest.writeInt(mNewDaily5Picks);
        dest.writeInt(mNewMailCount);

        dest.writeInt(mNewFilterMailCount);
        dest.writeByte((byte) (mHasFilteredInbox ? 1 : 0));
        dest.writeInt(mWhoViewedMe);

        dest.writeString(mEmail);
        dest.writeString(mRightNowHelpLink);
        dest.writeInt(mPromptReviewNagInterval);
        dest.writeByte((byte) (mErn ? 1 : 0));
    }

    /**
     * Parcelable read.
     * @param in parcel.
     */
    @SuppressWarnings("ConstantConditions")
    public User(Parcel in) {
        // The list starts empty because the parcel carries no AB test entries. The values then
        // follow writeToParcel's order exactly.
        mAbTestsList = new ArrayList<>();
        this.mId = 1L;
        mUserId = in.readLong();
        mFreeTrialLink = in.readString();
        mOneClickAddOnLink = in.readString();

        mLandingUrl = in.readString();
        mUpdateAppLink = in.readString();
        // Only a byte equal to 1 reads as true; any other value reads as false.
        mShowInAppAdvertising = in.readByte() == 1;
        mNewDaily5Interests = in.readInt();
        mLatitude = in.readInt();
        mLongitude = in.readInt();

        mAuthToken = in.readString();
        mAppVersion = in.readString();
        mBirthday = in.readString();
        mLAge = in.readInt();
        mUAge = in.readInt();
        mDiscloseLocation = in.readByte() == 1;

        mNewMatchTalks = in.readInt();
        mCallUsNumber = in.readString();
        mProfileOnce = in.readByte() == 1;
        mSeekingGender = in.readString();
        mNewWinks = in.readInt();

        mReceivedWink = in.readInt();
        mSmsAlerts = in.readByte() == 1;
        mEmailAlerts = in.readByte() == 1;
        mIsUserInMobileSubWindow = in.readByte() == 1;
        mProfileCompleteNagInterval = in.readInt();

        mInboxCount = in.readInt();
        mSentCount = in.readInt();
        mTrashCount = in.readInt();
        mEnableMap = in.readByte() == 1;

        mSubscriptionConfirmationPage = in.readString();
        mMobile = in.readString();
        mIsSubscribed = in.readByte() == 1;
        mHandle = in.readString();
        mBlocked = in.readByte() == 1;

        mHasProfile = in.readByte() == 1;
        mMailMe = in.readByte() == 1;
        mBasicSub = in.readByte() == 1;
        mFavCount = in.readInt();
        mIsPromoEligible = in.readByte() == 1;

        mAge = in.readInt();
        mGender = in.readString();
        mBrandId = in.readLong();
        mSentWink = in.readInt();
        mPromoId = in.readString();

        mPostal = in.readString();
        mCountry = in.readString();
        mSiteCode = in.readInt();
        mNewDaily5Picks = in.readInt();
        mNewMailCount = in.readInt();

        mNewFilterMailCount = in.readInt();
        mHasFilteredInbox = in.readByte() == 1;
        mWhoViewedMe = in.readInt();

        mEmail = in.readString();
        mRightNowHelpLink = in.readString();
        mPromptReviewNagInterval = in.readInt();
        mErn = in.readByte() == 1;
    }

    /**
     * Parcelable create.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        // Delegates to the Parcel constructor, so that constructor's read order is what every
        // unparcelled User relies on.
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
