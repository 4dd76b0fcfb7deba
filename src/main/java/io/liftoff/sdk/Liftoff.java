package io.liftoff.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

@TargetApi(4)
public class Liftoff {

    /**
     * Set once by getInstance(Context, String); the worker also locks on it, so it must not be
     * replaced.
     */
    private static Liftoff INSTANCE;

    private static final String LOG_TAG = "Liftoff";
    /**
     * Decides whether logInfo prints; it is set only on first initialisation.
     */
    private static boolean DEBUG_BUILD;

    private static String ANALYTICS_SERVER_URI = "analytics.liftoff.io";
    private static String LIFTOFF_SDK_VERSION = "1.3.0";

    /**
     * Read before the constructor runs, because the constructor copies it into the query
     * parameters.
     */
    private static int PACKAGE_VERSION_CODE = 0;
    /**
     * Once the stored set of names grows past this, it is cleared, so old names may be reported as
     * first occurrences again.
     */
    private static final int MAX_STORED_EVENT_NAMES = 100;
    /**
     * The queue is capped at this size by dropping the oldest events first.
     */
    private static final int MAX_QUEUED_REQUESTS = 50;

    private Context context;

    private static final String REQUEST_QUEUE_FILENAME = "liftoff_request_queue";     // Filename
    private static final String UNIQUE_EVENTS_FILENAME = "liftoff_unique_events";     // Filename
    private static final String ID_FILENAME = "liftoff_id";   // Filename to store the server user id in
    /**
     * Stands for a referrer known to be absent; it stops the wait for one but is never sent.
     */
    private static final String NULL_REFERRER = "liftoff-null-referrer";  // placeholder value meaning that referral info will not be sent
    /**
     * Bounds how many times a first report waits for a referrer, about 5 × 10 s = 50 s in all.
     */
    private static final int MAX_REFERRER_ATTEMPTS = 5;
    private static final int RETRY_DELAY_SECONDS = 10;

    /**
     * Parameters sent with every request; the worker adds the user id and advertising id later.
     */
    private HashMap<String, String> queryParams;

    private String referrer;
    private int referrerAttemptCount = 0;
    private String userId;
    private Set<String> uniqueEventsSeen;
    private Queue<Event> requestQueue;
    private boolean advertisingIdPropertiesSet;
    private boolean workerActive;   // If true, the worker thread is running.

    /**
     * Keeps the application context, so holding it in a static singleton does not keep an activity
     * alive.
     */
    private Liftoff(Context context, String apiKey) {
        this.context = context.getApplicationContext();
        workerActive = false;
        // Stored events are loaded here so those from earlier runs are sent once the worker
        // starts.
        loadUniqueEvents();
        loadRequestQueue();

        queryParams = new HashMap<String, String>();
        queryParams.put("app_version", String.valueOf(PACKAGE_VERSION_CODE));
        queryParams.put("api_key", apiKey);
        queryParams.put("app_bundle_id", context.getPackageName());
        queryParams.put("device_model", Build.MANUFACTURER + "|" + Build.MODEL);
        queryParams.put("system_version", Build.VERSION.RELEASE);
        queryParams.put("sdk", "android");
        queryParams.put("sdk_version", LIFTOFF_SDK_VERSION);
    }

    private static void logInfo(String msg) {
        if (DEBUG_BUILD) {
            Log.i(LOG_TAG, msg);
        }
    }

    private static boolean isDebugBuild(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // Reads only the debuggable flag from the manifest flags.
            return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (PackageManager.NameNotFoundException e) {
            // Should never happen.
            return false;
        }
    }

