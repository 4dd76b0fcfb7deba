/*
 * Runs email operations against a remote service and mirrors the results into the local email
 * content provider. Static helpers build intents that carry an action (load, get, move, send or
 * thread), the EMAIL category and extras. onHandleIntent turns those extras into an HTTP method
 * and a formatted path, issues an EmailRequest, stores the response, notifies content URIs, then
 * broadcasts a result intent with the same action. An authentication error triggers a login with
 * stored credentials and one retry. Three static maps keyed by action string supply the request
 * type, path template and URIs to notify; AsyncEmailRunnable repeats the same pipeline as a
 * Runnable.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.EmailProvider;
import com.zentafen.android.matchcore.provider.MatchDataProcessor;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.EmailRequest;
import com.zentafen.android.matchcore.restmethod.LoginRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase.Method;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IntentService hands intents to onHandleIntent one at a time on its single worker thread, so
 * requests started through the static helpers run in the order they were queued.
 */
public class EmailService extends IntentService {

    /**
     * Used both as the log tag and, through the constructor, as the worker thread name.
     */
    private static final String TAG = EmailService.class.getSimpleName();

    public static int sMessagesCount;

    private static ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Placeholders are filled in the order folder, page, page size. For example, folder 1, page 2
     * and size 25 give "/email/folderid=1/page=2/pagesize=25".
     */
    private static final String LOAD_PATH = "/email/folderid=%d/page=%d/pagesize=%d";
    /**
     * Filled with folder id and then email id; the same template serves GET and MOVE, which differ
     * only in HTTP method.
     */
    private static final String GET_PATH = "/email/folderid=%d/emailheaderid=%d";


    /**
     * Takes a string id and has the folder fixed at 1. It is chosen only when the notification
     * extra is true and a GUID extra is present.
     */
    private static final String GET_BY_GUID_PATH = "/email/emailheaderid=%s/folderid=1/excludeemailread=true";
    private static final String MOVE_PATH = "/email/folderid=%d/emailheaderid=%d";

    /**
     * Has no placeholders, so send requests use it unformatted.
     */
    private static final String POST_PATH = "/email";

    /**
     * Filled with the EMAIL extra. getThread stores the header id it is given there.
     */
    private static final String THREAD_PATH = "/emailthread/otheruserid=%d";


    /**
     * Filled once in the static initializer and only read afterwards. processRequest switches on
     * the type looked up here, so every action handled by the request path needs an entry.
     */
    private static HashMap<String, EmailRequest.Type> mEmailTypes = new HashMap<String, EmailRequest.Type>(4);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(4);
    /**
     * Has no SEND entry; issueRequest reads this map only for non-send actions.
     */
    private static HashMap<String, Uri[]> mNotifyUris = new HashMap<String, Uri[]>(4);

    static {
        mEmailTypes.put(Actions.LOAD, EmailRequest.Type.MESSAGES);
        mEmailTypes.put(Actions.GET, EmailRequest.Type.MESSAGE);
        mEmailTypes.put(Actions.MOVE, EmailRequest.Type.MOVE);
        mEmailTypes.put(Actions.SEND, EmailRequest.Type.SEND);
        mEmailTypes.put(Actions.THREAD, EmailRequest.Type.THREAD);

        mPaths.put(Actions.LOAD, LOAD_PATH);
        mPaths.put(Actions.GET, GET_PATH);
        mPaths.put(Actions.MOVE, MOVE_PATH);
        mPaths.put(Actions.SEND, POST_PATH);
        mPaths.put(Actions.THREAD, THREAD_PATH);

        // LOAD, MOVE and THREAD notify both the folder and message URIs. GET stores a single
        // message row, so it notifies only the message URI.
        mNotifyUris.put(Actions.LOAD, new Uri[] { EmailProvider.FOLDER_CONTENT_URI , EmailProvider.MESSAGE_CONTENT_URI });
        mNotifyUris.put(Actions.GET, new Uri[] { EmailProvider.MESSAGE_CONTENT_URI });
        mNotifyUris.put(Actions.MOVE, new Uri[] { EmailProvider.FOLDER_CONTENT_URI , EmailProvider.MESSAGE_CONTENT_URI });
        mNotifyUris.put(Actions.THREAD, new Uri[] { EmailProvider.FOLDER_CONTENT_URI , EmailProvider.MESSAGE_CONTENT_URI });
    }

    /**
     * Last total reported by the server for folder 2, written by processMessages. It is an
     * instance field, so the value lasts only as long as this service object.
     */
    public int mSentCount = 0;

    /**
     * Last total reported for folder 1, the folder processMessages treats as the inbox.
     */
    public int mInboxCount = 0;

    /**
     * IntentService needs the name for its worker thread.
     */
    public EmailService() {
        super(TAG);
    }

