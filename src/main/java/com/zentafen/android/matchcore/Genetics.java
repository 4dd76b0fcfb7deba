package com.zentafen.android.matchcore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentafen.android.matchcore.dto.AnswerDictionary;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.UserProvider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings store: values kept in the default shared preferences under the keys of
 * Constants, the signed-in member's stored handle and password (through CredentialsProvider), the
 * answer dictionary of the last loaded profile survey, and the cipher for stored credentials.
 */
public class Genetics implements Constants {

    /**
     * Token used for requests when no signed-in user with a token is stored; null when there is
     * none.
     */
    public static String sAuthToken;

    private static Genetics sInstance;
    /** Application context, also used by the static encrypt and decrypt. */
    private static Context sContext;
    private static AnswerDictionary sAnswerDictionary;
    /** Whether this process has counted its app launch yet. */
    private static boolean sLaunchCounted;

    private static final String TOP_SPOT_LAST_KNOWN_COUNT = "com.zentafen.topspot.last.known.count.";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public Genetics(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        sContext = mContext;
    }

    public static synchronized Genetics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Genetics(context);
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- app state

    /**
     * Called by every screen on resume (true) and pause (false). The first time the app comes to
     * the foreground in a process counts as one app launch.
     */
    public static synchronized void setAppInForeground(boolean inForeground, Context context) {
        if (inForeground && !sLaunchCounted) {
            sLaunchCounted = true;
            getInstance(context).incrementAppLaunchCounter();
        }
    }

    private void incrementAppLaunchCounter() {
        mPrefs.edit().putInt(MATCH_APP_LAUNCH_COUNTER, getAppLaunchCounter() + 1).apply();
    }

    public int getAppLaunchCounter() {
        return mPrefs.getInt(MATCH_APP_LAUNCH_COUNTER, 0);
    }

    public void resetAppLaunchCounter() {
        mPrefs.edit().putInt(MATCH_APP_LAUNCH_COUNTER, 0).apply();
    }

    /** Marks that the app has been installed and not yet used. */
    public void setFirstAppLaunch() {
        mPrefs.edit().putBoolean(MATCH_FIRST_TIME_APP_LAUNCH, true).apply();
    }

    public boolean getFirstLogIn() {
        return mPrefs.getBoolean(MATCH_FIRST_LOG_IN, false);
    }

    public void setFirstLogIn(boolean firstLogIn) {
        mPrefs.edit().putBoolean(MATCH_FIRST_LOG_IN, firstLogIn).apply();
    }

    public boolean firstLoginAfterRegistration() {
        return mPrefs.getBoolean(MATCH_FIRST_LOGIN_AFTER_REG, false);
    }

    public boolean isNotificationsDialogShown() {
        return mPrefs.getBoolean(MATCH_NOTI_DIALOG_SHOWN, false);
    }

    public void setNotificationsDialogShown(boolean shown) {
        mPrefs.edit().putBoolean(MATCH_NOTI_DIALOG_SHOWN, shown).apply();
    }

    public void setShownEmailConversationListTip(boolean shown) {
        mPrefs.edit().putBoolean(SHOW_EMAIL_CONVERSATION_LIST_TIPS_N_TRICKS, shown).apply();
    }

    public void setShownEmailDashTip(boolean shown) {
        mPrefs.edit().putBoolean(SHOW_EMAIL_DASH_TIPS_N_TRICKS, shown).apply();
    }

    /** The folder-list tip is kept per folder list; this sets it for all of them. */
    public void setShownEmailFolderListTip(boolean shown) {
        mPrefs.edit()
                .putBoolean(SHOW_EMAIL_FILTERED_FOLDER_LIST_TIPS_N_TRICKS, shown)
                .putBoolean(SHOW_EMAIL_MESSAGES_FOLDER_LIST_TIPS_N_TRICKS, shown)
                .putBoolean(SHOW_EMAIL_TRASH_FOLDER_LIST_TIPS_N_TRICKS, shown)
                .putBoolean(SHOW_EMAIL_DRAFTS_FOLDER_LIST_TIPS_N_TRICKS, shown)
                .apply();
    }

    public Locale getLastLocale() {
        String language = mPrefs.getString(MATCH_USER_LAST_LANGUAGE, null);
        if (language == null) {
            // Nothing stored yet: the current locale is the last one used.
            return Locale.getDefault();
        }
        return new Locale(language, mPrefs.getString(MATCH_USER_LAST_COUNTRY, ""));
    }

    public void setLastLocale(Locale locale) {
        mPrefs.edit()
                .putString(MATCH_USER_LAST_LANGUAGE, locale.getLanguage())
                .putString(MATCH_USER_LAST_COUNTRY, locale.getCountry())
                .apply();
    }

