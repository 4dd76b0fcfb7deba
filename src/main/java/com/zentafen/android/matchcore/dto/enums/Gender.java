package com.zentafen.android.matchcore.dto.enums;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.utility.LocalizedString;

/**
 * An enum that manages gender types
 */
public enum Gender implements ServerEnum {
    /**
     * The id is the server value matched by fromId; the ordinal is used only for parceling. The
     * two are equal here only by declaration order.
     */
    MALE(0, new LocalizedString("Male", R.string.Male)),
    FEMALE(1, new LocalizedString("Female", R.string.Female));

    /**
     * the id
     */
    private int id;
    /**
     * the Strings, default then Localized
     */
    private LocalizedString localizedString;

    /**
     * Private constructor
     *
     * @param id              the id
     * @param localizedString localized Strings
     */
    private Gender(int id, LocalizedString localizedString) {
        this.id = id;
        this.localizedString = localizedString;
    }

    /**
     * the id
     */

    @Override
    public int getId() {
        return id;
    }

    /**
     * Create from the gender id
     *
     * @param id the Id of the gender to create
     * @return a Gender object that has the given id, or null if no gender found with that id.
     */
    public static Gender fromId(int id) {
        for (Gender gender : values()) {
            if (gender.getId() == id)
                return gender;
        }
        // An unknown id yields null, so callers must handle null rather than expect a default
        // gender.
        return null;
    }

    /**
     * Create from the String.
     *
     * @param string the Strings of the gender to create
     * @return a Gender object matching the given String, or null if no gender found with that String.
     */
    public static Gender fromString(String string) {
        for (Gender gender : values()) {
            // Matching is delegated to LocalizedString, so both the default text and the localized
            // text can match; the first constant in declaration order wins.
            if (gender.equalsIgnoreCase(string))
                return gender;
        }
        // Unmatched or unrecognised input yields null.
        return null;
    }

    /**
     * Shortcut for localizedString.equalsIgnoreCase(string)
     *
     * @param string the String to check
     * @return true if either the default String or localized String are equal
     */
    @Override
    public boolean equalsIgnoreCase(String string) {
        return localizedString.equalsIgnoreCase(string);
    }


    /**
     * Shortcut for localizedString.toString(context)
     *
     * @param context the context
     * @return the appropriate String based on resource availability
     */
    @Override
    public String toString(Context context) {
        return localizedString.toString(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so createFromParcel depends on the declaration order of the
        // constants, not on the server id. Reordering or inserting constants changes what older
        // parcels decode to.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<Gender> CREATOR = new Parcelable.Creator<Gender>() {
        @Override
        public Gender createFromParcel(Parcel source) {
            // An ordinal outside 0..values().length-1 throws ArrayIndexOutOfBoundsException rather
            // than returning null as fromId does.
            return Gender.values()[source.readInt()];
        }

        @Override
        public Gender[] newArray(int size) {
            return new Gender[size];
        }

    };
}
