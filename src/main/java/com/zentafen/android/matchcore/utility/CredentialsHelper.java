/*
 * Assembles the credentials object sent with requests. Banner, tracking id and cpv come from the
 * stored install referrer when one exists; otherwise banner and tracking id come from
 * SiteTrackingDetail and cpv stays empty. It also fills in the app version (falling back to the
 * default on lookup failure), carrier, OS version, device model and device id, and leaves handle
 * and password blank.
 */
package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.InstallReceiver;
import com.zentafen.android.matchcore.SiteTrackingDetail;
import com.zentafen.android.matchcore.dto.Credentials;

public class CredentialsHelper {

    private static final String TAG = CredentialsHelper.class.getSimpleName();
    public static final String PHONE_APP_VERSION = "3.1.7";
    public static final String TABLET_APP_VERSION = "1.0.0";

    public static Credentials getCredentials(Context context) {
        
        String referrer;
        String banner;
        String trackingId;
        String cpv = "";

        Genetics genetics = Genetics.getInstance(context);
        referrer = genetics.getReferrer();
        MatchLog.Debug(TAG, "referrer: " + referrer);

        // Reads the utm_medium, utm_campaign and utm_content values out of the referrer for
        // banner, tracking id and cpv.
        if (referrer != null && !TextUtils.isEmpty(referrer)) {
            banner = InstallReceiver.parseReferrer(referrer, "utm_medium=");
            trackingId = InstallReceiver.parseReferrer(referrer, "utm_campaign=");
            cpv = InstallReceiver.parseReferrer(referrer, "utm_content=");

        } else {
            // On this path cpv keeps its empty default, and the site tracking referrer is passed
            // to InstallReceiver.
            SiteTrackingDetail stDetail = SiteTrackingDetail.get();
            InstallReceiver.setReferrer(context, stDetail.getReferrer());
            banner = stDetail.getBannerId();
            trackingId = stDetail.getTrackingId();

        }

        // Stays "1.0.0" if the package lookup throws.
        String clientAppVersion = getDefaultAppVersion();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            clientAppVersion = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "getVersion exception: " + e);
        }

        Credentials creds = Credentials.getCredentials();
        // Fixed id of 1 on every call.
        creds.mId = 1L;
        creds.mBannerId = banner;
        creds.mCarrier = CredentialsHelper.getCarrierId(context);
        creds.mClientAppVerions = clientAppVersion;
        creds.mClientOs = Genetics.getInstance(context).getAndroidOSVersion();
        creds.mDeviceModelNumber = Build.MODEL;
        creds.mHandle = "";
        creds.mMobileId = CredentialsHelper.getMobileId(context);
        creds.mPassword = "";
        creds.mTrackingId = trackingId;
        creds.mCpv = cpv;

        return creds;
    }
    
    public static String getDefaultAppVersion() {
        return "1.0.0";
    }
    
    /**
     * A null operator name becomes "unknown", while an empty name is returned as it is.
     */
    private static String getCarrierId(Context ctx) {
        TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = manager.getNetworkOperatorName();
        if (carrier == null) {
            carrier = "unknown";
        }
        return carrier;
    }
    
    /**
     * Reads the secure ANDROID_ID setting, and a null or empty value becomes "unknown".
     */
    public static String getMobileId(Context ctx) {
        String mobileId = Settings.Secure.getString(
                ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        MatchLog.Verbose(TAG, "Device ID - " + mobileId);

        if (TextUtils.isEmpty(mobileId)) {
            mobileId = "unknown";
        }
        return mobileId;
    }
}
