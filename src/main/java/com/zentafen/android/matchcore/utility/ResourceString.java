package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to store a string id, which will eventually be used
 * to look up a string when it is displayed in a ui component.
 */
public class ResourceString implements Parcelable {
    private int resourceId;

    /**
     * Creates an object with no resource id (-1)
     */
    public ResourceString() {
        resourceId = -1;
    }

    /**
     * Creates an object with the value in resId
     * @param resourceId string resource id
     */
    public ResourceString(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Creates a copy of the object passed in
     * @param source object to copy from
     */
    public ResourceString(ResourceString source) {
        this.resourceId = source.resourceId;
    }

    /**
     * Get the string resource id.
     * @return resourceId
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Get the string value associated with this object by resourceId.
     * @param context context used to get the string.
     * @return the string, or an empty string if there is no valid resource id
     */
    public String toString(Context context) {
        // Only ids above zero are looked up, so the default -1 and an id of 0 both give an empty
        // string instead of a resource lookup.
        return (resourceId > 0) ? context.getString(resourceId) : "";
    }

    /**
     * Reads the single int written by writeToParcel. The read and write must stay in step if
     * fields are added.
     */
    protected ResourceString(Parcel in) {
        resourceId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ResourceString> CREATOR = new Parcelable.Creator<ResourceString>() {
        @Override
        public ResourceString createFromParcel(Parcel in) {
            return new ResourceString(in);
        }

        @Override
        public ResourceString[] newArray(int size) {
            return new ResourceString[size];
        }
    };
}