    private static int getPackageVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            return 0;  // Should never happen
        }
    }

    /**
     * Returns a singleton for the remote logging singleton. This method should be called once, and should pass your API key through.
     * After calling this method once, all other calls to loaders and methods in the library may use Liftoff.getInstance()
     *
     * This method should be called inside your main Application class using the following:
     *
     *     Liftoff liftoff = Liftoff.getInstance(this, API_KEY);
     *
     * @param context Your application Context.
     * @param apiKey The API key for your project.
     */
    public synchronized static Liftoff getInstance(Context context, String apiKey) {
        if (INSTANCE == null) {
            // These statics are set before the constructor because it reads PACKAGE_VERSION_CODE.
            DEBUG_BUILD = isDebugBuild(context);
            PACKAGE_VERSION_CODE = getPackageVersionCode(context);
            if (DEBUG_BUILD) {
                Log.i(LOG_TAG, "This is a debugging build.");
            }

            INSTANCE = new Liftoff(context, apiKey);

            // Starts sending events left over from an earlier run even if no new event is
            // recorded.
            if(INSTANCE.requestQueue.size() > 0){
                INSTANCE.startWorker();
            }
        }
        return INSTANCE;
    }

    /**
     * Get the current instance of the Liftoff singleton. This should be used by any Liftoff loaders.
     *
     * @throws RuntimeException the instance hasn't been initialized.
     */
    public synchronized static Liftoff getInstance() {
        // Callers must have called the two-argument getInstance first.
        if (INSTANCE == null) {
            throw new RuntimeException("Liftoff SDK not initialized. Make sure you're pass your API key to getInstance(Context context, String apiKey) in your main Application class");
        }
        return INSTANCE;
    }

    /**
     * Read set of unique events names from local storage, if it exists.
     */
    @SuppressWarnings("unchecked")  // Sometimes we read weird data.
    private void loadUniqueEvents() {
        String errorPrefix = "Could not read unique event names from " + UNIQUE_EVENTS_FILENAME + ": ";
        try {
            // A missing or unreadable file gives null; a file of another type gives
            // ClassCastException; both end in an empty set.
            uniqueEventsSeen = (HashSet<String>) readPrivateFile(UNIQUE_EVENTS_FILENAME);
        }
        catch (ClassCastException e) {
            logInfo(errorPrefix + e);
        }

        if (uniqueEventsSeen == null) {
            uniqueEventsSeen = new HashSet<String>();
        }
        else {
            logInfo("Loaded events: " + uniqueEventsSeen);
        }
    }

    /**
     * Read a LinkedBlockingQueue of event requests from local storage, if it exists.
     */
    @SuppressWarnings("unchecked")  // Sometimes we read weird data.
    private void loadRequestQueue() {
        String errorPrefix = "Could not read request queue from " + REQUEST_QUEUE_FILENAME + ": ";
        try {
            // Same recovery as for the unique events: anything unreadable leaves an empty queue.
            requestQueue = (LinkedBlockingQueue<Event>) readPrivateFile(REQUEST_QUEUE_FILENAME);
        }
        catch (ClassCastException e) {
            logInfo(errorPrefix + e);
        }

        if (requestQueue == null) {
            requestQueue = new LinkedBlockingQueue<Event>();
        }
        else {
            logInfo("Initialized request queue; size = " + requestQueue.size());
        }
    }

    private void setUserId(String id) {
        this.userId = id;
        // Also added to the shared parameters so every later request carries the id.
        queryParams.put("liftoff_user_id", id);
    }

    public void setReferrer(String referrer) {
        // A null referrer is mapped to the placeholder, so later code sees it as known-absent and
        // not as pending.
        this.referrer = referrer == null ? NULL_REFERRER : referrer;
    }

    private void startWorker() {
        // Set before start(), so the worker cannot clear it before it is set, whichever lock the
        // caller holds.
        workerActive = true;
        (new Thread(new LiftoffWorker())).start();
    }

    /**
     * Returns null on any read or class error, so callers must handle null.
     */
    private Object readPrivateFile(String filename) {
        Object contents = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            contents = ois.readObject();
        } catch (IOException e) {
            logInfo("Error reading Liftoff file " + filename + ": " + e);
        } catch (ClassNotFoundException e) {
            logInfo("Error reading Liftoff file " + filename + ": " + e);
        } finally {
            // The stream is closed even if readObject throws.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
        return contents;
    }

    /**
     * Overwrites the whole file; a failed write is only logged, and the previous contents may be
     * lost.
     */
    private void writePrivateFile(String filename, Object contents) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(contents);
            os.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "Error writing Liftoff file " + filename + ": " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }

    private String generateReportingUrl(Event e) {
        StringBuilder sb = new StringBuilder("https://");
        sb.append(ANALYTICS_SERVER_URI);
        sb.append("/v1/");
        sb.append(e.uri);
        sb.append("?");

        // Works on a copy, so event parameters never leak into the shared parameters.
        Map<String, String> allQueryParams = (HashMap <String, String>) queryParams.clone();
        if (e.params != null) {
            for (Map.Entry<String, String> entry: e.params.entrySet()) {
                // Event parameters replace shared ones with the same key.
                allQueryParams.put(entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry: allQueryParams.entrySet()) {
            sb.append(Uri.encode(entry.getKey()));
            sb.append("=");
            sb.append(Uri.encode(entry.getValue()));
            sb.append("&");
        }
        // Removes the last "&", or the "?" when there are no parameters at all.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    private static boolean isBlank(String s) {
        // Spaces alone do not count as blank.
        return s == null || s.length() == 0;
    }

    private static String sanitizeUserEventName(String eventName) {
        // Remove any leading or trailing underscores
        return eventName.replaceAll("(^_+)|(_+$)", "");
    }

    /**
     * A helper method to set the values in the queryParams map, which are included with every request for Liftoff.
     */
    private void setAdvertisingIdProperties() {
        // Without Play Services the advertising id is never sent, and the worker does not ask
        // again.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.w(LOG_TAG, "Not fetching advertising ID properties because google play services is not available.");
            return;
        }

        try {
            // This call blocks, so it is made only on the worker thread.
            AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            queryParams.put("limit_ad_tracking", adIdInfo.isLimitAdTrackingEnabled() ? "true" : "false");
            queryParams.put("google_aid", adIdInfo.getId());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to connect to Google Play Services to retrieve Google AID");
        }
    }

    private void truncateExtraRequests() {
        // Drops from the head, so the oldest events are lost first.
        while (requestQueue.size() > MAX_QUEUED_REQUESTS) {
            requestQueue.remove();
        }
    }

    private void enqueueRequest(Event e) {
        // The worker is started before adding; both happen under the caller's lock, so the worker
        // cannot see an empty queue and quit first.
        if (!workerActive) {
            startWorker();
        }
        requestQueue.add(e);
        truncateExtraRequests();
        // The queue is saved after each change, so events survive the process being killed.
        writePrivateFile(REQUEST_QUEUE_FILENAME, requestQueue);
    }

    /**
     * Report in that the app was opened. This will at least register a new session event; if not user has been registered,
     * a new user ID will will also be created.
     */
    public synchronized void startSession() {
        Map<String, String> newSessionParams = new HashMap<String, String>();
        // The leading underscore marks an internal name; user names have their leading underscores
        // stripped, so they cannot clash.
        newSessionParams.put("event_name", "_new_session");
        enqueueRequest(new Event("events", newSessionParams));
    }

    /**
     * Report in that the app was installed. This will enqueue a first_session event to the Liftoff API.
     */
    public synchronized void registerInstall(String referrer) {
        setReferrer(referrer);
        enqueueRequest(new Event("first_session"));
    }

    /**
     * Record a new event with the specified name. The event is flagged as a first occurrence if it was not seen before.
     *
     * @param eventName the event name to be recorded.
     **/
    public synchronized void recordEvent(String eventName){
        // NaN means no revenue, so no revenue parameter is sent.
        recordEvent(eventName, Double.NaN, null);
    }

    /**
     * Record a new event with the specified name. The event is flagged as a first occurrence if it was not seen before.
     *
     * @param eventName the event name to be recorded.
     * @param revenue the revenue earned, if this is a revenue event
     * @param currencyCode the code for the revenue currency (ISO 4217), if this is a revenue event
     */
    public synchronized void recordEvent(String eventName, double revenue, String currencyCode) {

        String sanitizedEventName = sanitizeUserEventName(eventName);
        if (isBlank(sanitizedEventName)) {
            Log.w(LOG_TAG, "recordEvent() called with an empty event name; ignoring");
            return;
        }

        Map<String, String> newSessionParams = new HashMap<String, String>();
        newSessionParams.put("event_name", sanitizedEventName);

        boolean firstOccurrence = !uniqueEventsSeen.contains(sanitizedEventName);
        if (firstOccurrence) {
            // The check is made before adding, so the set can hold up to 101 names before it is
            // cleared.
            if (uniqueEventsSeen.size() > MAX_STORED_EVENT_NAMES) {
                Log.w(LOG_TAG, "Clearing stored event names because there are too many unique event names.");
                uniqueEventsSeen.clear();
            }
            uniqueEventsSeen.add(sanitizedEventName);
            writePrivateFile(UNIQUE_EVENTS_FILENAME, uniqueEventsSeen);
        }

        newSessionParams.put("first_occurrence", Boolean.valueOf(firstOccurrence).toString());

        if (!Double.isNaN(revenue)) {
            // Always four decimals, so 2.5 becomes "2.5000"; a decimal point is always used.
            newSessionParams.put("revenue", String.format(Locale.US, "%.4f", revenue));
        }

        if (currencyCode != null) {
            newSessionParams.put("currency_code", currencyCode);
        }

        enqueueRequest(new Event("events", newSessionParams));
    }

    /**
     * One worker runs at a time; it stops once the queue is empty, clearing workerActive under the
     * instance lock.
     */
    private class LiftoffWorker implements Runnable {
        // Single thread queue processor.

        /**
         * Get a string response given a URL
         *
         * @param url - the URL that will receive the request.
         * @return Contents of the response, or null if there was an error.
         */
        private String httpGet(String url) {
            String result = null;
            // A new client is made for each request.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(url);
                HttpResponse response;

                // The instanceof test is always true, so every request goes through the
                // instrumented call.
                if(!(client instanceof HttpClient)) {
                    response = client.execute(post);
                } else {
                    response = HttpInstrumentation.execute((HttpClient)client, post);
                }

                StatusLine status = response.getStatusLine();
                // Any status other than 200 gives null, which the caller treats as a failure to
                // retry.
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(ostream);
                    ostream.close();
                    result = ostream.toString();
                } else {
                    // TODO handle error statuses
                    InputStream istream = response.getEntity().getContent();
                    istream.close();
                }
            } catch (IOException e) {
            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        private String getLiftoffUserId() {
            String id = (String) readPrivateFile(ID_FILENAME);
            logInfo("User id from file: " + id);
            // An empty stored id is treated the same as no id.
            return isBlank(id) ? null : id;
        }

        /**
         * Add an event back to the queue, store the queue, and sleep before retrying.
         */
        private void retryLater(Event e) {
            // Holds the instance lock only to change and save the queue; the sleep below runs
            // without it so callers are not blocked.
            synchronized (INSTANCE) {
                requestQueue.add(e);
                // A re-queued event goes to the tail, so it may be dropped by the cap.
                truncateExtraRequests();
                writePrivateFile(REQUEST_QUEUE_FILENAME, requestQueue);
                logInfo("Sleeping for " + (RETRY_DELAY_SECONDS) + " seconds after send failure");
            }
            try {
                Thread.sleep(RETRY_DELAY_SECONDS * 1000);
            }
            catch (InterruptedException ex) {}
        }

        @Override
        public void run() {
            while (true) {
                Event e;
                synchronized (INSTANCE) {
                    if (requestQueue.isEmpty()) {
                        INSTANCE.workerActive = false;
                        return;
                    }
                    // Removed and saved before sending, so a crash mid-send loses this event
                    // unless it is re-queued.
                    e = requestQueue.remove();
                    writePrivateFile(REQUEST_QUEUE_FILENAME, requestQueue);
                }

                // Runs once per worker object, but the parameters it sets stay in the shared map.
                if (!advertisingIdPropertiesSet) {
                    setAdvertisingIdProperties();
                    advertisingIdPropertiesSet = true;
                }

                boolean isFirstSessionEvent = e.uri.equals("first_session");
                // We send the first session event when...
                // 1. There is no associated user ID;
                // 2. There is an event that needs to be queued; and
                //    it can be either first_session or an arbitrary event
                if (isFirstSessionEvent && !isBlank(userId)) {
                    // The user is already registered;
                    // Just drop this event -- we don't need to report it.
                    continue;
                }

                if (isBlank(userId)) {
                    // Get user id from local storage
                    String retrievedUserId = getLiftoffUserId();
                    if (retrievedUserId == null) {
                        if (!isFirstSessionEvent) {
                            // Put e back into the queue and send a first_session event instead,
                            // unless one is already queued.
                            boolean firstSessionQueued = false;
                            synchronized (INSTANCE) {
                                requestQueue.add(e);
                                truncateExtraRequests();
                                writePrivateFile(REQUEST_QUEUE_FILENAME, requestQueue);
                                for (Event queued : requestQueue) {
                                    if (queued.uri.equals("first_session")) {
                                        firstSessionQueued = true;
                                        break;
                                    }
                                }
                            }
                            if (firstSessionQueued) {
                                continue;
                            }
                            e = new Event("first_session");
                        }

                        // We're going to report in for the first time;
                        // we should make sure the referral info is set before proceeding.
                        if (referrer == null && referrerAttemptCount < MAX_REFERRER_ATTEMPTS) {
                            logInfo("Referrer not yet received; delaying event sending");
                            referrerAttemptCount++;
                            retryLater(e);
                            continue;
                        }

                        logInfo("Existing user ID not found; sending first_session event");

                    } else {
                        // This is an already installed user. Registration is not needed.
                        setUserId(retrievedUserId);
                        if (isFirstSessionEvent) {
                            // One-off initial report is trivially successful.
                            logInfo("Existing user ID found; not sending first_session event");
                            continue;
                        }
                    }
                }

                // The referrer is sent only with the first_session event, and never as the
                // placeholder.
                if (e.uri.equals("first_session") &&
                        referrer != null &&
                        !referrer.equals(NULL_REFERRER)) {
                    e.params.put("referrer", referrer);
                }

                String result = httpGet(generateReportingUrl(e));
                // A first_session reply must be exactly 36 characters, the length of the user id,
                // or it is retried.
                if (result == null || e.uri.equals("first_session") && result.length() != 36 ) {
                    // Re-queue and wait.
                    logInfo("Error contacting the liftoff server at " + generateReportingUrl(e));
                    retryLater(e);
                    continue;
                } else {
                    logInfo("Successfully contacted the Liftoff server.");
                }

                if (e.uri.equals("first_session")) {
                    // We got a result back on the registration.
                    synchronized (INSTANCE) {
                        // The id is saved to disk, so later runs skip registration.
                        setUserId(result);
                        writePrivateFile(ID_FILENAME, result);
                    }
                }
            }
        }
    }
}
