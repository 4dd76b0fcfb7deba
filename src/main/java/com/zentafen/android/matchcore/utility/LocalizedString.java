package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Pairs a base string in a base locale, used for comparisons, with a resource ID used for display.
 * capsMode is applied only in toString(Context).
 */
public class LocalizedString extends ResourceString {

    /**
     * No change when rendering string.
     */
    public static final int CAPS_MODE_UNCHANGED = 0;

    /**
     * Render string in all UPPERCASE letters.
     */
    public static final int CAPS_MODE_ALL_UPPERCASE = 1;

    /**
     * Render string in all lowercase letters.
     */
    public static final int CAPS_MODE_ALL_LOWERCASE = 2;


    /**
     * A null string2 is equal only when string1 is also null.
     */
    public static boolean equalsIgnoreCase(LocalizedString string1, LocalizedString string2) {

        if (string2 != null) {
            return equalsIgnoreCase(string1, string2.baseString, string2.baseLocale);
        } else {
            return string1 == string2;
        }
    }

    public static boolean equalsIgnoreCase(LocalizedString string1, String string2) {
        return equalsIgnoreCase(string1, string2, null);
    }

    /**
     * string1 is lowercased in its own locale, and string2 in compareLocale or else in string1's
     * locale. Lowercasing depends on locale, as with the Turkish dotted I, so the same texts can
     * compare differently under different locales.
     */
    public static boolean equalsIgnoreCase(LocalizedString string1, String string2, Locale compareLocale) {

        boolean result;
        if (string1 != null && string2 != null) {
            Locale locale = compareLocale != null ? compareLocale : string1.baseLocale;
            String lcString1 = string1.baseString.toLowerCase(string1.baseLocale);
            String lcString2 = string2.toLowerCase(locale);
            result = lcString1.equals(lcString2);
        } else {
            result = (string1 == null && string2 == null);
        }

        return result;
    }

    /**
     * Creates a new, empty LocalizedString instance with the default locale parameters.
     */
    public LocalizedString() {
        this("", -1);
    }

    /**
     * Creates a new LocalizedString instance and specifies the base string text and the string resource
     * ID of the translated equivalent.
     *
     * @param baseString                  The base-locale string this instance represents.
     * @param localizedStringResourceId The resource ID of the equivalent representing the same value in a non-base locale.
     */
    public LocalizedString(String baseString, int localizedStringResourceId) {
        // The base locale defaults to Locale.US.
        this(Locale.US, baseString, localizedStringResourceId);
    }

    /**
     * Same functionality as {@link #LocalizedString(String, int)}, except this constructor also specifies the
     * locale of the base string.
     *
     * @param baseLocale                  The locale of the base string.
     * @param baseString                  The base-locale string this instance represents.
     * @param localizedStringResourceId The resource ID of the equivalent representing the same value in a non-base locale.
     */
    public LocalizedString(Locale baseLocale, String baseString, int localizedStringResourceId) {
        super(localizedStringResourceId);
        this.baseLocale = baseLocale;
        this.baseString = baseString;
    }

    /**
     * Copy constructor.
     *
     * @param source The source object to copy.
     */
    public LocalizedString(LocalizedString source) {
        // capsMode is copied too, so a copy renders the same as its source.
        super(source);
        baseLocale = source.baseLocale;
        baseString = source.baseString;
        capsMode = source.capsMode;
    }

    // Parcelable pattern constructor
    private LocalizedString(Parcel in) {
        // The read order must match writeToParcel exactly: superclass data, then language,
        // country, variant, base string and caps mode.
        super(in);
        String language = in.readString();
        String country = in.readString();
        String variant = in.readString();
        baseLocale = new Locale(language, country,variant);
        baseString = in.readString();
        capsMode = in.readInt();
    }

    /**
     * Returns the locale in which the base string is in.
     */
    public Locale getBaseLocale() {
        return baseLocale;
    }

    /**
     * Returns the base-locale string.
     */
    public String getBaseString() {
        return baseString;
    }

    @Override
    public String toString(Context context) {
        String result = super.toString(context);

        // Case is applied to the resolved resource text in the device default locale, not in
        // baseLocale. An unknown mode leaves the text unchanged.
        switch(capsMode) {
            case CAPS_MODE_ALL_UPPERCASE:
                result = result.toUpperCase(Locale.getDefault());
                break;

            case CAPS_MODE_ALL_LOWERCASE:
                result = result.toLowerCase(Locale.getDefault());
                break;
        }

        return result;
    }


    public int getCapsMode() {
        return capsMode;
    }

    /**
     * Returns a new instance and leaves this one unchanged.
     */
    public LocalizedString toCapsMode(int mode) {

        LocalizedString ls = copy();
        ls.capsMode = mode;
        return ls;
    }

    public LocalizedString toLowerCase() {
        return toCapsMode(CAPS_MODE_ALL_LOWERCASE);
    }

    public LocalizedString toUpperCase() {
        return toCapsMode(CAPS_MODE_ALL_UPPERCASE);
    }


    /**
     * Lowercases both the base string and the passed-in parameter string in the base locale; if the result is
     * the same for both, this method returns true.
     *
     * @param string the string to compare against.
     * @return true if the incoming String parameter equals the base string, ignoring case.
     */
    public boolean equalsIgnoreCase(String string) {
        // Unlike the static forms, a null argument always gives false here.
        boolean result;

        if (string != null) {
            String lcString1 = baseString.toLowerCase(baseLocale);
            String lcString2 = string.toLowerCase(baseLocale);
            result = (lcString1.equals(lcString2));
        } else {
            result = false;
        }

        return result;
    }

    public LocalizedString copy() {
        return new LocalizedString(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The locale is stored as three strings and rebuilt from them in the Parcel constructor.
        dest.writeString(baseLocale.getLanguage());
        dest.writeString(baseLocale.getCountry());
        dest.writeString(baseLocale.getVariant());
        dest.writeString(baseString);
        dest.writeInt(capsMode);
    }




    /**
     * Parcelable pattern creator.
     */
    public static final Parcelable.Creator<LocalizedString> CREATOR = new Parcelable.Creator<LocalizedString>() {

        public LocalizedString createFromParcel(Parcel in) {
            return new LocalizedString(in);
        }

        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };

    // Private members
    private Locale baseLocale;
    private String baseString;
    private int capsMode;

}
