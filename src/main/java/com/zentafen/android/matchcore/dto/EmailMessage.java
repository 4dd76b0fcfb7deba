/*
 * Holds one email message together with display data about the other user, and moves it between
 * server JSON, Android parcels and callers. restoreFromJson fills fields key by key and leaves any
 * field whose key is absent untouched, so it can be applied on top of values already set. The
 * Parcel constructor and writeToParcel form a pair that must list the same fields in the same
 * order, with dates sent as epoch milliseconds (0 for null) and booleans as 1 or 0.
 * EmailThreadedMessage appends its own values after this layout, so a field added here must go at
 * the same position in both methods.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailMessage extends DataBase implements Parcelable {
    /**
     * Android's parcel machinery looks up this public static field to rebuild instances;
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<EmailMessage> CREATOR = new Creator<EmailMessage>() {
        public EmailMessage createFromParcel(Parcel in) {
            return new EmailMessage(in);
        }

        public EmailMessage[] newArray(int size) {
            return new EmailMessage[size];
        }
    };

    private int mAge;
    private String mBody;
    private String mCityName;

    private Date mEmailReadDate;
    private String mEmailReadString;
    private int mEmailType;
    /**
     * Protected rather than private so the threaded subclass can read it directly when printing
     * itself and when testing for photo comments.
     */
    protected String mCommType;
    private boolean mHasRead;
    private boolean mHasReplied;
    private boolean mHasResent;
    private String mImageUrl;
    private String mExternalImageUrl;
    private String mOtherHandle;
    private int mOtherUserId;
    private int mPhotoId;
    private Date mSendDate;
    private String mSubject;
    private boolean mIsPlatinum;
    private boolean mIsVIP;
    private int mNumberOfResults;
    private int mFolderId;
    private String mGender;
    private String mProfileHandle;
    private String mProfileImageURL;
    private String mProfileActivity;
    private boolean mProfileOnline;
    private String mProfileAgeLocation;
    private String mProfileSummaryDescription;
    private boolean mIsNew;
    private String mEmailERNRead;
    private int mUserId;
    private int mPage;
    private Date mCreateTimestamp;
    private String mOtherUsersState;
    private String mOtherUsersHeadline;
    private String mOtherUsersDaysAgo;
    private String mOtherUserCity;
    private String mOtherUserAge;
    private boolean mOnlineNow;
    /**
     * Public fields from here down are read and written by callers directly as well as through the
     * accessors.
     */
    public boolean mNoThanksState;
    /**
     * Neither local copy is written to the parcel or set by restoreFromJson, so a message rebuilt
     * from a parcel has both set to null.
     */
    public String mBodyLocalCopy = null;
    public String mSubjectLocalCopy = null;
    /**
     * mEmailHeaderId duplicates the inherited mId: restoreFromJson assigns both from the same
     * EmailHeaderId key, but setId and setEmailHeaderId each change only one of them.
     */
    public long mParentEmailHeaderId;
    public long mSenderId;
    public long mReceiverId;
    public long mEmailHeaderId;

    /**
     * Leaves every field at its Java default (0, false or null) for callers to fill through
     * setters or restoreFromJson.
     */
    public EmailMessage() {

    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a Parcel keeps no field
     * names, so one read out of place shifts every later value into the wrong field. The first
     * value is the inherited mId.
     */
    public EmailMessage(Parcel in) {
        mId = in.readLong();
        setAge(in.readInt());
        setBody(in.readString());
        setCityName(in.readString());
        // A null date is written as 0 and comes back as null.
        long emailReadTime = in.readLong();
        setEmailReadDate(emailReadTime != 0 ? new Date(emailReadTime) : null);
        setEmailReadString(in.readString());
        setEmailType(in.readInt());
        setCommType(in.readString());
        setEmailERNRead(in.readString());
        // Booleans travel as ints; only the value 1 gives true, so 0 or any other int gives false.
        setRead(in.readInt() == 1 ? true : false);
        setReplied(in.readInt() == 1 ? true : false);
        setResent(in.readInt() == 1 ? true : false);
        setImageUrl(in.readString());
        setExternalImageUrl(in.readString());
        setOtherHandle(in.readString());
        setOtherUserId(in.readInt());
        setPhotoId(in.readInt());
        long sendTime = in.readLong();
        setSendDate(sendTime != 0 ? new Date(sendTime) : null);
        setSubject(in.readString());
        setPlatinum(in.readInt() == 1 ? true : false);
        setVIP(in.readInt() == 1 ? true : false);
        setNumberOfResults(in.readInt());
        setFolderId(in.readInt());
        setGender(in.readString());
        setProfileHandle(in.readString());
        setProfileImageURL(in.readString());
        setProfileActivity(in.readString());
        setProfileOnline(in.readInt() == 1 ? true : false);
        setProfileAgeLocation(in.readString());
        setProfileSummaryDescription(in.readString());
        setNew(in.readInt() == 1 ? true : false);
        setUserId(in.readInt());
        setPage(in.readInt());
        long createTime = in.readLong();
        setCreateTimestamp(createTime != 0 ? new Date(createTime) : null);
        setOnlineNow(in.readInt() == 1 ? true : false);
        setOtherUserAge(in.readString());
        setOtherUserCity(in.readString());
        setOtherUsersDaysAgo(in.readString());
        setOtherUsersHeadline(in.readString());
        setOtherUsersState(in.readString());
        setNoThanksState(in.readInt() == 1 ? true : false);
        setParentEmailHeaderId(in.readLong());
        setSenderId(in.readLong());
        setReceiverId(in.readLong());
        setEmailHeaderId(in.readLong());
    }

    /**
     * Writes the message as a flat sequence of values. Strings may be null, since Parcel records a
     * marker for a null String and readString returns null for it; ints are written as they are,
     * so an unset age or id round-trips as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(getAge());
        dest.writeString(getBody());
        dest.writeString(getCityName());
        // Writes 0 for a null date to keep the long slot in place. The reader turns it back into
        // null.
        dest.writeLong(getEmailReadDate() != null ? getEmailReadDate()
                .getTime() : 0);
        dest.writeString(getEmailReadString());
        dest.writeInt(getEmailType());
        dest.writeString(getCommType());
        dest.writeString(getEmailERNRead());
        dest.writeInt(isRead() ? 1 : 0);
        dest.writeInt(isReplied() ? 1 : 0);
        dest.writeInt(isResent() ? 1 : 0);
        dest.writeString(getImageUrl());
        dest.writeString(getExternalImageUrl());
        dest.writeString(getOtherHandle());
        dest.writeInt(getOtherUserId());
        dest.writeInt(getPhotoId());
        // Example: a send date 5000 ms after the epoch is written as 5000 and read back as an
        // equal Date; a null send date is written as 0 and read back as null.
        dest.writeLong(getSendDate() != null ? getSendDate().getTime() : 0);
        dest.writeString(getSubject());
        dest.writeInt(isPlatinum() ? 1 : 0);
        dest.writeInt(isVIP() ? 1 : 0);
        dest.writeInt(getNumberOfResults());
        dest.writeInt(getFolderId());
        dest.writeString(getGender());
        dest.writeString(getProfileHandle());
        dest.writeString(getProfileImageURL());
        dest.writeString(getProfileActivity());
        dest.writeInt(isProfileOnline() ? 1 : 0);
        dest.writeString(getProfileAgeLocation());
        dest.writeString(getProfileSummaryDescription());
        dest.writeInt(isNew() ? 1 : 0);
        dest.writeInt(getUserId());
        dest.writeInt(getPage());
        dest.writeLong(getCreateTimestamp() != null ? getCreateTimestamp()
                .getTime() : 0);
        dest.writeInt(isOnlineNow() ? 1 : 0);
        dest.writeString(getOtherUserAge());
        dest.writeString(getOtherUserCity());
        dest.writeString(getOtherUsersDaysAgo());
        dest.writeString(getOtherUsersHeadline());
        dest.writeString(getOtherUsersState());
        // getNoThanksState wraps the primitive field in a Boolean, so it is never null and unboxes
        // here without risk of NullPointerException.
        dest.writeInt(getNoThanksState() ? 1 : 0);
        dest.writeLong(getParentEmailHeaderId());
        dest.writeLong(getSenderId());
        dest.writeLong(getReceiverId());
        // Last value of this class's layout; EmailThreadedMessage writes its extra values right
        // after it.
        dest.writeLong(getEmailHeaderId());
    }

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each key is assigned only when present, so a partial object updates just those fields.
     * Numbers and booleans go through JSONObject's typed getters, which throw JSONException when
     * the value can't be read as that type; strings go through StringUtil.getJsonString. City
     * name, folder id, the profile fields, the new flag, mEmailERNRead, user id, page and create
     * timestamp are not read here and keep their prior values.
     */
    public void restoreFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("NumberOfResults"))
            mNumberOfResults = jsonObject.getInt("NumberOfResults");
        if (jsonObject.has("Age"))
            mAge = jsonObject.getInt("Age");
        if (jsonObject.has("Body"))
            mBody = StringUtil.getJsonString(jsonObject, "Body");
        // The header id goes into the inherited mId here and again into mEmailHeaderId at the end
        // of the method.
        if (jsonObject.has("EmailHeaderId"))
            mId = jsonObject.getLong("EmailHeaderId");
        if (jsonObject.has("EmailReadDate"))
            mEmailReadDate = ServerData.stringToDate(StringUtil.getJsonString(jsonObject, "EmailReadDate"));
        if (jsonObject.has("EmailReadString"))
            mEmailReadString = StringUtil.getJsonString(jsonObject, "EmailReadString");
        if (jsonObject.has("EmailType"))
            mEmailType = Integer.parseInt(StringUtil.getJsonString(jsonObject, "EmailType"));
        if (jsonObject.has("CommType"))
            mCommType = StringUtil.getJsonString(jsonObject, "CommType");
        if (jsonObject.has("HasRead"))
            mHasRead = jsonObject.getBoolean("HasRead");
        if (jsonObject.has("HasReplied"))
            mHasReplied = jsonObject.getBoolean("HasReplied");
        if (jsonObject.has("HasResent"))
            mHasResent = jsonObject.getBoolean("HasResent");
        if (jsonObject.has("ImageUrl"))
            mImageUrl = StringUtil.getJsonString(jsonObject, "ImageUrl");
        // The server key here is ExternalUrl, which feeds the external image URL field.
        if (jsonObject.has("ExternalUrl"))
            mExternalImageUrl = StringUtil.getJsonString(jsonObject, "ExternalUrl");
        if (jsonObject.has("OtherHandle"))
            mOtherHandle = StringUtil.getJsonString(jsonObject, "OtherHandle");
        if (jsonObject.has("OtherUserId"))
            mOtherUserId = jsonObject.getInt("OtherUserId");
        if (jsonObject.has("PhotoId"))
            mPhotoId = jsonObject.getInt("PhotoId");
        if (jsonObject.has("SendDate"))
            mSendDate = ServerData.stringToDate(StringUtil.getJsonString(jsonObject, "SendDate"));
        if (jsonObject.has("Subject"))
            mSubject = StringUtil.getJsonString(jsonObject, "Subject");
        if (jsonObject.has("IsPlatinum"))
            mIsPlatinum = jsonObject.getBoolean("IsPlatinum");
        if (jsonObject.has("IsVIP"))
            mIsVIP = jsonObject.getBoolean("IsVIP");
        // Normalises two server encodings to one form: "Male" or "1" become "Male", "Female" or
        // "2" become "Female", and anything else, such as "0" or lower-case "male", clears the
        // gender to null. The comparison is case-sensitive.
        if (jsonObject.has("Gender")) {
            String serverGender = StringUtil.getJsonString(jsonObject, "Gender");
            if (serverGender.equals("Male") || serverGender.equals("1")){
                mGender = "Male";
            }
            else if (serverGender.equals("Female") || serverGender.equals("2")){
                mGender = "Female";
            }
            else {
                mGender = null;
            }
        }

        if (jsonObject.has("OnlineNow"))
            mOnlineNow = jsonObject.getBoolean("OnlineNow");
        if (jsonObject.has("OtherUsersAge"))
            mOtherUserAge = StringUtil.getJsonString(jsonObject, "OtherUsersAge");
        if (jsonObject.has("OtherUsersCity"))
            mOtherUserCity = StringUtil.getJsonString(jsonObject, "OtherUsersCity");
        if (jsonObject.has("OtherUsersDaysAgo"))
            mOtherUsersDaysAgo = StringUtil.getJsonString(jsonObject, "OtherUsersDaysAgo");
        if (jsonObject.has("OtherUsersHeadline"))
            mOtherUsersHeadline = StringUtil.getJsonString(jsonObject, "OtherUsersHeadline");
        if (jsonObject.has("OtherUsersState"))
            mOtherUsersState = StringUtil.getJsonString(jsonObject, "OtherUsersState");
        if (jsonObject.has("NoThanks"))
            mNoThanksState = jsonObject.getBoolean("NoThanks");

        if(jsonObject.has("ParentEmailHeaderId"))
            mParentEmailHeaderId = jsonObject.getLong("ParentEmailHeaderId");

        if(jsonObject.has("SenderId"))
            mSenderId = jsonObject.getLong("SenderId");

        // The server's RecipientId key feeds mReceiverId.
        if(jsonObject.has("RecipientId"))
            mReceiverId = jsonObject.getLong("RecipientId");

        // Reads EmailHeaderId a second time so mEmailHeaderId matches the mId set above, and logs
        // the parsed value.
        if(jsonObject.has("EmailHeaderId")){
            mEmailHeaderId = jsonObject.getLong("EmailHeaderId");
            MatchLog.d("Email Dto", "PARSE EMAIL HEADER ID" + mEmailHeaderId);
        }

    }

    public void setId(long Id) {
        mId = Id;
    }

    public long getId() {
        return mId;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public int getAge() {
        return mAge;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public void setCityName(String CityName) {
        this.mCityName = CityName;
    }

    public String getCityName() {
        return mCityName;
    }

    /**
     * Stores the caller's Date reference as given, so later changes to that Date object also show
     * through this message.
     */
    public void setEmailReadDate(Date EmailReadDate) {
        this.mEmailReadDate = EmailReadDate;
    }

    public Date getEmailReadDate() {
        return mEmailReadDate;
    }

    public void setEmailReadString(String EmailReadString) {
        this.mEmailReadString = EmailReadString;
    }

    public String getEmailReadString() {
        return mEmailReadString;
    }

    public void setEmailType(int EmailType) {
        this.mEmailType = EmailType;
    }

    public int getEmailType() {
        return mEmailType;
    }

    public void setCommType(String commType) {
        this.mCommType = commType;
    }


    public String getCommType() {
        return mCommType;
    }

    public void setRead(boolean isRead) {
        this.mHasRead = isRead;
    }

    public boolean isRead() {
        return mHasRead;
    }

    public void setReplied(boolean isReplied) {
        this.mHasReplied = isReplied;
    }

    public boolean isReplied() {
        return mHasReplied;
    }

    public void setResent(boolean isResent) {
        this.mHasResent = isResent;
    }

    public boolean isResent() {
        return mHasResent;
    }


    public void setImageUrl(String ImageUrl) {
        this.mImageUrl = ImageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setExternalImageUrl(String ImageUrl) {
        this.mExternalImageUrl = ImageUrl;
    }

    public String getExternalImageUrl() {
        return mExternalImageUrl;
    }

    public void setOtherHandle(String OtherHandle) {
        this.mOtherHandle = OtherHandle;
    }

    public String getOtherHandle() {
        return mOtherHandle;
    }

    public void setOtherUserId(int OtherUserId) {
        this.mOtherUserId = OtherUserId;
    }

    public int getOtherUserId() {
        return mOtherUserId;
    }

    public void setPhotoId(int PhotoId) {
        this.mPhotoId = PhotoId;
    }

    public int getPhotoId() {
        return mPhotoId;
    }

    public void setSendDate(Date SendDate) {
        this.mSendDate = SendDate;
    }

    public Date getSendDate() {
        return mSendDate;
    }

    public void setSubject(String Subject) {
        this.mSubject = Subject;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setPlatinum(boolean isPlatinum) {
        this.mIsPlatinum = isPlatinum;
    }

    public boolean isPlatinum() {
        return mIsPlatinum;
    }

    public void setVIP(boolean isVIP) {
        this.mIsVIP = isVIP;
    }

    public boolean isVIP() {
        return mIsVIP;
    }

    public void setNumberOfResults(int NumberOfResults) {
        this.mNumberOfResults = NumberOfResults;
    }

    public int getNumberOfResults() {
        return mNumberOfResults;
    }

    public void setFolderId(int FolderId) {
        this.mFolderId = FolderId;
    }

    public int getFolderId() {
        return mFolderId;
    }

    public void setGender(String Gender) {
        this.mGender = Gender;
    }

    public String getGender() {
        return mGender;
    }

    public void setProfileHandle(String ProfileHandle) {
        this.mProfileHandle = ProfileHandle;
    }

    public String getProfileHandle() {
        return mProfileHandle;
    }

    public void setProfileImageURL(String ProfileImageURL) {
        this.mProfileImageURL = ProfileImageURL;
    }

    public String getProfileImageURL() {
        return mProfileImageURL;
    }

    public void setProfileActivity(String ProfileActivity) {
        this.mProfileActivity = ProfileActivity;
    }

    public String getProfileActivity() {
        return mProfileActivity;
    }

    public void setProfileOnline(boolean isProfileOnline) {
        this.mProfileOnline = isProfileOnline;
    }

    public boolean isProfileOnline() {
        return mProfileOnline;
    }

    public void setProfileAgeLocation(String ProfileAgeLocation) {
        this.mProfileAgeLocation = ProfileAgeLocation;
    }

    public String getProfileAgeLocation() {
        return mProfileAgeLocation;
    }

    public void setProfileSummaryDescription(String ProfileSummaryDescription) {
        this.mProfileSummaryDescription = ProfileSummaryDescription;
    }

    public String getProfileSummaryDescription() {
        return mProfileSummaryDescription;
    }

    public void setNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setEmailERNRead(String EmailERNRead) {
        this.mEmailERNRead = EmailERNRead;
    }

    public String getEmailERNRead() {
        return mEmailERNRead;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public int getPage() {
        return mPage;
    }

    public void setCreateTimestamp(Date CreateTimestamp) {
        this.mCreateTimestamp = CreateTimestamp;
    }

    public Date getCreateTimestamp() {
        return mCreateTimestamp;
    }

    public void setOnlineNow(boolean onlineNow) {
        this.mOnlineNow = onlineNow;
    }

    public boolean isOnlineNow() {
        return mOnlineNow;
    }

    public void setOtherUserAge(String OtherUserAge) {
        this.mOtherUserAge = OtherUserAge;

    }

    public String getOtherUserAge() {
        return mOtherUserAge;
    }

    public void setOtherUserCity(String otherUserCity) {
        this.mOtherUserCity = otherUserCity;
    }

    public String getOtherUserCity() {
        return mOtherUserCity;
    }

    public void setOtherUsersDaysAgo(String OtherUsersDaysAgo) {
        this.mOtherUsersDaysAgo = OtherUsersDaysAgo;
    }

    public String getOtherUsersDaysAgo() {
        return mOtherUsersDaysAgo;
    }

    public void setOtherUsersHeadline(String OtherUsersHeadline) {
        this.mOtherUsersHeadline = OtherUsersHeadline;
    }

    public String getOtherUsersHeadline() {
        return mOtherUsersHeadline;
    }

    public void setOtherUsersState(String OtherUsersState) {
        this.mOtherUsersState = OtherUsersState;
    }

    public String getOtherUsersState() {
        return mOtherUsersState;
    }

    /**
     * Takes a boxed Boolean that unboxes into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setNoThanksState(Boolean noThanksState) {
        this.mNoThanksState = noThanksState;
    }

    public Boolean getNoThanksState() {
        return mNoThanksState;
    }

    public long getParentEmailHeaderId() {
        return mParentEmailHeaderId;
    }

    public void setParentEmailHeaderId(long parentEmailHeaderId) {
        mParentEmailHeaderId = parentEmailHeaderId;
    }

    public long getSenderId() {
        return mSenderId;
    }

    public void setSenderId(long senderId) {
        mSenderId = senderId;
    }

    public long getReceiverId() {
        return mReceiverId;
    }

    public void setReceiverId(long receiverId) {
        mReceiverId = receiverId;
    }

    /**
     * Sets only mEmailHeaderId; the inherited mId, which getId returns, stays unchanged unless
     * setId is also called.
     */
    public void setEmailHeaderId(long EmailId) {
        mEmailHeaderId = EmailId;
    }

    public long getEmailHeaderId() {
        return mEmailHeaderId;
    }


}