    // ---------------------------------------------------------------- install and device

    public String getReferrer() {
        return mPrefs.getString(MATCH_REFERRER, null);
    }

    public void setReferrer(String referrer) {
        mPrefs.edit().putString(MATCH_REFERRER, referrer).apply();
    }

    public boolean isSendInstallEventQueued() {
        return mPrefs.getBoolean(IS_SEND_INSTALL_EVENT_QUEUED, false);
    }

    public void setIsSendInstallEventQueued(boolean queued) {
        mPrefs.edit().putBoolean(IS_SEND_INSTALL_EVENT_QUEUED, queued).apply();
    }

    public String getGCMRegistrationId() {
        return mPrefs.getString(MATCH_GCM_REGISTRATION_ID, "");
    }

    public void setGCMRegistrationId(String registrationId) {
        mPrefs.edit().putString(MATCH_GCM_REGISTRATION_ID, registrationId).apply();
    }

    public String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** @return the screen density in dots per inch */
    public int getScreenDensity() {
        return mContext.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return "<package>/<version> (Android <release>; <model>)", e.g.
     *         "com.zentafen.android.reachmobile/3.1.7 (Android 5.0; Nexus 5)"
     */
    public String getUserAgentString() {
        String version = "";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return mContext.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    /** Push notifications need Google Cloud Messaging, which Android 2.2 (API 8) introduced. */
    public static boolean deviceSupportsNotifications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * @return the most accurate recent fix of any provider, or null when there is none or the
     *         location permission is missing
     */
    public Location getLastKnownLocation(Context context) {
        final long tenMinutes = 10 * 60 * 1000;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location location = lm.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (best == null
                        || location.getTime() - best.getTime() > tenMinutes
                        || (Math.abs(location.getTime() - best.getTime()) <= tenMinutes
                            && location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return best;
        }
        return best;
    }

    // ---------------------------------------------------------------- member

    /** @return the stored handle of the signed-in member, or null when none is stored */
    public String getUsername() {
        Credentials credentials = CredentialsProvider.getCredentials(mContext);
        return credentials == null ? null : credentials.mHandle;
    }

    /** @return the stored password of the signed-in member, or null when none is stored */
    public String getPassword() {
        Credentials credentials = CredentialsProvider.getCredentials(mContext);
        return credentials == null ? null : credentials.mPassword;
    }

    /** Stores a changed password with the member's credentials, so later sign-ins use it. */
    public void setPassword(String password) {
        Credentials credentials = CredentialsProvider.getCredentials(mContext);
        if (credentials != null) {
            credentials.mPassword = password;
            CredentialsProvider.save(mContext, credentials);
        }
    }

    /** @return the signed-in member's token, else sAuthToken */
    public String getAuthToken() {
        User user = UserProvider.getUser(mContext);
        if (user != null && !TextUtils.isEmpty(user.mAuthToken)) {
            return user.mAuthToken;
        }
        return sAuthToken;
    }

    public String getPromoId() {
        return mPrefs.getString(MATCH_PROMO_ID, "");
    }

    public void setPromoId(String promoId) {
        mPrefs.edit().putString(MATCH_PROMO_ID, promoId).apply();
    }

    public void setBasicSub(boolean basicSub) {
        mPrefs.edit().putBoolean(MATCH_BASIC_SUB, basicSub).apply();
    }

    public void setEmailAlerts(boolean enabled) {
        mPrefs.edit().putBoolean(MATCH_ALERTS_EMAIL, enabled).apply();
    }

    public void setWinkAlerts(boolean enabled) {
        mPrefs.edit().putBoolean(MATCH_ALERTS_WINKS, enabled).apply();
    }

    public void setAlertsPhoneNumber(String phoneNumber) {
        mPrefs.edit().putString(MATCH_ALERTS_PHONE_NUMBER, phoneNumber).apply();
    }

    /** Headline typed in the profile wizard, kept until it is saved to the profile. */
    public String getHeadline() {
        return mPrefs.getString(PROFILE_CAPTURE_WIZARD_HEADLINE, null);
    }

    public void setHeadline(String headline) {
        mPrefs.edit().putString(PROFILE_CAPTURE_WIZARD_HEADLINE, headline).apply();
    }

    /** Summary typed in the profile wizard, kept until it is saved to the profile. */
    public String getSummary() {
        return mPrefs.getString(PROFILE_CAPTURE_WIZARD_SUMMARY, null);
    }

    public void setSummary(String summary) {
        mPrefs.edit().putString(PROFILE_CAPTURE_WIZARD_SUMMARY, summary).apply();
    }

    /** Views a Top Spot had when last shown, kept per activation (keyed by its end date). */
    public int getTopSpotLastKnownCount(String activationEndDate) {
        return mPrefs.getInt(TOP_SPOT_LAST_KNOWN_COUNT + activationEndDate, 0);
    }

    public void setTopSpotLastKnownCount(String activationEndDate, int count) {
        mPrefs.edit().putInt(TOP_SPOT_LAST_KNOWN_COUNT + activationEndDate, count).apply();
    }

    /** Forgets what belongs to the signed-in member; device and install values stay. */
    public void signOut() {
        synchronized (Genetics.class) {
            sAuthToken = null;
            sAnswerDictionary = null;
        }
        mPrefs.edit()
                .remove(MATCH_BASIC_SUB)
                .remove(MATCH_PROMO_ID)
                .remove(PROFILE_CAPTURE_WIZARD_HEADLINE)
                .remove(PROFILE_CAPTURE_WIZARD_SUMMARY)
                .remove(MATCH_ALERTS_EMAIL)
                .remove(MATCH_ALERTS_WINKS)
                .remove(MATCH_ALERTS_PHONE_NUMBER)
                .remove(MATCH_FIRST_LOG_IN)
                .apply();
    }

    // ---------------------------------------------------------------- profile wizard and answers

    public static void saveDealBreakerUserPreference(Context context, int attributeId, boolean enabled) {
        getInstance(context).mPrefs.edit()
                .putBoolean(PROFILE_WIZARD_DEALBREAKER_PREF + attributeId, enabled).apply();
    }

    /** Stores the wizard page to reopen, per signed-in member. */
    public static void setProfileWizardPosition(Context context, int position) {
        User user = UserProvider.getUser(context);
        long userId = user == null ? 0 : user.mUserId;
        getInstance(context).mPrefs.edit().putInt(PROFILE_WIZARD_LAST_POSITION + userId, position).apply();
    }

    public static synchronized AnswerDictionary getAnswerDictionary() {
        return sAnswerDictionary;
    }

    public static synchronized void setAnswerDictionary(AnswerDictionary answerDictionary) {
        sAnswerDictionary = answerDictionary;
    }

    /**
     * @return the display text of the answer id, or defaultValue when no dictionary is loaded or
     *         the id is unknown
     */
    public static String convertAnswerId(int answerId, String defaultValue) {
        AnswerDictionary dictionary = getAnswerDictionary();
        if (dictionary == null) {
            return defaultValue;
        }
        return dictionary.getAnswerText(answerId, defaultValue);
    }

    /**
     * Turns a comma list of answer ids as the server sends them ("1,3") into display text ("Single,
     * Divorced"). Pieces that are not known ids are left out; defaultValue when none is known.
     */
    public static String convertNetworkResponse(String answerIds, String defaultValue) {
        if (TextUtils.isEmpty(answerIds)) {
            return defaultValue;
        }
        StringBuilder text = new StringBuilder();
        for (String piece : answerIds.split(",")) {
            int answerId;
            try {
                answerId = Integer.parseInt(piece.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            String answer = convertAnswerId(answerId, null);
            if (answer != null) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(answer);
            }
        }
        return text.length() > 0 ? text.toString() : defaultValue;
    }

    public static void showToast(String text, Activity activity) {
        activity.runOnUiThread(new ToastRunnable(activity, text));
    }

    /**
     * Runnable that shows a long toast, so it can be posted to the activity's UI thread from
     * elsewhere.
     */
    private static final class ToastRunnable
      implements Runnable
    {
      final Activity activity;
      final String text;

      ToastRunnable(Activity paramActivity, String paramString)
      {
        this.activity = paramActivity;
        this.text = paramString;
      }

      public void run()
      {
        Toast.makeText(this.activity, this.text, Toast.LENGTH_LONG).show();
      }
    }

    // ---------------------------------------------------------------- credentials cipher

    /**
     * Encrypts with AES under a key derived from the device and the app (see getKey). The result
     * is Base64 text holding the random IV followed by the cipher text.
     */
    public static String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt", e);
        }
    }

    /** Reverses encrypt. */
    public static String decrypt(String encryptedText) {
        try {
            byte[] in = android.util.Base64.decode(encryptedText, android.util.Base64.DEFAULT);
            if (in.length <= IV_LENGTH) {
                throw new GeneralSecurityException("Cipher text too short");
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Could not decrypt", e);
        }
    }

    /**
     * 128-bit key from SHA-256 of the package name and the device's ANDROID_ID, both stable for
     * the life of the installation. Needs a context: getInstance or the constructor must have run.
     */
    private static SecretKeySpec getKey() throws GeneralSecurityException {
        if (sContext == null) {
            throw new IllegalStateException("Genetics has no context yet");
        }
        String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = sContext.getPackageName() + ":" + (androidId == null ? "" : androidId);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
