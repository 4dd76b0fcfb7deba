package com.zentafen.android.matchcore.restmethod;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Where the backend lives and how its values are coded. The base URL comes from the system
 * property {@code matchserver.url} (for example {@code http://127.0.0.1:41234}); the old host is
 * that base + "/g3", the new API host the base + "/api". Dates travel as
 * {@code yyyy-MM-dd'T'HH:mm:ss} in UTC.
 */
public class ServerData {

    /** System property naming the server's base URL. */
    public static final String SERVER_URL_PROPERTY = "matchserver.url";

    private static final String API_VERSION = "6";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String SERVER_DAY_FORMAT = "yyyy-MM-dd";

    private static HttpClient sHttpClient;

    private ServerData() {
    }

    private static String getBaseUrl() {
        String base = System.getProperty(SERVER_URL_PROPERTY, "").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** The old host; the site code is appended by the callers. */
    public static String getHostname() {
        return getBaseUrl() + "/g3";
    }

    /** The new API host. */
    public static String getHostnameAPI() {
        return getBaseUrl() + "/api";
    }

    /** The complete sign-in URL. */
    public static String getLogin() {
        return getHostname() + "/login";
    }

    public static String getApiVersion() {
        return API_VERSION;
    }

    /** One client shared by every request, safe to use from several threads. */
    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
            sHttpClient = new DefaultHttpClient(manager, params);
        }
        return sHttpClient;
    }

    /**
     * The URL of an image in one of the sizes of Constants.PICTURE_* (1 small thumb, 2 thumb,
     * 3 standard). A path without host is put on the server's base URL; other types, null and
     * empty URLs are returned as they are.
     */
    public static String getImageUrlWithType(String url, int type) {
        if (url == null || url.length() == 0) {
            return url;
        }
        String full = url.startsWith("/") ? getBaseUrl() + url : url;
        if (type < 1 || type > 3) {
            return full;
        }
        return full + (full.indexOf('?') < 0 ? "?" : "&") + "type=" + type;
    }

    /** The server's code of a gender: 1 male, 2 female, 0 unknown. */
    public static int getGenderValue(String gender) {
        if ("Male".equalsIgnoreCase(gender)) {
            return 1;
        }
        if ("Female".equalsIgnoreCase(gender)) {
            return 2;
        }
        return 0;
    }

    /**
     * The server's code of who seeks whom, as Profile.toParamsArray sends it: 1 man seeking men,
     * 2 man seeking women, 3 woman seeking women, 4 woman seeking men, 0 unknown.
     */
    public static int getSeekingValue(String gender, String seeking) {
        int own = getGenderValue(gender);
        int sought = getGenderValue(seeking);
        if (own == 0 || sought == 0) {
            return 0;
        }
        if (own == 1) {
            return sought == 1 ? 1 : 2;
        }
        return sought == 2 ? 3 : 4;
    }

    /**
     * Reads a server date ({@code yyyy-MM-dd'T'HH:mm:ss} in UTC, or a plain day). A missing or
     * unreadable value gives the start of 1970, so the result is never null.
     */
    public static Date stringToDate(String value) {
        if (value == null) {
            return new Date(0);
        }
        String text = value.trim();
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1);
        }
        int fraction = text.indexOf('.');
        if (fraction > 0) {
            text = text.substring(0, fraction);
        }
        String pattern = text.indexOf('T') > 0 ? SERVER_DATE_FORMAT : SERVER_DAY_FORMAT;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
