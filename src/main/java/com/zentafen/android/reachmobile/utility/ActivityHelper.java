package com.zentafen.android.reachmobile.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zentafen.android.reachmobile.R;

/**
 * Helper the base activities share: keeps the screen title and shows it on the layout's toolbar
 * once the content view is set, and builds, shows and hides the progress dialog (dialog id 1 of
 * the activity's managed dialogs).
 */
public class ActivityHelper {

    /**
     * The id the base activities' onCreateDialog builds the progress dialog for.
     */
    public static final int PROGRESS_DIALOG_ID = 1;

    private final AppCompatActivity activity;
    private CharSequence title;
    private boolean progressShown;

    public ActivityHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setTitle(int titleId) {
        setTitle(activity.getText(titleId));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
    }

    /**
     * Called once the activity's layout is in place: a screen without an action bar yet gets the
     * layout's toolbar as its action bar.
     */
    public void onContentViewSet() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.match_toolbar);
        if (toolbar != null && activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(toolbar);
        }
        applyTitle();
    }

    /**
     * Same as onContentViewSet, for the list activities.
     */
    public void applyContentView() {
        onContentViewSet();
    }

    public Dialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.LOADING));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @SuppressWarnings("deprecation")
    public void showProgress() {
        if (!activity.isFinishing()) {
            activity.showDialog(PROGRESS_DIALOG_ID);
            progressShown = true;
        }
    }

    @SuppressWarnings("deprecation")
    public void hideProgress() {
        if (progressShown) {
            // removeDialog also drops the managed dialog, so a dialog never shown is no error.
            activity.removeDialog(PROGRESS_DIALOG_ID);
            progressShown = false;
        }
    }

    private void applyTitle() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.match_toolbar);
        if (toolbar != null && title != null) {
            toolbar.setTitle(title);
        }
    }
}
