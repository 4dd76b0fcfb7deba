/*
 * A node in a country, state and city hierarchy. parseRegions builds one Region per element of the
 * "Payload" array. It stamps each with the type and parent supplied by the caller, fills it from
 * JSON, then derives mSubType from the type. SubType forms a chain of two shared instances, STATE
 * pointing to CITY. Its parcel creator maps the stored type back to the same shared instance, so
 * == comparisons still work after unparceling. Equality and hashing use only type, code and name.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestImpl;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region implements Parcelable {

    public static final String NAME = "Name";
    public static final String ABBREVIATION = "Abbreviation";
    public static final String HAS_SUBREGIONS = "HasSubRegions";
    public static final String CODE = "Code";
    public static final String ISO_2 = "Iso2";

    public static final int COUNTRY_JAPAN = 109;
    public static final int STATE_TOKYO = 54;

    /**
     * Level values for mType; SubType reuses STATE and CITY as its own type values.
     */
    public static final int COUNTRY = 1;
    public static final int STATE = 2;
    public static final int CITY = 3;

    private String mName;
    private String mAbbreviation;
    private int mCode;
    private boolean mHasSubRegions;
    private int mType;

    private String mIso2;

    private SubType mSubType;
    private Region mParent;

    public Region() { }

    /**
     * No name is set here, so mName stays null and equals treats the region as having no name.
     */
    public Region(int type, int code, String abbreviation, boolean hasSubRegions, String iso2, Region parent) {
        mType = type;
        mCode = code;
        mAbbreviation = abbreviation;
        mHasSubRegions = hasSubRegions;
        mParent = parent;
        mIso2 = iso2;
        // Must run after mType is assigned, because getSubType reads the type.
        mSubType = getSubType(this);
    }

    /**
     * Reads in the same order writeToParcel writes. The parent is read recursively, so the whole
     * ancestor chain is rebuilt as new Region objects.
     */
    private Region(Parcel in) {
        mType = in.readInt();
        mCode = in.readInt();
        mName = in.readString();
        mAbbreviation = in.readString();
        mHasSubRegions = in.readInt() == 1;
        mIso2 = in.readString();
        mParent = in.readParcelable(Region.class.getClassLoader());
        mSubType = in.readParcelable(SubType.class.getClassLoader());
    }

    public static ArrayList<Region> parseRegions(int type, Region parent,
            RequestImpl.ResponseIterator<JSONObject> response) throws MatchException, JSONException {
        ArrayList<Region> regions = new ArrayList<>();
        if (response.hasNext()) {
            // "Payload" must be a JSON array. An empty response returns an empty list, not null.
            JSONArray payload = (JSONArray) response.next().get("Payload");
            JSONObject regionJson;
            final int length = payload.length();
            Region region;
            for (int i = 0; i < length; i++) {
                regionJson = payload.getJSONObject(i);
                region = new Region();
                // Type and parent are set before restoreFromJson and getSubType, because
                // getSubType derives the sub-type from mType.
                region.mType = type;
                region.mParent = parent;
                region.restoreFromJson(regionJson);
                region.mSubType = getSubType(region);
                regions.add(region);
            }
        }
        return regions;
    }

    /**
     * Initialize a Region from a JSON response.
     *
     * @param json
     * @throws JSONException
     */
    private void restoreFromJson(JSONObject json) throws JSONException {

        // Keys that are absent leave their defaults: 0 for the code, false for the flag and null
        // for the strings.
        if (json.has(CODE)) {
            mCode = json.getInt(CODE);
        }

        if (json.has(NAME)) {
            mName = StringUtil.getJsonString(json, NAME);
        }

        if (json.has(ABBREVIATION)) {
            mAbbreviation = StringUtil.getJsonString(json, ABBREVIATION);
        }

        // An explicit JSON null leaves the flag false; getBoolean would throw on it.
        if (json.has(HAS_SUBREGIONS) && !json.isNull(HAS_SUBREGIONS)) {
            mHasSubRegions = json.getBoolean(HAS_SUBREGIONS);
        }

        if (json.has(ISO_2)) {
            mIso2 = StringUtil.getJsonString(json, ISO_2);
        }

    }


    public int getType() {
        return mType;
    }

    public int getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public boolean hasSubRegions() {
        return mHasSubRegions;
    }

    public String getIso2() {
        return mIso2;
    }

    public Region getParent() {
        return mParent;
    }

    /**
     * @return returns the {@link SubType} of sub-regions this region would have, if it exists. Otherwise, null.
     */
    public SubType getSubType() {
        return mSubType;
    }

    /**
     * @return returns the {@link SubType} of sub-regions this region would have, if it exists. Otherwise, null.
     */
    public static SubType getSubType(Region region) {
        SubType subRegion = null;
        if (region != null) {
            // Example: a COUNTRY (1) gets STATE, and a STATE (2) gets CITY. A CITY (3) or any
            // other type matches no case and yields null, as does a null region.
            switch (region.getType()) {
                case COUNTRY:
                    subRegion = SubType.STATE;
                    break;
                case STATE:
                    subRegion = SubType.CITY;
                    break;
            }
        }
        return subRegion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        if (o == null || getClass() != o.getClass()) {return false;}

        Region region = (Region) o;

        // Abbreviation, Iso2, parent and sub-regions are ignored, so two regions with the same
        // type, code and name are equal even under different parents.
        if (mCode != region.mCode) {return false;}
        if (mType != region.mType) {return false;}
        if (mName != null ? !mName.equals(region.mName) : region.mName != null) {return false;}

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping the two consistent. Example: type 1, code
        // 5 and a null name give 31*1+5 = 36, then 31*36+0 = 1116.
        int result = mType;
        result = 31 * result + mCode;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }

        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mCode);
        dest.writeString(mName);
        dest.writeString(mAbbreviation);
        dest.writeInt(mHasSubRegions ? 1 : 0);
        dest.writeString(mIso2);
        // Writes the parent, and with it the parent's own parent, recursively; a null parent reads
        // back as null.
        dest.writeParcelable(mParent, 0);
        dest.writeParcelable(mSubType, 0);
    }

    /**
     * Describes what kind of sub-region a region has. Each instance links to the next level down,
     * so STATE.getSubType() is CITY and CITY.getSubType() is null.
     */
    public static final class SubType implements Parcelable {
        /** The constant for a sub-region being a city */
        public static final SubType CITY = new SubType(Region.CITY, null);

        /** The constant for a sub-region being a state */
        public static final SubType STATE = new SubType(Region.STATE, CITY);

        private int mType;
        private SubType mSubType;

        /**
         * Create a SubRegion type, whether it is a city or state.
         *
         * @param type    COUNTRY = 1, STATE = 2, CITY = 3  based on type of region the sub-region represents
         * @param subType the {@link SubType} constant of the next level of sub-regions, or null
         */
        private SubType(int type, SubType subType) {
            mType = type;
            mSubType = subType;
        }

        public int getType() {
            return mType;
        }

        public SubType getSubType() {
            return mSubType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the type is written. The creator returns the shared instance, which already
            // holds the next-level link.
            dest.writeInt(mType);
        }

        public static final Parcelable.Creator<SubType> CREATOR = new Parcelable.Creator<SubType>() {

            @Override
            public SubType createFromParcel(Parcel source) {
                final int type = source.readInt();
                SubType subType = null;
                // Example: a stored 2 returns the STATE instance and a 3 returns CITY; any other
                // value, such as COUNTRY's 1, returns null.
                switch (type) {
                    case Region.STATE:
                        subType = STATE;
                        break;
                    case Region.CITY:
                        subType = CITY;
                        break;
                }
                return subType;
            }

            @Override
            public SubType[] newArray(int size) {
                return new SubType[size];
            }
        };

    }
}
