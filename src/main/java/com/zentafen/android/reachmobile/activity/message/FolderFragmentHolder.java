package com.zentafen.android.reachmobile.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;

/**
 * Shows one message folder: the trash ("3") in FolderTrashList, Reply for Free ("100") in
 * FolderRffList and every other folder in FolderMessagesList. The folder comes from the FOLDER
 * extra, the Reply for Free flag from FOLDER_RFF, which the fragment reads from its arguments.
 */
public class FolderFragmentHolder extends MatchFragmentActivity {

    /**
     * Request code used by start; results other than OK or cancel are passed on to the caller.
     */
    static final int REQUEST_FOLDER = 18;

    public static void start(Activity activity, String folderId, boolean isRff) {
        Intent intent = new MatchIntent(activity, FolderFragmentHolder.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(MatchIntent.EXTRA_FOLDER, folderId)
                .putExtra(MatchIntent.EXTRA_FOLDER_ISRFF, isRff);
        activity.startActivityForResult(intent, REQUEST_FOLDER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.folder_fragment_holder);
        super.onCreate(savedInstanceState);

        String folderId = getIntent().getStringExtra(MatchIntent.EXTRA_FOLDER);
        if (folderId == null) {
            folderId = Integer.toString(MatchIntent.EXTRA_FOLDER_INBOX);
        }
        // After a recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            EmailFolderListFragment fragment;
            if (Integer.toString(MatchIntent.EXTRA_FOLDER_TRASH).equals(folderId)) {
                fragment = new FolderTrashList();
            } else if ("100".equals(folderId)) {
                fragment = new FolderRffList();
            } else {
                fragment = new FolderMessagesList();
            }
            Bundle args = new Bundle();
            args.putBoolean(MatchIntent.EXTRA_FOLDER_ISRFF,
                    getIntent().getBooleanExtra(MatchIntent.EXTRA_FOLDER_ISRFF, false));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
            // Shown until the list delivers its first result through dismissLoading.
            showProgress();
        }
    }

    /**
     * Called by the folder list once its conversations have been delivered.
     */
    public void dismissLoading() {
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in EmailDash: search, sign out and launcher ids go back to the screen that opened
        // this one.
        if (resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected String getPageName() {
        return "FolderFragmentHolder";
    }
}
