/*
 * Extends the email message with what threaded display needs: an email area id, a photo-comment
 * test, a copy constructor, building from a database cursor, and view-state flags. Its parcel
 * layout is the parent's layout followed by four more values, and its JSON loading runs the
 * parent's parsing first and then reads comm type and area id. The public view-state flags live
 * only in memory; neither parcelling nor JSON loading sets them.
 */
package com.zentafen.android.matchcore.dto;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.EmailThreadProvider;
import com.zentafen.android.matchcore.utility.CursorCreator;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailThreadedMessage extends EmailMessage implements Parcelable,
        CursorCreator<EmailThreadedMessage> {
    /**
     * A blank instance that serves as the CursorCreator; createFromCursor uses none of its fields,
     * so this one object can build any number of rows.
     */
    public static final EmailThreadedMessage FACTORY = new EmailThreadedMessage();
    /**
     * Rebuilds through this class's Parcel constructor, so the extra values appended by
     * writeToParcel are read back.
     */
    public static final Creator<EmailThreadedMessage> CREATOR = new Creator<EmailThreadedMessage>() {
        public EmailThreadedMessage createFromParcel(Parcel in) {
            return new EmailThreadedMessage(in);
        }

        public EmailThreadedMessage[] newArray(int size) {
            return new EmailThreadedMessage[size];
        }
    };
    private static final String TAG = EmailThreadedMessage.class
            .getSimpleName();
    /**
     * These flags are not written to the parcel or set from JSON, so a copy rebuilt from a parcel
     * starts again from the initial values shown here.
     */
    public boolean mIsCreatedLocally = false;
    // This is used to indicate whether this item should be animating in or not
    public boolean mIsAnimated = false;
    public boolean mIsExpanded = false;
    // Use this to block repetitive reply button interactions
    public boolean mIsReplyButtonActive = true;
    /**
     * Package-private, so code outside the package goes through the accessors below. Filled from
     * JSON and carried in the parcel.
     */
    int mEmailAreaId;
    /**
     * Debug dump of the identifiers and comm type only, framed by marker lines so each entry
     * stands out in a log.
     */
    public String toString() {
        StringBuffer toStringBuf = new StringBuffer();

        toStringBuf.append("\n>>------------------------------------->>\n")
                .append("Id=" + mId)
                .append("\n")
                .append("commType=" + mCommType)
                .append("\n")
                .append("mParentEmailHeaderId=" + mParentEmailHeaderId)
                .append("\n")
                .append("mReceiverId=" + mReceiverId)
                .append("\n")
                .append("mSenderId=" + mSenderId)
                .append("\n")
                .append("mEmailHeaderId=" + mEmailHeaderId)
                .append("\n")
                .append("**-------------------------------------**\n");

        return toStringBuf.toString();
    }

    public EmailThreadedMessage() {

    }

    /**
     * super(in) first consumes the parent's whole layout; the four reads after it must follow the
     * order of the extra writes in writeToParcel, and they overwrite parent id, comm type and
     * header id with the repeated values. in.readLong() yields a primitive long, so the parent's
     * setParentEmailHeaderId(long) is chosen over this class's Long overload.
     */
    public EmailThreadedMessage(Parcel in) {
        super(in);
        setParentEmailHeaderId(in.readLong());
        setCommType(in.readString());
        setEmailAreaId(in.readInt());
        setEmailHeaderId(in.readLong());
    }


    /**
     * Copies field by field through getters and setters; Date values end up shared between both
     * objects rather than duplicated, since the setters store the reference they are given.
     */
    public EmailThreadedMessage(EmailThreadedMessage newEmailThreadedMessage) {

        setAge(newEmailThreadedMessage.getAge());
        setBody(newEmailThreadedMessage.getBody());
        setCityName(newEmailThreadedMessage.getCityName());
        setCreateTimestamp(newEmailThreadedMessage.getCreateTimestamp());
        setEmailERNRead(newEmailThreadedMessage.getEmailERNRead());
        setEmailReadDate(newEmailThreadedMessage.getEmailReadDate());
        setEmailReadString(newEmailThreadedMessage.getEmailReadString());
        setEmailType(newEmailThreadedMessage.getEmailType());
        setFolderId(newEmailThreadedMessage.getFolderId());
        setGender(newEmailThreadedMessage.getGender());
        setId(newEmailThreadedMessage.getId());
        setImageUrl(newEmailThreadedMessage.getImageUrl());
        setExternalImageUrl(newEmailThreadedMessage.getExternalImageUrl());
        setNew(newEmailThreadedMessage.isNew());
        setNoThanksState(newEmailThreadedMessage.getNoThanksState());
        setNumberOfResults(newEmailThreadedMessage.getNumberOfResults());
        setOnlineNow(newEmailThreadedMessage.isOnlineNow());
        setOtherHandle(newEmailThreadedMessage.getOtherHandle());
        setOtherUserAge(newEmailThreadedMessage.getOtherUserAge());
        setOtherUserCity(newEmailThreadedMessage.getOtherUserCity());
        setOtherUserId(newEmailThreadedMessage.getOtherUserId());
        setOtherUsersDaysAgo(newEmailThreadedMessage.getOtherUsersDaysAgo());
        setOtherUsersHeadline(newEmailThreadedMessage.getOtherUsersHeadline());
        setOtherUsersState(newEmailThreadedMessage.getOtherUsersState());
        setPage(newEmailThreadedMessage.getPage());
        setPhotoId(newEmailThreadedMessage.getPhotoId());
        setPlatinum(newEmailThreadedMessage.isPlatinum());
        setProfileActivity(newEmailThreadedMessage.getProfileActivity());
        setProfileAgeLocation(newEmailThreadedMessage.getProfileAgeLocation());
        setProfileHandle(newEmailThreadedMessage.getProfileHandle());
        setProfileImageURL(newEmailThreadedMessage.getProfileImageURL());
        setProfileOnline(newEmailThreadedMessage.isProfileOnline());
        setProfileSummaryDescription(newEmailThreadedMessage.getProfileSummaryDescription());
        setRead(newEmailThreadedMessage.isRead());
        setReplied(newEmailThreadedMessage.isReplied());
        setResent(newEmailThreadedMessage.isResent());
        setSendDate(newEmailThreadedMessage.getSendDate());
        setSubject(newEmailThreadedMessage.getSubject());
        setUserId(newEmailThreadedMessage.getUserId());
        setVIP(newEmailThreadedMessage.isVIP());
        setCommType(newEmailThreadedMessage.getCommType());
        setEmailAreaId(newEmailThreadedMessage.getEmailAreaId());
        setEmailHeaderId(newEmailThreadedMessage.getEmailHeaderId());

    }

    /**
     * Appends parent header id, comm type, area id and header id after the parent's block; the
     * parent already wrote three of these, so they appear twice in the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(getParentEmailHeaderId());
        dest.writeString(getCommType());
        dest.writeInt(getEmailAreaId());
        dest.writeLong(getEmailHeaderId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void restoreFromJson(JSONObject jsonObject) throws JSONException {
        super.restoreFromJson(jsonObject);

        if (jsonObject.has("CommType")) {
            setCommType(jsonObject.getString("CommType"));
        }


        if (jsonObject.has("EmailAreaId")) {
            // The area id arrives as a string: "12" sets 12, an empty string is skipped, and text
            // such as "abc" fails to parse, is logged, and leaves the previous area id in place.
            String areaIdStr = jsonObject.getString("EmailAreaId");
            if (areaIdStr != null && areaIdStr.length() > 0) {
                try {
                    setEmailAreaId(Integer.parseInt(areaIdStr));
                } catch (Exception e){
                    MatchLog.e(TAG, "Couldn't parse EmailAreadId: " + areaIdStr);
                }
            }
        }
    }


    public long getParentEmailHeaderId() {
        return mParentEmailHeaderId;
    }

    /**
     * An overload rather than an override, because it takes a boxed Long; passing null throws
     * NullPointerException when it unboxes into the field.
     */
    public void setParentEmailHeaderId(Long ParentEmailHeaderId) {
        this.mParentEmailHeaderId = ParentEmailHeaderId;
    }

    /**
     * Ignores this instance's own fields and lets EmailThreadProvider.getEmailMessage build the
     * message from the cursor.
     */
    public EmailThreadedMessage createFromCursor(Cursor c) {
        return EmailThreadProvider
                .getEmailMessage(c);
    }

    /**
     * Substring test on the comm type: "PhotoComment" or "PhotoCommentReply" gives true, while a
     * null or unrelated comm type gives false. The match is case-sensitive.
     */
    public boolean isPhotoComment() {
        boolean isPhotoComment = false;

        if (mCommType != null) {
            String commType = mCommType;
            if (commType.contains("PhotoComment")) {
                isPhotoComment = true;
            }
        }

        return isPhotoComment;
    }

    public int getEmailAreaId(){
        return mEmailAreaId;
    }

    public void setEmailAreaId(int areaId){
       mEmailAreaId = areaId;
    }

}