    /**
     * Queues a thread fetch. The value passed as emailHeaderId is stored under EMAIL and later
     * becomes the otheruserid in THREAD_PATH.
     */
    public static void getThread(Context context, long emailHeaderId, int flags) {
        Intent intent = new Intent(context, EmailService.class);
        intent.setAction(Actions.THREAD);
        intent.addCategory(Categories.EMAIL);
        intent.putExtra(Extras.EMAIL, emailHeaderId);
        // onHandleIntent reads index 1 of this array for non-load, non-get actions. processRequest
        // leaves folderId at 1 for THREAD, so folder 1's count is updated.
        intent.putExtra(Extras.FOLDER, new int[]{1,1});
        // The page size is not part of the thread path. The page value is read again in
        // processRequest and passed to MatchDataProcessor.
        intent.putExtra(Extras.PAGE, 1);
        intent.putExtra(Extras.PAGESIZE, 1);
        // The caller's flags decide two things. Any of the low three bits set makes issueRequest
        // skip the network call, and bit 8 controls the pagination argument given to
        // MatchDataProcessor.
        intent.setFlags(flags);

        context.startService(intent);
    }

    /**
     * Defaults needsPaginationRequest to true.
     */
    public static void getMessages1(Context context, long id, int folderId, int startPage, int pageSize, int flags) {
        getMessages1(context, id, folderId, startPage, pageSize, flags, true);

    }

    /**
     * Queues a page load for one folder. The id parameter is not put on the intent.
     */
    public static void getMessages1(Context context, long id, int folderId, int startPage, int pageSize, int flags, boolean needsPaginationRequest) {
        Intent intent = new Intent(context, EmailService.class);
        intent.setAction(Actions.LOAD);
        intent.addCategory(Categories.EMAIL);
        intent.putExtra(Extras.FOLDER, folderId);
        intent.putExtra(Extras.PAGE, startPage);
        intent.putExtra(Extras.PAGESIZE, pageSize);
        // The extra is stored only when false. onHandleIntent reads a missing value as true, so
        // either way the request receives the caller's choice.
        if(!needsPaginationRequest) {
            intent.putExtra(Extras.LOG_PAGE_CODE, needsPaginationRequest);
        }
        intent.setFlags(flags);
        context.startService(intent);

    }

    /**
     * Fetches one message by numeric id. The notification extra is false, so the path comes from
     * GET_PATH and processMessage does not broadcast the message.
     */
    public static void getMessage1(Context context, int folderId, long emailId, long parentId, int flags) {
        Intent intent = new Intent(context, EmailService.class);
        intent.setAction(Actions.GET);
        intent.addCategory(Categories.EMAIL);
        intent.putExtra(Extras.FOLDER, folderId);
        intent.putExtra(Extras.EMAIL, emailId);
        intent.putExtra(Extras.EXTRA_PARENT_EMAIL_HEADER, parentId);
        // processRequest defaults this extra to true when it is absent, so setting false
        // explicitly is what suppresses the message broadcast.
        intent.putExtra(Extras.EXTRA_FOR_NOTIFICATION, false);
        intent.setFlags(flags);
        context.startService(intent);

    }

    /**
     * Fetches a message by GUID. With the notification extra true, onHandleIntent uses
     * GET_BY_GUID_PATH, and the stored message is broadcast afterwards. No EMAIL extra is set, so
     * emailId is 0.
     */
    public static void getMessageByGuid1(Context context, int folderId, String messageGuid, long parentId, int flags) {
        Intent intent = new Intent(context, EmailService.class);
        intent.setAction(Actions.GET);
        intent.addCategory(Categories.EMAIL);
        intent.putExtra(Extras.FOLDER, folderId);
        intent.putExtra(Extras.EMAIL_GUID, messageGuid);
        // parentId is stored as a long; onHandleIntent reads the key with getLongExtra.
        intent.putExtra(Extras.EXTRA_PARENT_EMAIL_HEADER, parentId);
        intent.putExtra(Extras.EXTRA_FOR_NOTIFICATION, true);
        intent.setFlags(flags);
        context.startService(intent);

    }

    /**
     * No flags are set, so the masked flag check in issueRequest passes and the request is always
     * sent.
     */
    public static void moveMessage1(Context context, long emailId, int folderId, int newFolderId) {
        Intent intent = new Intent(context, EmailService.class);
        intent.setAction(Actions.MOVE);
        intent.addCategory(Categories.EMAIL);
        // Order matters: index 1, the destination, goes into the server path, and processRequest
        // moves the local row from index 0 to index 1.
        intent.putExtra(Extras.FOLDER, new int[] { folderId, newFolderId } );
        intent.putExtra(Extras.EMAIL, emailId);


        context.startService(intent);

    }

    /**
     * Convenience overloads fill in a null handle and origin type 0 before delegating to the full
     * form.
     */
    public static void sendMessage1(Context context, long toId, String subject, String message, boolean saveToDraft, long parentId) {
        sendMessage1(context, null, toId, subject, message, saveToDraft, 0, parentId);
    }

