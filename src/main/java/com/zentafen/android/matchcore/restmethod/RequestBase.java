/*
 * Runs one HTTP exchange with the match server as a blocking Callable. call() builds the URL from
 * host plus path, choosing either the API host or the legacy host with the site code, and makes a
 * GET, PUT, POST or DELETE; PUT and POST take their body from getHttpEntity. It then adds
 * language, encoding, auth and user-agent headers, executes through the instance's RequestImpl and
 * hands that to the subclass's doCall to parse the result. Reflection and JSON errors are wrapped
 * in MatchCommException, and the RequestImpl is closed in finally. Another thread can stop a
 * running call() with cancel(), which interrupts the thread recorded in mWorkerThread.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchCommException;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.exceptions.MatchServerException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Base abstract class which implements common functionality of match request
 */
public abstract class RequestBase<T> implements Callable<T> {

    private static final String TAG = RequestBase.class.getSimpleName();

    protected final Context mContext;
    protected final String USER_AGENT_HEADER = "User-Agent";
    /**
     * Created once per request object. execute reuses it, so each call() on the same object works
     * on the same client.
     */
    private final RequestImpl mRequestImpl;
    private final Method mMethod;
    private final static String ACCEPT_LANGUAGE = "Accept-Language";
    protected String mPath;
    /**
     * When false, both the URL and a request header carry LogPageCode=false.
     */
    private boolean mLogPageCode;
    /**
     * Volatile so that a cancel() on another thread sees the thread set by call().
     */
    private volatile Thread mWorkerThread;

    public static enum Method {
        POST,
        GET,
        PUT,
        DELETE,
    }


    /**
     * With this constructor the path is empty, so the URL is the host alone plus any site code.
     */
    public RequestBase(Context context, Method method) {
        mLogPageCode = true;  // default
        mContext = context;
        mRequestImpl = new RequestImpl();
        mMethod = method;
        mPath = "";
    }

    public RequestBase(Context context, Method method, String path) {
        mLogPageCode = true; // default
        mContext = context;
        mRequestImpl = new RequestImpl();
        mMethod = method;
        mPath = path;
    }

    public RequestBase(Context context, Method method, String path, boolean logPageCode) {
        mLogPageCode = true;  // default
        mContext = context;
        mRequestImpl = new RequestImpl();
        mMethod = method;
        mPath = path;
        mLogPageCode = logPageCode;
        MatchLog.v(TAG, "rest: RequestBase::logPageCode=" + logPageCode);
    }


