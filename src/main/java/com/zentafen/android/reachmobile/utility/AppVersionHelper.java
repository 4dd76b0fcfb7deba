package com.zentafen.android.reachmobile.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Reads the installed app's version name.
 */
public class AppVersionHelper {

    private static final String TAG = AppVersionHelper.class.getSimpleName();

    private AppVersionHelper() {
    }

    /**
     * @return this app's version name, e.g. "3.1.7"
     */
    public static String getAppVersion(Context context) {
        return getAppVersion(context, context.getPackageName(), false);
    }

    /**
     * @param withVersionCode true to add the version code, e.g. "3.1.7 (42)"
     * @return the package's version name, or the default version when it cannot be read
     */
    public static String getAppVersion(Context context, String packageName, boolean withVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String version = info.versionName != null ? info.versionName : CredentialsHelper.getDefaultAppVersion();
            return withVersionCode ? version + " (" + info.versionCode + ")" : version;
        } catch (PackageManager.NameNotFoundException e) {
            MatchLog.e(TAG, "No package " + packageName);
            return CredentialsHelper.getDefaultAppVersion();
        }
    }
}