    public static void sendMessage1(Context context, long toId, String subject, String message, boolean saveToDraft, int originType, long parentId) {
        sendMessage1(context, null, toId, subject, message, saveToDraft, originType, parentId);
    }

    public static void sendMessage1(Context context, String toHandle, long toId, String subject, String message, boolean saveToDraft, long parentId) {
        sendMessage1(context, toHandle, toId, subject, message, saveToDraft, 0, parentId);
    }

    /**
     * Builds the send intent. SEND uses POST with the fixed "/email" path, and its response is not
     * written to the provider.
     */
    public static void sendMessage1(Context context, String toHandle, long toId, String subject, String message, boolean saveToDraft, int originType, long parentId) {
        Intent intent = new Intent(context, EmailService.class);

        intent.setAction(Actions.SEND);
        intent.addCategory(Categories.EMAIL);
        // The handle is optional. onHandleIntent copies a non-empty one onto the result broadcast
        // so receivers can tell which conversation finished.
        if (toHandle != null) {
            intent.putExtra(Extras.TO_HANDLE, toHandle);
        }
        intent.putExtra(Extras.TOID, toId);
        // The subject uses the platform's standard EXTRA_SUBJECT key rather than a key from
        // Extras.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Extras.MESSAGE, message);
        intent.putExtra(Extras.SAVE_TO_DRAFTS, saveToDraft);
        intent.putExtra(Extras.EMAIL_ORIGIN_TYPE, originType);
        intent.putExtra(Extras.EXTRA_PARENT_EMAIL_HEADER, parentId);

        context.startService(intent);
    }

    /**
     * Like sendMessage1, but it also sets EMAIL so the request carries the draft's id. No origin
     * type or handle is stored, so onHandleIntent reads 0 and null.
     */
    public static void sendDraftMessage1(Context context, long toId, String subject, String message, boolean saveToDraft, long emailId, long parentId) {
        Intent intent = new Intent(context, EmailService.class);

        intent.setAction(Actions.SEND);
        intent.addCategory(Categories.EMAIL);
        intent.putExtra(Extras.TOID, toId);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Extras.MESSAGE, message);
        intent.putExtra(Extras.SAVE_TO_DRAFTS, saveToDraft);
        intent.putExtra(Extras.EMAIL, emailId);
        intent.putExtra(Extras.EXTRA_PARENT_EMAIL_HEADER, parentId);