    public T call() throws MatchException {
        T retObj = null;
        RequestImpl impl = null;
        // Recorded before any work starts so that cancel() can interrupt the request at any stage.
        mWorkerThread = Thread.currentThread();

        try {
            HttpUriRequest request = doCreateHttpRequest();

            prepareRequestHeader(request);

            impl = execute(request);

            retObj = doCall(impl);

        } catch (MatchCommException e) {
            // Communication and server errors pass through unchanged. Other MatchExceptions, such
            // as the no-token error from prepareRequestHeader, also propagate, since call()
            // declares them.
            throw e;
        } catch (MatchServerException e) {
            throw e;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new MatchCommException(e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new MatchCommException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new MatchCommException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MatchCommException(e);
        } finally {
            // Cleared first so that a cancel() arriving after the call has finished no longer
            // interrupts this thread.
            mWorkerThread = null;
            // impl is null when building or executing the request threw, so there is nothing to
            // close.
            if (impl != null) {
                impl.close();
            }

        }

        return retObj;
    }

    /**
     * True sends the request to the API host without the site code; false uses the legacy host and
     * adds the site code.
     */
    protected abstract boolean getUseNewMatchApiFlag();

    public void cancel() {
        // Interrupts the thread currently running call(), if any.
        Thread currenthread = mWorkerThread;
        if (currenthread != null) {
            currenthread.interrupt();
        }
    }

    public Method getMethod() {
        MatchLog.v(TAG, "getMethod()=" + mMethod);
        return mMethod;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract T doCall(RequestImpl request) throws MatchException, IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException;

    protected RequestImpl execute(HttpUriRequest request) throws MatchCommException {
        mRequestImpl.execute(request);

        return mRequestImpl;
    }

    protected HttpUriRequest doCreateHttpRequest() {
        HttpUriRequest request = null;
        // This first value is overwritten in both branches below.
        String url = ServerData.getHostname() + mPath;

         if (getUseNewMatchApiFlag()) {
            url = ServerData.getHostnameAPI() + mPath;
        }
        else {
            url = ServerData.getHostname() + mPath;
            // Subclasses can override addSiteCodeToUrl, as RegionsRequest does by returning the
            // path unchanged.
            url = addSiteCodeToUrl(url);
        }

        if (!mLogPageCode) {
            url = addLogPageCodeToUrl(url);
        }

        MatchLog.Info(TAG, "Request path: " + url);

        switch (getMethod()) {
            case GET:
                request = new HttpGet(url);
                break;
            case PUT:
                request = new HttpPut(url);

                // A null entity leaves the PUT without a body, and the same holds for POST below.
                HttpEntity entity = getHttpEntity();
                if (null != entity)
                    ((HttpPut)request).setEntity(entity);
                break;
            case POST:
                request = new HttpPost(url);

                entity = getHttpEntity();
                if (entity != null)
                    ((HttpPost)request).setEntity(entity);

                break;
            case DELETE:
                request = new HttpDelete(url);
                break;
            default:
                MatchLog.Error(TAG, "Could not recognize request method");
        }

        return request;
    }

    protected String addLogPageCodeToUrl (String path) { // Appends /LogPageCode=false to the URL

        // For example, "/region" becomes "/region/LogPageCode=false", "/region/" gives the same
        // result, and null becomes "/LogPageCode=false".
        if (null == path)
            path = "";

        if (!path.endsWith("/"))
            path += "/";

        String logPageCode = "LogPageCode=false";
        path += logPageCode;

        return path;
    }

    protected String addSiteCodeToUrl(String path) {
        return SiteCode.addSiteCodeToUrl(path);
    }

    protected HttpEntity getHttpEntity() {
        return null;
    }

    protected void addAcceptLanguageHeader(HttpUriRequest request) {
        // Site 1 sends no Accept-Language header. All other sites send language-country from the
        // default locale, so fr with CA gives "fr-CA", while zh with HK is sent as "zh-TW".
        String acceptLanguagePattern = "%s-%s";
        int siteCode = SiteCode.getSiteCode();
        switch (siteCode) {
            case 1:
                break;
            default:
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();
                if(language != null && language.equalsIgnoreCase("zh") && country != null && country.equalsIgnoreCase("HK")) {
                    country = "TW";
                }
                String result = String.format(Locale.US, acceptLanguagePattern, language, country);
                request.addHeader(ACCEPT_LANGUAGE, result);
                break;
        }
    }

    /**
     * Defaults to true; requests that need no user token override this.
     */
    protected boolean requiresToken() {
        return true;
    }

    protected void prepareRequestHeader(HttpUriRequest request) throws MatchException {
        addAcceptLanguageHeader(request);

        request.addHeader("Accept-Encoding", "gzip");

        // Sent as the last field of every Authorization header.
        final int PLATFORM_ID = 6;
        Header h = null;

        // Only POST gets an explicit form Content-Type header here.
        if(request.getMethod().equalsIgnoreCase("POST")) {
            h = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader(h);
        }

        if (!mLogPageCode) {
            request.addHeader("LogPageCode", "false");
            MatchLog.v(TAG, "requestrest: NOT logPageCode!! " + String.valueOf(request.getURI()));
        } else {
            MatchLog.v(TAG, "requestrest:     logPageCode   " + String.valueOf(request.getURI()));
        }

        // The token comes from the stored user first, then from Genetics.sAuthToken. If neither is
        // present, a MatchException with code -1 and the sign-out message stops the call before
        // anything is sent.
        if(requiresToken()) {
            User user = UserProvider.getUser(mContext);
            if (null != user && !TextUtils.isEmpty(user.mAuthToken)) {
                h = new BasicHeader("Authorization",
                        user.mAuthToken + ",YOUR_APP_KEY, " + ServerData.getApiVersion() + ", " + PLATFORM_ID);
            } else {
                if (null == Genetics.sAuthToken) {
                    MatchLog.Debug(TAG, "No token - most probably user signed out and database has been cleaned.");
                    String message = mContext.getString(R.string.txt_error_on_sign_out);
                    MatchException mme = new MatchException(-1, message, message);
                    throw mme;
                } else {
                    h = new BasicHeader("Authorization",
                            Genetics.sAuthToken + ",YOUR_APP_KEY, " + ServerData.getApiVersion() + ", " + PLATFORM_ID);
                }
            }
        } else {
            // Requests without a token still send an Authorization header, with an empty token
            // field.
            h = new BasicHeader("Authorization",
                    ",YOUR_APP_KEY, 6, " + PLATFORM_ID);
        }

        request.addHeader(h);

        // Add the User-Agent header when one is available
        String ua = Genetics.getInstance(getContext()).getUserAgentString();
        if (null != ua) {
            Header uaHeader = new BasicHeader(USER_AGENT_HEADER, ua);
            request.addHeader(uaHeader);
        }
    }

}
