package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.zentafen.android.matchcore.dto.UserVisibility;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.UserRequestVisibility;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in member's profile and its visibility (visible, private mode) and private-mode
 * subscription from the server in the background, keeps them in ProfileVisibilityManager, and
 * then tells the screen.
 */
public class ProfileServiceAsyncTask {

    private static final String TAG = ProfileServiceAsyncTask.class.getSimpleName();
    private static final String VISIBILITY_PATH = "/profile/self/visibility";

    /**
     * Callbacks of the screen that started the load, all on the main thread.
     */
    public interface OnTaskCompleted {
        /** The load has finished and ProfileVisibilityManager holds its result. */
        void onTaskCompleted();

        /** A load has started; screens that show progress for it override this. */
        default void showProgressDialog() {
        }

        /** The load has ended; screens that showed progress for it override this. */
        default void dismissProgressDialog() {
        }
    }

    private final OnTaskCompleted mListener;
    private final List<LoadTask> mTasks = new ArrayList<LoadTask>();

    public ProfileServiceAsyncTask(OnTaskCompleted listener) {
        mListener = listener;
    }

    public void getPresentProfile(Context context) {
        LoadTask task = new LoadTask(context.getApplicationContext());
        mTasks.add(task);
        task.execute();
    }

    /** Cancels every load still running; their screens are not called back. */
    public void cancelAllThread() {
        for (LoadTask task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
    }

    private final class LoadTask extends AsyncTask<Void, Void, Void> {
        private final Context mContext;

        LoadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mListener.showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ProfileProvider.forceRefreshCurrentUserProfile(mContext);
            try {
                UserVisibility visibility = new UserRequestVisibility(mContext, RequestBase.Method.GET,
                        VISIBILITY_PATH).call();
                String status = visibility.getStatus();
                int state;
                if ("Visible".equalsIgnoreCase(status)) {
                    state = 0;
                } else if ("PrivateMode".equalsIgnoreCase(status)) {
                    state = 1;
                } else {
                    state = 2;
                }
                new ProfileVisibilityManager(mContext).putVisibilityData(state, visibility.getSubsription());
            } catch (MatchException e) {
                // The stored visibility stays as it was.
                MatchLog.Error(TAG, "Could not load the profile visibility", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mTasks.remove(this);
            mListener.dismissProgressDialog();
            mListener.onTaskCompleted();
        }

        @Override
        protected void onCancelled() {
            mTasks.remove(this);
        }
    }
}
