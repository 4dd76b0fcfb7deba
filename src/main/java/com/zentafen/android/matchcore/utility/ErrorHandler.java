/*
 * Turns exceptions and MatchError values into user-facing text and shows that text as alert
 * dialogs or toasts. When no message is available, the text helpers fall back to a generic network
 * message. handleError routes a MatchError by its number: some numbers finish the activity or show
 * a toast, and others show a dialog. Dialogs for the same MatchError number are throttled through
 * a static map of last-shown times that all callers share, so repeats within half a second are
 * dropped.
 */
package com.zentafen.android.matchcore.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.exceptions.MatchServerException;

import java.util.concurrent.ConcurrentHashMap;

/** The general purpose error handler and helper class */
public class ErrorHandler {

    /**
     * Maps each MatchError number to the time in milliseconds its dialog was last allowed; canShow
     * reads and restamps it, and removeErrorNumberFromMap clears one entry.
     */
    static ConcurrentHashMap<Integer, Long> errorMap = new ConcurrentHashMap<Integer,Long>();

    private static final String TAG = ErrorHandler.class.getSimpleName();

    public static int DEFAULT_ERROR_CODE = 0;
    /**
     * Throttle window in milliseconds: a repeat of the same error number within 500 ms of the last
     * shown one gets no dialog.
     */
    private static long ERROR_ALERT_VIEW_INACTIVITY_TIME = 500;
    private static long savedTime = 0;

    /**
     * Only MatchException messages reach the user; any other exception, including null, yields the
     * generic network error text.
     */
    public static String getErrorMessage(Context context, Exception e) {

        if (e instanceof MatchException) {
            return getErrorMessage(context, e.getMessage());
        } else {
            return getErrorMessage(context, (String) null);
        }
    }
    /**
     * Forgets the last-shown time for one error number, so the next handleError for it passes the
     * throttle at once.
     */
    public static void removeErrorNumberFromMap(int errorNum){

        errorMap.remove(errorNum);

    }
    public static String getErrorMessage(Context context, MatchError e) {
        return getErrorMessage(context, e.getMessage());
    }

    /**
     * Returns the message unchanged unless it is null or empty, in which case the localized
     * generic network error is used.
     */
    public static String getErrorMessage(Context context, String errorMessage) {

        String errorMsg;

        if (!TextUtils.isEmpty(errorMessage)) {
            errorMsg = errorMessage;
        } else {
            errorMsg = context.getString(R.string.GENERIC_NETWORK_ERROR_MSG);
        }
        return errorMsg;
    }

    /**
     * Details come only from MatchException; for other exceptions, and for empty details, the
     * result is null rather than a fallback text.
     */
    public static String getErrorDetails(Context context, Exception e) {

        if (e instanceof MatchException) {
            return getErrorDetails(context, ((MatchException) e).getDetails());
        } else {
            return getErrorDetails(context, (String) null);
        }
    }

    public static String getErrorDetails(Context context, MatchError e) {

        return getErrorDetails(context, e.getMessage());
    }
    public static String getErrorDetails(Context context, String errorDetails) {

        String errorMsg = null;

        if (!TextUtils.isEmpty(errorDetails)) {
            errorMsg = errorDetails;
        }
        return errorMsg;
    }

    /**
     * Yields DEFAULT_ERROR_CODE (0) unless the exception is a MatchServerException carrying its
     * own number.
     */
    public static int getErrorNumber(Context context, Exception e) {

        int errorNum = DEFAULT_ERROR_CODE;
        if (e instanceof MatchServerException) {
            errorNum = ((MatchServerException) e).getNumber();
        }
        return errorNum;
    }

    /**
     * Shows a dialog with the generic title for any exception, without the per-number throttle
     * that the MatchError overloads use.
     */
    public static void handleError(Context context, Exception e, DialogInterface.OnDismissListener dismissListener) {

            showErrorDialog(
                    context,
                    getErrorMessage(context, e),
                    context.getString(R.string.dlg_title_generic_error),
                    dismissListener);


    }

