/*
 * Holds whether the user is in an A/B test and the test's name. restoreFromJson fills the two
 * fields from a JSON object. writeToParcel and the Parcel constructor carry both values as
 * strings, in the same order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTest extends DataBase implements Parcelable {

    public boolean mIsInTest;

    public String mTestName;

    public void restoreFromJson(JSONObject response)
            throws MatchException, JSONException {

        // Only the exact string "true" sets the flag; any other value clears it. If the key is
        // absent, the flag keeps its previous value.
        if (response.has("IsInTest")) {
            String isInTest = response.getString("IsInTest");
            if (TextUtils.equals(isInTest ,"true")) {
                mIsInTest = true;
            } else {
                mIsInTest = false;
            }
        }

        if (response.has("Name")) {
            mTestName = StringUtil.getJsonString(response, "Name");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as "true" or "false" so that the constructor's TextUtils.equals
        // check turns it back into the same boolean.
        dest.writeString(mIsInTest ? "true" : "false");
        dest.writeString(mTestName);
    }

    public AbTest(Parcel in) {
        // The parcel carries no id, so the inherited id is fixed at 1 whenever an object is
        // rebuilt.
        mId = 1;
        String isInTest = in.readString();
        if(TextUtils.equals("true" , isInTest)) mIsInTest = true;
        else mIsInTest = false;
        mTestName = in.readString();
    }

    public AbTest() { }

    public static final Parcelable.Creator<AbTest> CREATOR = new Parcelable.Creator<AbTest>() {
        public AbTest createFromParcel(Parcel in) {
            return new AbTest(in);
        }

        public AbTest[] newArray(int size) {
            return new AbTest[size];
        }
    };




}