        context.startService(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Reads the extras, builds the HTTP method and path for the action, and calls issueRequest. It
     * broadcasts the result on success, or the error after an optional re-login and retry.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String toHandle=null;

            // A missing handle yields null, which is checked before it is copied to the result.
            toHandle = intent.getStringExtra(Extras.TO_HANDLE);

        // The result broadcast reuses the request action and EMAIL category so receivers can
        // filter on the same pair. It is sent whether or not the request runs.
        Intent result = new Intent(action).addCategory(Categories.EMAIL);
        boolean needsPaginationRequest = intent.getBooleanExtra(Extras.LOG_PAGE_CODE, true);

        if (toHandle != null && toHandle.length() > 0) {
            result.putExtra(Extras.TO_HANDLE, toHandle);
        }

        // MOVE maps to DELETE, SEND to POST, and LOAD, GET and THREAD stay GET.
        Method method = Method.GET;
        if (Actions.MOVE.equals(action)) {
            method = Method.DELETE;
        } else if (Actions.SEND.equals(action)) {
            method = Method.POST;
        }

        // Both lookups return null for an action not in the static maps, so callers must use the
        // constants in Actions.
        EmailRequest.Type reqType = mEmailTypes.get(action);
        String path = mPaths.get(action);
        long toid = intent.getLongExtra(Extras.TOID, 0);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String message = intent.getStringExtra(Extras.MESSAGE);
        // When the intent comes from a notification reply, the RemoteInput bundle holds the typed
        // text. A non-null REPLY_TEXT replaces the MESSAGE extra.
        Bundle input = RemoteInput.getResultsFromIntent(intent);
        if (input != null) {
            CharSequence replyText = input.getCharSequence(Extras.REPLY_TEXT);
            if(replyText != null) {
                message = replyText.toString();
            }
        }
        boolean saveToDaft = intent.getBooleanExtra(Extras.SAVE_TO_DRAFTS, false);
        // The draft flag is echoed on the result so receivers can tell a draft save from a send.
        result.putExtra(Extras.EMAIL_SAVE_TO_DRAFTS, saveToDaft);
        // A missing EMAIL extra gives 0. For example, a GUID lookup has no numeric id, and a
        // thread request without one formats otheruserid=0.
        long emailId = intent.hasExtra(Extras.EMAIL) ? intent.getLongExtra(Extras.EMAIL, 0) : 0;
        String emailGuid = intent.hasExtra(Extras.EMAIL_GUID) ? intent.getStringExtra(Extras.EMAIL_GUID) : null;
        long parentId = intent.getLongExtra(Extras.EXTRA_PARENT_EMAIL_HEADER, 0);
        int originType = intent.getIntExtra(Extras.EMAIL_ORIGIN_TYPE, 0);
        // Send requests skip formatting and keep "/email". Every other action has its placeholders
        // filled here.
        if (!Actions.SEND.equals(action)) {
            int page = intent.getIntExtra(Extras.PAGE, 0);
            // The page size defaults to 50 when the extra is missing. This only affects the load
            // path.
            int pageSize = intent.getIntExtra(Extras.PAGESIZE, 50);
            int folderId;
            if(Actions.LOAD.equals(action)|| Actions.GET.equals(action)) {
                // Load and get store a single int folder, defaulting to 1. The other actions store
                // an int array.
                folderId = intent.getIntExtra(Extras.FOLDER, 1);
            } else {
                // For MOVE this is the destination folder, so the server path names the folder the
                // message is moving to.
                folderId = intent.getIntArrayExtra(Extras.FOLDER)[1]; //move and thread requests pass a two-element folder array
            }
            if (Actions.LOAD.equals(action)) {
                // The suffix is added before formatting and contains no placeholders. For example,
                // folder 99, page 0 and size 50 become
                // "/email/folderid=99/page=0/pagesize=50/filteredinbox=true".
                if (folderId == 99) { //filtered inbox
                    path += "/filteredinbox=true";
                }
                path = String.format(path, folderId, page, pageSize);
            } else if (Actions.THREAD.equals(action)) {
                // Only the email id is used; the folder read above is ignored for threads.
                path = String.format(path, emailId);
            }
            else if(intent.getBooleanExtra(Extras.EXTRA_FOR_NOTIFICATION, false) && emailGuid != null) {
                // The GUID template replaces the GET template and its folder; the numeric folder
                // read above is not used.
                path = String.format(GET_BY_GUID_PATH, emailGuid);
            }
            else {
                // Covers GET by id and MOVE. For example, folder 3 and email 42 become
                // "/email/folderid=3/emailheaderid=42".
                path = String.format(path, folderId, emailId);
            }
        }

        // A failure inside issueRequest skips the success broadcast and lands in the handler
        // below.
        try {
            issueRequest(intent, method, path, reqType, toid, subject, message, saveToDaft, action, emailId, originType, parentId, needsPaginationRequest);

            sendBroadcast(result);
        } catch (MatchException me) {
            // Only the auth error number leads to a login. Any other MatchException is reported at
            // once.
            if (me.getNumber() == MatchService.AUTH_ERROR_NUMBER) {
                Credentials credentials = CredentialsProvider.getCredentials(getApplicationContext());
                LoginRequest request = new LoginRequest(this, credentials);
                try {
                    // The login's user is saved before retrying. A second failure of the login or
                    // of the retry is broadcast as an error without another attempt.
                    User user = request.call();
                    UserProvider.save(getApplicationContext(), user);
                    // The retry is issued with the original intent, so the flag check and the
                    // result extras match the first attempt.
                    issueRequest(intent, method, path, reqType, toid, subject, message, saveToDaft, action, emailId, originType, parentId, needsPaginationRequest);
                    sendBroadcast(result);
                } catch (MatchException me2) {
                    broadcastError(result, me2);
                }
            } else {
                broadcastError(result, me);
            }
        }
    }

    /**
     * Attaches the failure as a MatchError under ERROR and sends the same result intent. Receivers
     * see the action either with or without an error extra.
     */
    private void broadcastError(Intent result, MatchException me) {
        MatchLog.Error(TAG, "Error in EmailService", me);
        result.putExtra(Extras.ERROR, new MatchError(me));
        sendBroadcast(result);
    }
    /**
     * Delegates with originType 0. The last two parameters come in the opposite order to the full
     * overload, so argument positions must be checked when calling it.
     */
    private void issueRequest(Intent intent, Method method, String path, EmailRequest.Type reqType, long toid, String subject, String message, boolean saveToDraft, String action, long emailId, boolean needsPaginationRequest, long parentId) throws MatchException {
        issueRequest(intent, method, path, reqType, toid, subject, message, saveToDraft, action, emailId, 0, parentId, needsPaginationRequest);
    }

    /**
     * Makes the network call and, for non-send actions, stores the response and then notifies
     * observers. Storing comes first so observers query rows that are already written.
     */
    private void issueRequest(Intent intent, Method method, String path, EmailRequest.Type reqType, long toid, String subject, String message, boolean saveToDraft, String action, long emailId, int originType, long parentId, boolean needsPaginationRequest) throws MatchException {
        // Masks the low three flag bits. For example, flags 8 gives 8 & 7 = 0 and the request
        // runs, while flags 1 gives 1 and nothing is sent, yet the caller still broadcasts
        // success.
        if ((intent.getFlags() & 7) == 0) {
            EmailRequest request = new EmailRequest(this, method, path, reqType, toid, subject, message, saveToDraft, emailId, originType, parentId, needsPaginationRequest);

            // Errors from the call propagate as MatchException to the retry logic in the caller.
            request.call();

            if(!Actions.SEND.equals(action)) {
                processRequest(request, intent);

                // Each URI listed for the action gets a change notification with no specific
                // observer.
                for (Uri uri : mNotifyUris.get(action)) {
                    getContentResolver().notifyChange(uri, null);
                }
            }
        }
    }

