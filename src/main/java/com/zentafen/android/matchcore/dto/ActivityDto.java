/*
 * Holds the user's activity counters, which restoreFromJson reads from the "Payload" object of the
 * first JSON response in an iterator. Each counter is copied only when its key is present, so a
 * partial payload leaves the other fields unchanged. The last-email-sent time arrives as a
 * "/Date(millis)/" string and is converted to a Date. writeToParcel and the Parcel constructor
 * move every field in one fixed order, so the two must stay in step. toString dumps all fields on
 * separate lines for logging.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestImpl;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for the user's activity counts.
 */
public class ActivityDto extends DataBase implements Parcelable {


    /**
     * Used as the log tag when LastEmailSentOn cannot be parsed.
     */
    private static final String TAG = ActivityDto.class.getSimpleName();
    public long mUserId;
    public int mBlockedProfiles;
    public int mConnections;
    public int mFavorites;
    public boolean mIsValid;
    public int mNewDaily5Interests;
    public int mNewDaily5Picks;
    public int mNewMatchTalks;
    public int mNewPhotoLikes;
    public int mPhotoStatus;
    public int mProfileStatus;
    public int mRemovedProfiles;
    public int mWhoFavoredMe;
    public int mWhoViewedMe;
    public int mUnreadEmails;
    public int mUnreadFilteredEmails;
    public int mUnreadEmailsExcludingFilteredMessages;
    public int mEmailReceived;
    public int mEmailReceivedExcludingFilteredMessages;
    public int mEmailSent;
    public int mUnreadVip;
    public Date mLastEmailSentOn;
    public int mNewWinks;
    public int mWinksSent;
    public int mWinksReceived;

     // Reply For Free counts
    public int mEmailReceivedRff;
    public int mUnreadEmailsRff;
    public int mEmailsRff_conv;
    public int mUnreadEmailsRff_conv;

    /**
     * The PROFILE_STATUS_* values are the meaning given to the integer stored in mProfileStatus,
     * which is read from "ProfileAprovalStatus".
     */
    public static final int PROFILE_STATUS_NEVER_SUBMITTED = 0;
    public static final int PROFILE_STATUS_FIRST_TIME_SUBMISSION_PENDING = 1;
    public static final int PROFILE_STATUS_MODIFIED_PENDING = 2;
    public static final int PROFILE_STATUS_APPROVED = 3;

    /**
     * The PHOTO_STATUS_* values are the meaning given to mPhotoStatus, which is read from
     * "PrimaryPhotoStatus".
     */
    public static final int PHOTO_STATUS_NONE = 0;
    public static final int PHOTO_STATUS_PENDING = 1;
    public static final int PHOTO_STATUS_APPROVED = 2;
    /**
     * The line separator used by toString.
     */
    public static final String NL = "\n";

