/*
 * Carries an error's number, details and message as a Parcelable, so it can be written to a Parcel
 * and rebuilt later. It is filled from a MatchException, from three explicit values or from a
 * parcel.
 */
package com.zentafen.android.matchcore.exceptions;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchError implements Parcelable {
    //Constant values for errors.
    public static final int ERROR_DB_PURGED = -1;
    public static final int ERROR_JSON_PARSE = -2;
    public static final int ERROR_NO_USER_OBJECT = -3;
    public static final int ERROR_NO_PROFILE_DATABASE = -4;

    //Common G3 errors
    public static final int G3_ERROR_AUTHENTICATION = 1000;
    public static final int G3_ERROR_PROFILE_HIDDEN = 1001;
    public static final int G3_ERROR_USERNAME_NOT_FOUND = 3000;
    public static final int G3_ERROR_NO_MUTUAL_REVERSE_MATCHES = 9000;


    /**
     * Number 0, details null and message null when built with the no-arg constructor.
     */
    private int mNumber;
    private String mDetails;
    private String mMessage;

    public MatchError() {

    }

    /**
     * Copies the number, details and getMessage() but not the English message. For a
     * MatchException made with only a detail message, getMessage() returns the unset mMessage, so
     * the result has number 0 and a null message.
     */
    public MatchError(MatchException m) {
        mNumber = m.getNumber();
        mDetails = m.getDetails();
        mMessage = m.getMessage();
    }

    public MatchError(int number, String details, String message) {
        mNumber = number;
        mDetails = details;
        mMessage = message;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getDetails() {
        return mDetails;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNumber);
        dest.writeString(mDetails);
        dest.writeString(mMessage);
    }

    /**
     * Reads an int, then two strings, in the order writeToParcel writes them, overwriting the
     * current values; the Parcel constructor follows the same order.
     */
    public void readFromParcel(Parcel in) {
        mNumber = in.readInt();
        mDetails = in.readString();
        mMessage = in.readString();
    }

    public MatchError(Parcel in) {
        mNumber = in.readInt();
        mDetails = in.readString();
        mMessage = in.readString();
    }

    public static final Parcelable.Creator<MatchError> CREATOR = new Parcelable.Creator<MatchError>() {
        public MatchError createFromParcel(Parcel in) {
            return new MatchError(in);
        }

        public MatchError[] newArray(int size) {
            return new MatchError[size];
        }
    };

    @Override
    public String toString() {
        // The prefix is MatchServerException's simple name for every MatchError.
        return MatchServerException.class.getSimpleName() + ": Number=" + mNumber + " Details=" + mDetails + " Message=" + mMessage;
    }
}