    /**
     * Rereads page, folder and email id from the intent rather than taking them from
     * onHandleIntent, then routes the response by request type.
     */
    private void processRequest(EmailRequest request, Intent intent) {
        String action = intent.getAction();
        EmailRequest.Type reqType = mEmailTypes.get(action);
        int page = intent.getIntExtra(Extras.PAGE, 0);
        int pageSize = intent.getIntExtra(Extras.PAGESIZE, 50);
        int folderId = 1;
        int[] moveFolderArray = null;
        long emailId = intent.getLongExtra(Extras.EMAIL, 0);

        // Load and get read a single folder. For MOVE and THREAD the array is kept and folderId
        // stays 1.
        if(Actions.LOAD.equals(action)|| Actions.GET.equals(action)) {
            folderId = intent.getIntExtra(Extras.FOLDER, 1);
        } else {
            moveFolderArray = intent.getIntArrayExtra(Extras.FOLDER);
        }

        MatchLog.Info(TAG, "Type = " + reqType + " page = " + page + " pagesize = " + pageSize);

        switch (reqType) {
            case MESSAGE:
                try {
                    // Defaults to true when the extra is absent; both get helpers set it
                    // explicitly.
                    boolean forWear = intent.getBooleanExtra(Extras.EXTRA_FOR_NOTIFICATION, true);
                    // Only the first result is stored. An empty list or a storage failure is
                    // caught and printed, so the result broadcast still goes out.
                    processMessage(request.getEmailResults().get(0), folderId, page, forWear);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGES:
                // Bit 8 of the intent flags is passed to MatchDataProcessor here, separately from
                // the LOG_PAGE_CODE value given to EmailRequest.
                boolean needsPaginationRequest = (intent.getFlags() & 8) != 0;
                MatchDataProcessor.processMessages(this,request.getEmailResults(), folderId, page, needsPaginationRequest);
                // After the messages are stored, the folder row's count is refreshed from the same
                // results.
                processMessages(request.getEmailResults(), folderId);
                break;
            case THREAD:
                // THREAD follows the same steps as MESSAGES, and its folder is always 1.
                boolean needsPaginationRequest1 = (intent.getFlags() & 8) != 0;
                MatchDataProcessor.processMessages(this,request.getEmailResults(), folderId, page, needsPaginationRequest1);
                processMessages(request.getEmailResults(), folderId);
                break;
             case MOVE:
                  // The length check keeps a short or missing folder array from indexing past its
                  // end. For example, {1, 3} moves the local row from folder 1 to folder 3.
                  if (moveFolderArray != null && moveFolderArray.length >= 2) {
                     MatchDataProcessor.moveEmail(this, emailId, moveFolderArray[0], moveFolderArray[1]);
                  }
              break;
        }
    }

    /**
     * Writes the server's total for the folder into the folder table's Count column. It returns
     * the number of rows updated, and callers here ignore it.
     */
    private int processMessages(List<EmailMessage> messages, int folderId) {
        ContentValues cv = new ContentValues();

        int numberProcessed = 0;

        //store the total number of messages for Inbox
        if(folderId == 1) {
            // The total comes from the first message's getNumberOfResults. For example, a page of
            // 20 messages whose first reports 137 stores 137, and an empty list stores 0.
            mInboxCount = messages.size() > 0 ? messages.get(0).getNumberOfResults() : 0;
            cv.put("Count", mInboxCount);
           //update db with the latest value
           numberProcessed += getContentResolver().update(EmailProvider.FOLDER_CONTENT_URI, cv, "_id=?",
                   new String[] {Integer.toString(1)});


        }

        //store the total number of messages for Sent
        else if(folderId == 2) {
            mSentCount = messages.size() > 0 ? messages.get(0).getNumberOfResults() : 0;
            cv.put("Count", mSentCount);
            //update db with the latest value
            numberProcessed += getContentResolver().update(EmailProvider.FOLDER_CONTENT_URI, cv, "_id=?",
                    new String[] {Integer.toString(2)});

        }
        else {
            // Other folders, including 99, are updated by their own id without touching the
            // instance counters. No row is changed if that id has no folder row.
            cv.put("Count", messages.size() > 0 ? messages.get(0).getNumberOfResults() : 0);
            //update db with the latest value
            numberProcessed += getContentResolver().update(EmailProvider.FOLDER_CONTENT_URI, cv, "_id=?",
                    new String[] {Integer.toString(folderId)});
        }

        return numberProcessed;
    }

    /**
     * Stores one message with its folder and page, then returns the row URI from insert or a URI
     * built from the message id.
     */
    private Uri processMessage(EmailMessage message, int folderId, int page, boolean forAndroidWear) {
        ContentValues cv = EmailProvider.getContentValues(message);
        cv.put("FolderId", folderId);
        cv.put("Page", page);

        Uri uri = null;
        try {
            // Insert is tried first. A constraint violation, such as an existing row with the same
            // id, falls back to an update.
            uri = getContentResolver().insert(EmailProvider.MESSAGE_CONTENT_URI, cv);
        } catch (SQLiteConstraintException sqe) {
            //Update that record in the database since a record with that message Id already exist
            int numberUpdated = getContentResolver().update(EmailProvider.MESSAGE_CONTENT_URI, cv, "_id=?",
                    new String[] {Long.toString(message.getId())});
            MatchLog.Debug(TAG, "Number of updates in processMessage "+ numberUpdated);
            uri = Uri.withAppendedPath(EmailProvider.MESSAGE_CONTENT_URI, Long.toString(message.mId));
        }
        // Broadcasting happens after the row is stored, whether it was inserted or updated.
        if(forAndroidWear){
            broadcastMessage(message);
        }
        return uri;
    }

    /**
     * setPackage limits delivery to receivers in this app's own package. The message travels whole
     * under the "message" extra.
     */
    private void broadcastMessage(EmailMessage message){
        Intent intent = new Intent();
        intent.setAction("com.zentafen.android.reachmobile.MESSAGE_RECEIVED");
        intent.setPackage(getPackageName());
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /** Handles an email intent as a Runnable; unlike onHandleIntent it ignores remote-input replies. */
    class AsyncEmailRunnable implements Runnable {
        /**
         * The intent to process; it is read only inside run.
         */
        private Intent intent;

        public AsyncEmailRunnable(Intent intent) {
            this.intent = intent;
        }

        /**
         * Mirrors onHandleIntent on whichever thread runs it. As an inner class, it calls the
         * enclosing service's context methods and writes that service's count fields.
         */
        @Override
        public void run() {
            String action = intent.getAction();
            String toHandle = intent.getStringExtra(Extras.TO_HANDLE);

            Intent result = new Intent(action).addCategory(Categories.EMAIL);
            boolean needsPaginationRequest = intent.getBooleanExtra(Extras.LOG_PAGE_CODE, true);

            if (toHandle != null && toHandle.length() > 0) {
                result.putExtra(Extras.TO_HANDLE, toHandle);
            }

            Method method = Method.GET;
            if (Actions.MOVE.equals(action)) {
                method = Method.DELETE;
            } else if (Actions.SEND.equals(action)) {
                method = Method.POST;
            }

            // Looks up the same static maps, so the same five action strings are required.
            EmailRequest.Type reqType = mEmailTypes.get(action);
            String path = mPaths.get(action);
            long toid = intent.getLongExtra(Extras.TOID, 0);
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            String message = intent.getStringExtra(Extras.MESSAGE);
            boolean saveToDaft = intent.getBooleanExtra(Extras.SAVE_TO_DRAFTS, false);
            result.putExtra(Extras.EMAIL_SAVE_TO_DRAFTS, saveToDaft);
            long emailId = intent.hasExtra(Extras.EMAIL) ? intent.getLongExtra(Extras.EMAIL, 0) : 0;
            String emailGuid = intent.hasExtra(Extras.EMAIL_GUID) ? intent.getStringExtra(Extras.EMAIL_GUID) : null;
            long parentId = intent.getLongExtra(Extras.EXTRA_PARENT_EMAIL_HEADER, 0);
            int originType = intent.getIntExtra(Extras.EMAIL_ORIGIN_TYPE, 0);
            if (!Actions.SEND.equals(action)) {
                int page = intent.getIntExtra(Extras.PAGE, 0);
                int pageSize = intent.getIntExtra(Extras.PAGESIZE, 50);
                int folderId;
                if(Actions.LOAD.equals(action)|| Actions.GET.equals(action)) {
                    folderId = intent.getIntExtra(Extras.FOLDER, 1);
                } else {
                    // Expects a folder array with at least two entries for move and thread, as the
                    // static helpers store.
                    folderId = intent.getIntArrayExtra(Extras.FOLDER)[1]; //move and thread requests pass a two-element folder array
                }
                if (Actions.LOAD.equals(action)) {
                    if (folderId == 99) { //filtered inbox
                        path += "/filteredinbox=true";
                    }
                    path = String.format(path, folderId, page, pageSize);
                } else if (Actions.THREAD.equals(action)) {
                    path = String.format(path, emailId);
                }
                else if(intent.getBooleanExtra(Extras.EXTRA_FOR_NOTIFICATION, false) && emailGuid != null) {
                    path = String.format(GET_BY_GUID_PATH, emailGuid);
                }
                else {
                    path = String.format(path, folderId, emailId);
                }
            }

            // Requests, storage and broadcasts follow the same order as in onHandleIntent.
            try {
                issueRequest(intent, method, path, reqType, toid, subject, message, saveToDaft, action, emailId, originType, parentId, needsPaginationRequest);

                sendBroadcast(result);
            } catch (MatchException me) {
                // On an auth error it logs in with stored credentials and retries once. Login or
                // retry failures are broadcast through the inner broadcastError.
                if (me.getNumber() == MatchService.AUTH_ERROR_NUMBER) {
                    Credentials credentials = CredentialsProvider.getCredentials(getApplicationContext());
                    LoginRequest request = new LoginRequest(EmailService.this, credentials);
                    try {
                        User user = request.call();
                        UserProvider.save(getApplicationContext(), user);
                        issueRequest(result, method, path, reqType, toid, subject, message, saveToDaft, action, emailId, originType, parentId, needsPaginationRequest);
                    } catch (MatchException me2) {
                        broadcastError(result, me2);
                    }
                } else {
                    broadcastError(result, me);
                }
            }
        }

        /**
         * Same as the outer version: the MatchError goes under ERROR on the result intent.
         */
        private void broadcastError(Intent result, MatchException me) {
            MatchLog.Error(TAG, "Error in EmailService", me);
            result.putExtra(Extras.ERROR, new MatchError(me));
            sendBroadcast(result);
        }

        private void issueRequest(Intent intent, Method method, String path, EmailRequest.Type reqType, long toid, String subject, String message, boolean saveToDraft, String action, long emailId, boolean needsPaginationRequest, long parentId) throws MatchException {
            issueRequest(intent, method, path, reqType, toid, subject, message, saveToDraft, action, emailId, 0, parentId, needsPaginationRequest);
        }

        private void issueRequest(Intent intent, Method method, String path, EmailRequest.Type reqType, long toid, String subject, String message, boolean saveToDraft, String action, long emailId, int originType, long parentId, boolean needsPaginationRequest) throws MatchException {
            // Uses the same low-bit flag mask as the outer issueRequest, applied to the intent it
            // is passed.
            if ((intent.getFlags() & 7) == 0) {
                EmailRequest request = new EmailRequest(EmailService.this, method, path, reqType, toid, subject, message, saveToDraft, emailId, originType, parentId, needsPaginationRequest);

                request.call();

                if(!Actions.SEND.equals(action)) {
                    processRequest(request, intent);

                    for (Uri uri : mNotifyUris.get(action)) {
                        getContentResolver().notifyChange(uri, null);
                    }
                }
            }
        }

        /**
         * Routes the response like the outer processRequest. Here the MESSAGE case has no try
         * block, so an empty result list or a storage error ends run with an exception.
         */
        private void processRequest(EmailRequest request, Intent intent) {
            String action = intent.getAction();
            EmailRequest.Type reqType = mEmailTypes.get(action);
            int page = intent.getIntExtra(Extras.PAGE, 0);
            int pageSize = intent.getIntExtra(Extras.PAGESIZE, 50);
            int folderId = 1;
            int[] moveFolderArray = null;
            long emailId = intent.getLongExtra(Extras.EMAIL, 0);

            if(Actions.LOAD.equals(action)|| Actions.GET.equals(action)) {
                folderId = intent.getIntExtra(Extras.FOLDER, 1);
            } else {
                moveFolderArray = intent.getIntArrayExtra(Extras.FOLDER);
            }

            MatchLog.Info(TAG, "Type = " + reqType + " page = " + page + " pagesize = " + pageSize);

            switch (reqType) {
                case MESSAGE:
                    boolean forWear = intent.getBooleanExtra(Extras.EXTRA_FOR_NOTIFICATION, true);
                    processMessage(request.getEmailResults().get(0), folderId, page, forWear);
                    break;
                case MESSAGES:
                    // Bit 8 of the flags again selects the pagination argument for
                    // MatchDataProcessor.
                    boolean needsPaginationRequest = (intent.getFlags() & 8) != 0;
                    MatchDataProcessor.processMessages(EmailService.this,request.getEmailResults(), folderId, page, needsPaginationRequest);
                    processMessages(request.getEmailResults(), folderId);
                    break;
                case THREAD:
                    boolean needsPaginationRequest1 = (intent.getFlags() & 8) != 0;
                    MatchDataProcessor.processMessages(EmailService.this,request.getEmailResults(), folderId, page, needsPaginationRequest1);
                    processMessages(request.getEmailResults(), folderId);
                    break;
                case MOVE:
                    if (moveFolderArray != null && moveFolderArray.length >= 2) {
                        MatchDataProcessor.moveEmail(EmailService.this, emailId, moveFolderArray[0], moveFolderArray[1]);
                    }
                    break;
            }
        }

        /**
         * Updates the folder Count column and the enclosing service's mInboxCount or mSentCount,
         * using the first result's total or 0 when the list is empty.
         */
        private int processMessages(List<EmailMessage> messages, int folderId) {
            ContentValues cv = new ContentValues();

            int numberProcessed = 0;

            //store the total number of messages for Inbox
            if(folderId == 1) {
                mInboxCount = messages.size() > 0 ? messages.get(0).getNumberOfResults() : 0;
                cv.put("Count", mInboxCount);
                //update db with the latest value
                numberProcessed += getContentResolver().update(EmailProvider.FOLDER_CONTENT_URI, cv, "_id=?",
                        new String[] {Integer.toString(1)});
            }

            //store the total number of messages for Sent
            else if(folderId == 2) {
                mSentCount = messages.size() > 0 ? messages.get(0).getNumberOfResults() : 0;
                cv.put("Count", mSentCount);
                //update db with the latest value
                numberProcessed += getContentResolver().update(EmailProvider.FOLDER_CONTENT_URI, cv, "_id=?",
                        new String[] {Integer.toString(2)});
            }
            else {
                cv.put("Count", messages.size() > 0 ? messages.get(0).getNumberOfResults() : 0);
                //update db with the latest value
                numberProcessed += getContentResolver().update(EmailProvider.FOLDER_CONTENT_URI, cv, "_id=?",
                        new String[] {Integer.toString(folderId)});
            }

            return numberProcessed;
        }

        /**
         * Insert first, with a fallback update by id on a constraint violation, then an optional
         * broadcast through the enclosing service.
         */
        private Uri processMessage(EmailMessage message, int folderId, int page, boolean forAndroidWear) {
            ContentValues cv = EmailProvider.getContentValues(message);
            cv.put("FolderId", folderId);
            cv.put("Page", page);

            Uri uri = null;
            try {
                uri = getContentResolver().insert(EmailProvider.MESSAGE_CONTENT_URI, cv);
            } catch (SQLiteConstraintException sqe) {
                //Update that record in the database since a record with that message Id already exist
                int numberUpdated = getContentResolver().update(EmailProvider.MESSAGE_CONTENT_URI, cv, "_id=?",
                        new String[] {Long.toString(message.getId())});
                MatchLog.Debug(TAG, "Number of updates in processMessage "+ numberUpdated);
                uri = Uri.withAppendedPath(EmailProvider.MESSAGE_CONTENT_URI, Long.toString(message.mId));
            }
            if(forAndroidWear){
                broadcastMessage(message);
            }
            return uri;
        }
    }

    /**
     * Each action string is a key in the static maps and the action of the result broadcast, so
     * receivers filter on these values.
     */
    static class Actions {
        static final String GET = "com.zentafen.intent.action.GET";
        static final String LOAD = "com.zentafen.intent.action.LOAD";
        static final String MOVE = "com.zentafen.intent.action.MOVE";
        static final String SEND = "com.zentafen.intent.action.SEND";
        static final String THREAD = "com.zentafen.intent.action.THREAD";
    }

    /**
     * Added to both request and result intents alongside the action.
     */
    static class Categories {
        static final String EMAIL = "com.zentafen.intent.category.EMAIL";
    }

    /**
     * Keys shared by the static helpers, the handlers and the result broadcast.
     */
    static class Extras { //intent extras
        static final String ERROR = "com.zentafen.intent.extra.ERROR";
        static final String FOLDER = "com.zentafen.intent.extra.FOLDER";
        static final String EMAIL = "com.zentafen.intent.extra.EMAIL";
        static final String EMAIL_GUID = "com.zentafen.intent.extra.EMAIL_GUID";
        static final String EXTRA_PARENT_EMAIL_HEADER = "com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER";
        static final String TOID = "com.zentafen.intent.extra.TOID";
        static final String MESSAGE = "com.zentafen.intent.extra.MESSAGE";
        static final String TO_HANDLE = "com.zentafen.intent.extra.TO_HANDLE";
        static final String PAGE = "com.zentafen.intent.extra.PAGE";
        static final String PAGESIZE = "com.zentafen.intent.extra.PAGESIZE";
        static final String SAVE_TO_DRAFTS = "com.zentafen.intent.extra.SAVE_TO_DRAFTS";
        /**
         * The result uses this key for the draft flag, separate from the SAVE_TO_DRAFTS key read
         * from the request.
         */
        static final String EMAIL_SAVE_TO_DRAFTS = "com.zentafen.intent.extra.EMAIL_SAVE_TO_DRAFTS";
        static final String EXTRA_FOR_NOTIFICATION = "com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION";
        static final String LOG_PAGE_CODE = "com.zentafen.intent.extra.LOG_PAGE_CODE";
        static final String EMAIL_ORIGIN_TYPE = "com.zentafen.intent.extra.EMAIL_ORIGIN_TYPE";
        /**
         * The key under which a notification's RemoteInput is expected to return the typed reply.
         */
        static final String REPLY_TEXT = "REPLY_TEXT";
    }

   }