    /**
     * Only the first element of the iterator is consumed; any later ones are left unread. If the
     * iterator is empty, nothing changes, including mId.
     */
    public void restoreFromJson(RequestImpl.ResponseIterator<JSONObject> response)
            throws MatchException, JSONException {
        if (response.hasNext()) {
            JSONObject json = response.next();

            // JSONObject.get throws JSONException when "Payload" is missing. The cast throws
            // ClassCastException when "Payload" is not an object.
            JSONObject payload = (JSONObject) json.get("Payload");


            mId = 1; // fixed id, this object has no server-side id


            // Every block below follows the same rule: a missing key keeps the old value. The
            // getInt and getBoolean calls throw JSONException when a present value can't be
            // converted.
            if (payload.has("UserId")) {
                mUserId = payload.getLong("UserId");
            }

            if (payload.has("BlockedProfiles")) {
                mBlockedProfiles = payload.getInt("BlockedProfiles");
            }

            if (payload.has("Connections")) {
                mConnections = payload.getInt("Connections");
            }

            if (payload.has("Favorites")) {
                mFavorites = payload.getInt("Favorites");
            }

            if (payload.has("IsValid")) {
                mIsValid = payload.getBoolean("IsValid");
            }

            if (payload.has("NewDaily5Interests")) {
                mNewDaily5Interests = payload.getInt("NewDaily5Interests");
            }

            if (payload.has("NewDaily5Picks")) {
                mNewDaily5Picks = payload.getInt("NewDaily5Picks");
            }

            if (payload.has("NewMatchTalks")) {
                mNewMatchTalks = payload.getInt("NewMatchTalks");
            }

            if (payload.has("NewPhotoLikes")) {
                mNewPhotoLikes = payload.getInt("NewPhotoLikes");
            }

            if (payload.has("PrimaryPhotoStatus")) {
                mPhotoStatus = payload.getInt("PrimaryPhotoStatus");
            }

            if (payload.has("ProfileAprovalStatus")) {
                mProfileStatus = payload.getInt("ProfileAprovalStatus");
            }

            if (payload.has("RemovedProfiles")) {
                mRemovedProfiles = payload.getInt("RemovedProfiles");
            }

            if (payload.has("WhoFavoredMe")) {
                mWhoFavoredMe = payload.getInt("WhoFavoredMe");
            }

            if (payload.has("WhoViewedMe")) {
                mWhoViewedMe = payload.getInt("WhoViewedMe");
            }

            if (payload.has("UnreadEmails")) {
                mUnreadEmails = payload.getInt("UnreadEmails");
            }

            if (payload.has("UnreadFilteredEmails")) {
                mUnreadFilteredEmails = payload.getInt("UnreadFilteredEmails");
            }

            if (payload.has("UnreadEmailsExcludingFilteredMessages")) {
                mUnreadEmailsExcludingFilteredMessages = payload.getInt("UnreadEmailsExcludingFilteredMessages");
            }

            if (payload.has("EmailReceived")) {
                mEmailReceived = payload.getInt("EmailReceived");
            }

            if (payload.has("EmailReceivedExcludingFilteredMessages")) {
                mEmailReceivedExcludingFilteredMessages = payload.getInt("EmailReceivedExcludingFilteredMessages");
            }

            if (payload.has("EmailSent")) {
                mEmailSent = payload.getInt("EmailSent");
            }

            if (payload.has("UnreadVIP")) {
                mUnreadVip = payload.getInt("UnreadVIP");
            }

            // Example: "/Date(1400000000000+0200)/" becomes "1400000000000+0200" after stripping,
            // then "1400000000000" after cutting at '+', and is then parsed as epoch milliseconds.
            if (payload.has("LastEmailSentOn")) {
                String dateStr = payload.getString("LastEmailSentOn");

                if (dateStr != null) {
                    // The regexes are anchored, so the markers are removed only at the very start
                    // and the very end. A string without them passes through unchanged.
                    String millisStr = dateStr.replaceAll("^/Date\\(", "").replaceAll("\\)/$", ""); // strip /Date( from the beginning and )/ from the end

                    // strip a time zone suffix
                    if (millisStr.contains("+")) {
                        millisStr = millisStr.substring(0, millisStr.indexOf('+'));
                    }
                    // This cut also catches a leading minus sign. "/Date(-5000)/" becomes "-5000",
                    // then "" after the cut, and the empty-length check skips it.
                    if (millisStr.contains("-")) {
                        millisStr = millisStr.substring(0, millisStr.indexOf('-'));
                    }

                    // If parseLong fails, only a log line is written; mLastEmailSentOn keeps its
                    // previous value.
                    if (millisStr.length() > 0) {
                        try {
                            long millis = Long.parseLong(millisStr);
                            // Zero or negative values never replace the stored Date.
                            if (millis > 0) {
                                mLastEmailSentOn = new Date(millis);
                            }
                        } catch (Exception e) {
                            MatchLog.e(TAG, "Couldn't parse LastEmailSentOn date: " + dateStr);
                        }
                    }
                }
            }

            if (payload.has("NewWinks")) {
                mNewWinks = payload.getInt("NewWinks");
            }

            if (payload.has("WinksSent")) {
                mWinksSent = payload.getInt("WinksSent");
            }

            if (payload.has("WinksReceived")) {
                mWinksReceived = payload.getInt("WinksReceived");
            }


            if (payload.has("EmailReceivedReplyForFree")) {
                mEmailReceivedRff = payload.getInt("EmailReceivedReplyForFree");
            }

            if (payload.has("UnreadEmailsReplyForFree")) {
                mUnreadEmailsRff = payload.getInt("UnreadEmailsReplyForFree");
            }

            if (payload.has("ReplyForFreeConversations")) {
                mEmailsRff_conv = payload.getInt("ReplyForFreeConversations");
            }

            if (payload.has("UnreadReplyForFreeConversations")) {
                mUnreadEmailsRff_conv = payload.getInt("UnreadReplyForFreeConversations");
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the reads in ActivityDto(Parcel) exactly. Adding or moving a
     * field on one side only would shift every value read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mUserId);
        dest.writeInt(mBlockedProfiles);
        dest.writeInt(mConnections);
        dest.writeInt(mFavorites);
        // The boolean travels as a byte, and the constructor reads it back as true only for 1.
        dest.writeByte((byte) (mIsValid ? 1 : 0));
        dest.writeInt(mNewDaily5Interests);
        dest.writeInt(mNewDaily5Picks);
        dest.writeInt(mNewMatchTalks);
        dest.writeInt(mNewPhotoLikes);
        dest.writeInt(mPhotoStatus);
        dest.writeInt(mProfileStatus);
        dest.writeInt(mRemovedProfiles);
        dest.writeInt(mWhoFavoredMe);
        dest.writeInt(mWhoViewedMe);
        dest.writeInt(mUnreadEmails);
        dest.writeInt(mUnreadFilteredEmails);
        dest.writeInt(mUnreadEmailsExcludingFilteredMessages);
        dest.writeInt(mEmailReceived);
        dest.writeInt(mEmailReceivedExcludingFilteredMessages);
        dest.writeInt(mEmailSent);
        dest.writeInt(mUnreadVip);
        // A null date is written as 0. Because the constructor treats 0 as "no date", a Date set
        // exactly at epoch 0 would come back as null.
        dest.writeLong((mLastEmailSentOn == null) ? 0 : mLastEmailSentOn.getTime());
        dest.writeInt(mNewWinks);
        dest.writeInt(mWinksSent);
        dest.writeInt(mWinksReceived);
        dest.writeInt(mEmailReceivedRff);
        dest.writeInt(mUnreadEmailsRff);
        dest.writeInt(mEmailsRff_conv);
        dest.writeInt(mUnreadEmailsRff_conv);
    }

    public ActivityDto(Parcel in) {
        // Matches the fixed id that restoreFromJson assigns, since the parcel carries no id.
        mId = 1;
        mUserId = in.readLong();
        mBlockedProfiles = in.readInt();
        mConnections = in.readInt();
        mFavorites = in.readInt();
        mIsValid = in.readByte() == 1;
        mNewDaily5Interests = in.readInt();
        mNewDaily5Picks = in.readInt();
        mNewMatchTalks = in.readInt();
        mNewPhotoLikes = in.readInt();
        mPhotoStatus = in.readInt();
        mProfileStatus = in.readInt();
        mRemovedProfiles = in.readInt();
        mWhoFavoredMe = in.readInt();
        mWhoViewedMe = in.readInt();
        mUnreadEmails = in.readInt();
        mUnreadFilteredEmails = in.readInt();
        mUnreadEmailsExcludingFilteredMessages = in.readInt();
        mEmailReceived = in.readInt();
        mEmailReceivedExcludingFilteredMessages = in.readInt();
        mEmailSent = in.readInt();
        mUnreadVip = in.readInt();
        long dateLong = in.readLong();
        // If the value is 0, mLastEmailSentOn stays null, matching what writeToParcel writes for a
        // null date.
        if (dateLong != 0) {
            mLastEmailSentOn = new Date(dateLong);
        }

        mNewWinks = in.readInt();
        mWinksSent = in.readInt();
        mWinksReceived = in.readInt();
        mEmailReceivedRff = in.readInt();
        mUnreadEmailsRff = in.readInt();
        mEmailsRff_conv = in.readInt();
        mUnreadEmailsRff_conv = in.readInt();
    }

    public ActivityDto() {
    }

    public static final Parcelable.Creator<ActivityDto> CREATOR =
            new Parcelable.Creator<ActivityDto>() {
                public ActivityDto createFromParcel(Parcel in) {
                    return new ActivityDto(in);
                }

                public ActivityDto[] newArray(int size) {
                    return new ActivityDto[size];
                }
            };

    /**
     * Prints most fields, though not in parcel order. Several lines show Java field names rather
     * than JSON keys, and a null date prints as "null".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("-------- Activity from JSON -------------").append(NL);
        buffer.append("userid=" + mUserId).append(NL);
        buffer.append("mFavorites=" + mFavorites).append(NL);
        buffer.append("mRemovedProfiles=" + mRemovedProfiles).append(NL);
        buffer.append("mBlockedProfiles=" + mBlockedProfiles).append(NL);
        buffer.append("mNewDaily5Picks=" + mNewDaily5Picks).append(NL);
        buffer.append("mNewDaily5Interests=" + mNewDaily5Interests).append(NL);
        buffer.append("mNewPhotoLikes=" + mNewPhotoLikes).append(NL);
        buffer.append("mWhoFavoredMe=" + mWhoFavoredMe).append(NL);
        buffer.append("mWhoViewedMe=" + mWhoViewedMe).append(NL);
        buffer.append("mNewMatchTalks=" + mNewMatchTalks).append(NL);
        buffer.append("mProfileStatus=" + mProfileStatus).append(NL);
        buffer.append("mPhotoStatus=" + mPhotoStatus).append(NL);
        buffer.append("mIsValid=" + mIsValid).append(NL);
        buffer.append("mConnections=" + mConnections).append(NL);
        buffer.append("mUnreadEmails=" + mUnreadEmails).append(NL);
        buffer.append("mUnreadFilteredEmails=" + mUnreadFilteredEmails).append(NL);
        buffer.append("mUnreadEmailsExcludingFilteredMessages=" + mUnreadEmailsExcludingFilteredMessages).append(NL);
        buffer.append("mEmailReceived=" + mEmailReceived).append(NL);
        buffer.append("mEmailReceivedExcludingFilteredMessages=" + mEmailReceivedExcludingFilteredMessages).append(NL);
        buffer.append("mEmailSent=" + mEmailSent).append(NL);
        buffer.append("mUnreadVip=" + mUnreadVip).append(NL);
        buffer.append("mLastEmailSentOn=" + mLastEmailSentOn).append(NL);
        buffer.append("mNewWinks=" + mNewWinks).append(NL);
        buffer.append("mWinksSent=" + mWinksSent).append(NL);
        buffer.append("mWinksReceived=" + mWinksReceived).append(NL);
        buffer.append("mEmailReceivedRff=" + mEmailReceivedRff).append(NL);
        buffer.append("mUnreadEmailsRff=" + mUnreadEmailsRff).append(NL);
        buffer.append("mEmailsRff_conv=" + mEmailsRff_conv).append(NL);
        buffer.append("mUnreadEmailsRff_conv=" + mUnreadEmailsRff_conv).append(NL);
        return buffer.toString();
    }
}