    public static void handleError(final Activity context, MatchError e,
                                   DialogInterface.OnDismissListener dismissListener) {
        handleError(context, e, dismissListener, null);
    }

    public static void handleError(final Activity context, MatchError e,
                                   DialogInterface.OnDismissListener dismissListener, String hdr) {

        // canShow runs before the number is checked, so the purged, ignored and profile-off cases
        // also record a timestamp for their number.
        boolean canShow = canShow(e);
        MatchLog.Info(TAG, e.getNumber() + ": Can show Error Dialog " + canShow);

        // A purged database finishes the activity with result code 1 and shows nothing; the
        // dismiss listener is not called in this case.
        if (e.getNumber() == MatchError.ERROR_DB_PURGED) {
            // database purged
            MatchLog.Debug(TAG, "MatchError.ERROR_DB_PURGED");
            context.setResult(1);
            context.finish();
        } else if (e.getNumber() == 1001) {
            // Do nothing
        } else if (e.getNumber() == 3000) {
            // user turned the profile off
            if (context != null) {
                try {
                    // The toast is posted to the UI thread, so this branch can be reached from a
                    // background caller.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.USER_TURNED_PROFILE_OFF),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The listener is called at once with a null dialog, so listeners passed here must
            // accept a null argument.
            if (dismissListener != null) {
                dismissListener.onDismiss(null);
            }
        } else if (canShow) {
            // When canShow refused, no dialog appears and the dismiss listener is never called; a
            // null header falls back to the generic title.
            if (hdr != null) {
                showErrorDialog(context,
                        getErrorMessage(context, e.getMessage()),
                        hdr,
                        dismissListener);
            } else {
                showErrorDialog(context,
                        getErrorMessage(context, e.getMessage()),
                        context.getString(R.string.dlg_title_generic_error),
                        dismissListener);
            }
        }

    }

    /**
     * The first error with a number passes and records the time; a later one passes only after 500
     * ms, and the stored time then moves forward. Example: number 42 shown at t=1000, then again
     * at t=1300, gives 300 < 500 and is dropped without restamping; at t=1600 it gives 600, is
     * shown, and is stored as 1600.
     */
    private static synchronized boolean canShow(MatchError e){

        long currentTime = System.currentTimeMillis();
        if (errorMap != null) {
            Long storedTime = errorMap.get(e.getNumber());
            if (storedTime != null) {
                savedTime = storedTime;
                if(savedTime!=0){
                    long elapsedTime = currentTime - savedTime;
                    MatchLog.Info(TAG, "elapsed time " + elapsedTime);
                    if (elapsedTime >= ERROR_ALERT_VIEW_INACTIVITY_TIME) {
                        errorMap.remove(e.getNumber());
                        errorMap.put(e.getNumber(), currentTime);
                        return true;
                    } else {
                        return false;
                    }
                }else{
                    return true;
                }
            } else {
                errorMap.put(e.getNumber(), currentTime);
                return  true;
            }
        }
        return true;
    }

    public static AlertDialog showErrorDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {

        return showDialog(context, message, context.getString(R.string.dlg_title_generic_error), dismissListener);
    }


    public static AlertDialog showErrorDialog(Context context, String message, String hdr, DialogInterface.OnDismissListener dismissListener) {

        return showDialog(context, message, hdr, dismissListener);
    }

    /**
     * Shares the class lock with canShow. The title is skipped when empty, the OK button only
     * closes the dialog, and the dismiss listener fires however the dialog closes. show() is
     * called directly, so callers must be on the UI thread.
     */
    synchronized
    private static AlertDialog showDialog(Context context, String message, String displayTitle, DialogInterface.OnDismissListener dismissListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(!TextUtils.isEmpty(displayTitle)) {
            builder.setTitle(displayTitle);
        }

        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);

        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(dismissListener);
        dlg.show();


        return dlg;
    }


    // private constructor to prevent creating a new instance
    private ErrorHandler() {
    }

}
