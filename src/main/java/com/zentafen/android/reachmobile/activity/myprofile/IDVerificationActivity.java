/*
 * Runs a two-step identity check inside a single placeholder container: first a capture screen,
 * then a confirmation screen for the chosen image. The confirming flag and imagePath are the only
 * state; restoreState reads them from saved state or the launch intent extras, and
 * onSaveInstanceState writes them back. showFragment reads that state to choose a screen. When the
 * capture screen reports an image through showConfirmation, the state flips and the confirmation
 * screen replaces it. Back always ends the activity with result 11.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.fragment.profilewizard.IdConfirmFragment;
import com.zentafen.android.reachmobile.fragment.profilewizard.IdFragment;

public class IDVerificationActivity extends MatchActivity implements IdFragment.IdImageListener {
    /**
     * These keys are shared by onSaveInstanceState and restoreState, and a launching intent may
     * use the same keys in its extras.
     */
    private final String confirmingKey = "isConfirming";
    private final String imagePathKey = "imagePath";
    private FrameLayout placeholder = null;
    private Boolean confirming = false;
    private String imagePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_verification);

        // Must run before showFragment, because the restored confirming flag decides which screen
        // is shown.
        restoreState(savedInstanceState);

        // The placeholder must be looked up before showFragment, since replaceFragment uses its id
        // as the container.
        findPlaceholder();
        showFragment();
    }

    @Override
    protected String getPageName() {
        return "IDVerificationActivity";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(confirmingKey, confirming);
        outState.putString(imagePathKey, imagePath);
    }

    @Override
    public void showConfirmation(String imagePath) {
        // The state is set before showFragment so that it picks the confirmation branch and hands
        // over the new path.
        confirming = true;
        this.imagePath = imagePath;
        showFragment();
    }

    @Override
    public void onBackPressed() {
        // Result 11 is returned from either step, and no data goes back with it.
        setResult(11);
        finish();
    }

    private void restoreState(Bundle savedState) {
        // On first launch there is no saved state, so the intent extras are used. If both are
        // null, the defaults of false and "" remain and the capture step is shown.
        if (savedState == null) {
            savedState = getIntent().getExtras();
        }

        if (savedState != null) {
            confirming = savedState.getBoolean(confirmingKey);
            imagePath = savedState.getString(imagePathKey, "");
        }
    }

    private void showFragment() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (confirming) {
            showConfirmFragment(manager, transaction);
        } else {
            showIdFragment(manager, transaction);
        }
    }

    private void showConfirmFragment(FragmentManager manager, FragmentTransaction transaction) {
        // A fragment the manager already holds under this tag is reused, for example after
        // recreation. A new one is built only when none exists, so imagePath reaches only a newly
        // created instance.
        IdConfirmFragment fragment = (IdConfirmFragment) manager.findFragmentByTag("ID_CONFIRM_FRAGMENT");

        if (fragment == null) {
            fragment = IdConfirmFragment.newInstance(imagePath);
        }

        replaceFragment(transaction, fragment, "ID_CONFIRM_FRAGMENT");
    }

    private void showIdFragment(FragmentManager manager, FragmentTransaction transaction) {
        IdFragment fragment = (IdFragment) manager.findFragmentByTag("ID_FRAGMENT");

        if (fragment == null) {
            fragment = new IdFragment();
        }

        replaceFragment(transaction, fragment, "ID_FRAGMENT");
    }

    private void replaceFragment(FragmentTransaction transaction, Fragment fragment, String tag) {
        // replace removes whatever fragment occupies the container. commit only schedules the
        // transaction, so the swap happens after this method returns.
        transaction.replace(placeholder.getId(), fragment, tag);
        transaction.commit();
    }

    private void findPlaceholder() {
        placeholder = (FrameLayout) findViewById(R.id.placeholder);
    }
}
