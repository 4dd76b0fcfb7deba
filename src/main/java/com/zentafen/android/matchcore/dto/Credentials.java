/*
 * Holds the login and device details sent to the server as request parameters, kept in one shared
 * instance returned by getCredentials. Fields are public and start as empty strings, so callers
 * assign them directly and toParamsArray turns the non-empty ones into name/value pairs. The
 * Parcel constructor builds a separate instance, reading the eleven strings in the same order
 * writeToParcel writes them.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Credentials extends DataBase implements Parcelable
{
    public static final String KEY_HANDLE = "handle";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_MOBILE_ID = "mobileid";

    public static final String THE_TRACKING_ID = "trackingid";

    public static final String THE_BANNER_ID = "bannerid";

    public static final String THE_DEVICE_MODEL_NUMBER = "devicemodelnumber";

    public static final String THE_CARRIER = "carrier";

    public static final String THE_CPV = "cpv";

    public static final String THE_DEVICE_VENDER_ID = "devicevenderid";

    public static final String THE_CLIENT_OS = "clientos";

    public static final String THE_CLIENT_APP_VERSION = "clientappversion";

    /**
     * Created on the first getCredentials call and then shared by every caller.
     */
    private static Credentials sCredentials = null;

    public static final Parcelable.Creator<Credentials> CREATOR = new Parcelable.Creator<Credentials>()
    {
        @Override
        public Credentials createFromParcel(Parcel source)
        {
            return new Credentials(source);
        }

        @Override
        public Credentials[] newArray(int size)
        {
            return new Credentials[size];
        }
    };

    /**
     * Empty rather than null by default, so an untouched field is left out of toParamsArray.
     */
    public String mHandle = "";

    public String mPassword = "";

    public String mMobileId = "";

    public String mTrackingId = "";

    public String mBannerId = "";

    public String mDeviceModelNumber = "";

    public String mClientOs = "";

    public String mClientAppVerions = "";

    public String mCarrier = "";

    public String mCpv = "";

    public String mAdvertiserId = "";

    /**
     * Private so that outside code obtains instances only through getCredentials or the Parcel
     * CREATOR.
     */
    private Credentials()
    {
        // hidden
    }

    /**
     * An unparcelled object is not the shared instance, so changes to it are not seen through
     * getCredentials.
     */
    private Credentials (Parcel source)
    {
        mHandle = source.readString ();
        mPassword = source.readString ();
        mMobileId = source.readString ();
        mTrackingId = source.readString ();
        mBannerId = source.readString ();
        mDeviceModelNumber = source.readString ();
        mClientOs = source.readString ();
        mClientAppVerions = source.readString ();
        mCarrier = source.readString ();
        mCpv = source.readString ();
        mAdvertiserId = source.readString ();
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static Credentials getCredentials ()
    {
        if (sCredentials == null)
        {
            sCredentials = new Credentials ();
        }
        return sCredentials;
    }

    /**
     * Pairs come out in field order, skipping any null or empty value; for example, with only
     * mHandle and mPassword set, the list holds two entries, handle then password.
     */
    final public ArrayList<NameValuePair> toParamsArray ()
    {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(mHandle))
        {
            result.add(new BasicNameValuePair (KEY_HANDLE, mHandle));
        }
        if (!TextUtils.isEmpty(mPassword))
        {
            result.add(new BasicNameValuePair (KEY_PASSWORD, mPassword));
        }
        if (!TextUtils.isEmpty(mMobileId))
        {
            result.add(new BasicNameValuePair (KEY_MOBILE_ID, mMobileId));
        }
        if (!TextUtils.isEmpty(mTrackingId))
        {
            result.add(new BasicNameValuePair (THE_TRACKING_ID, mTrackingId));
        }
        if (!TextUtils.isEmpty(mBannerId))
        {
            result.add(new BasicNameValuePair (THE_BANNER_ID, mBannerId));
        }
        if (!TextUtils.isEmpty(mDeviceModelNumber))
        {
            result.add(new BasicNameValuePair (THE_DEVICE_MODEL_NUMBER, mDeviceModelNumber));
        }
        if (!TextUtils.isEmpty(mClientOs))
        {
            result.add(new BasicNameValuePair (THE_CLIENT_OS, mClientOs));
        }
        if (!TextUtils.isEmpty(mClientAppVerions))
        {
            result.add(new BasicNameValuePair (THE_CLIENT_APP_VERSION, mClientAppVerions));
        }
        if (!TextUtils.isEmpty(mCarrier))
        {
            result.add(new BasicNameValuePair (THE_CARRIER, mCarrier));
        }
        if (!TextUtils.isEmpty(mCpv))
        {
            result.add(new BasicNameValuePair (THE_CPV, mCpv));
        }
        // mAdvertiserId is sent under the devicevenderid key.
        if (!TextUtils.isEmpty(mAdvertiserId))
        {
            result.add(new BasicNameValuePair (THE_DEVICE_VENDER_ID, mAdvertiserId));
        }
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must match the Parcel constructor field for field.
        dest.writeString (mHandle);
        dest.writeString (mPassword);
        dest.writeString (mMobileId);
        dest.writeString (mTrackingId);
        dest.writeString (mBannerId);
        dest.writeString (mDeviceModelNumber);
        dest.writeString (mClientOs);
        dest.writeString (mClientAppVerions);
        dest.writeString (mCarrier);
        dest.writeString (mCpv);
        dest.writeString (mAdvertiserId);
    }
}
