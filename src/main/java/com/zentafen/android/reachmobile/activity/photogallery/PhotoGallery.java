/*
 * Hosts a full-screen gallery of one profile's photos, swapping a single container between swipe,
 * grid and list fragments that read shared data back through the PhotoGalleryHost methods. Photos
 * come either from the launching intent or from a PhotoService request, whose broadcasts are
 * matched by the GET/PHOTOS filter and go to photoReceiver. That receiver is registered on the
 * application context and tracked by receiverRegistered across pause and resume. Until
 * photosValidated is set, the options menu does nothing and Back cancels. The fields photos,
 * currentIndex, mode and profile are saved in onSaveInstanceState and restored in onCreate, which
 * reattaches retained fragments by tag instead of rebuilding them.
 */
package com.zentafen.android.reachmobile.activity.photogallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.PhotoService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.utility.FileUtils;
import com.zentafen.android.reachmobile.utility.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PhotoGallery extends MatchActivity implements PhotoGalleryHost, PhotoSwipeFragment.ImageLoadListener {
    static final String TAG = PhotoGallery.class.getSimpleName();
    /**
     * Defaults to GUEST. onCreate changes it when the intent carries a mode, or to SELF_PUBLIC
     * when the shown profile is the signed-in user's and no mode was passed.
     */
    public Mode mode = Mode.GUEST;
    PhotoFragment currentFragment;
    ArrayList<Photo> photos;
    Profile profile;
    /**
     * Position in photos of the photo the swipe view shows. showPhoto, the "photos_index" extra
     * and a matched pendingPhotoGuid set it, and it survives recreation through the saved state.
     */
    int currentIndex = 0;
    /**
     * Stays -1 unless the intent carries "photoPosition". Any value above -1 makes onCreate call
     * showPhoto with it before the main fragment is chosen.
     */
    private int photoPosition = -1;
    long currentProfileId;
    boolean fullscreen = false;
    /**
     * Guid read from the intent for the swipe view. When photos are already present, onCreate
     * turns it into currentIndex with indexOfPhotoGuid and then clears it.
     */
    String pendingPhotoGuid;
    /**
     * True while photoReceiver should be registered. onPause unregisters only when it is set and
     * onResume re-registers, so the flag must match the actual registration state.
     */
    boolean receiverRegistered = false;
    boolean pendingFragmentSwap = false;
    boolean restoredFromState = false;
    /**
     * Set once photos and profile are both known. onOptionsItemSelected and onBackPressed check it
     * first, so an unloaded gallery can only be left with RESULT_CANCELED.
     */
    boolean photosValidated = false;
    Dialog progressDialog = null;
    View decorView = null;
    /**
     * When set by a fragment through setPhotosChanged, Back finishes with result 15 instead of a
     * plain finish, telling the caller the photo set was altered.
     */
    boolean photosChanged = false;
    boolean staleData = false;
    boolean unusedFlag =false;
    private NetworkImageView profileImageView = null;

    CameraUploadTask cameraUploader = null;

    public BroadcastReceiver photoReceiver = new PhotoReceiver(this);
    /**
     * Static, so the receiver built by startForUserId outlives that call. Each call unregisters the
     * previous receiver before replacing the reference.
     */
    static BroadcastReceiver galleryReceiver;
    /**
     * Set in onSaveInstanceState. onStop skips the cache clearing once state has been saved, so a
     * recreated activity keeps its cached images.
     */
    boolean stateSaved = false;

    @Override
    public void setPhotosChanged(boolean photosChanged) {
        this.photosChanged = photosChanged;
    }

    /**
     * Shortcut for GUEST mode with no preloaded photos and no target guid.
     */
    public static void start(Activity activity, Profile profile, boolean showGrid) {
        startWithMode(activity, profile, showGrid, Mode.GUEST);
    }

    /**
     * @param mode one of PhotoGallery.Mode.SELF_PRIVATE, SELF_PUBLIC, GUEST
     */
    public static void startWithMode(Activity activity, Profile profile, boolean showGrid, Mode mode) {
        viewPhotos(activity, profile, showGrid, mode, null);
    }

    /**
     * Registers the profile receiver before requesting the profile, so the broadcast that answers
     * the request cannot arrive before anything is listening.
     */
    public static void startForUserId(Activity activity, long userId, boolean showGrid, Mode mode, String photoGuid) {
        registerProfileReceiver(activity, userId, showGrid, mode, photoGuid);
        ProfileService.getProfileByUserId(activity, userId, 0, false);
    }

    /**
     * Builds the launch intent read by onCreate. Passing a photo list also sets "staleData", and
     * the activity is started for result with request code 17. Null mode or guid leave those
     * extras out, so onCreate keeps its defaults.
     */
    public static void viewPhotosAtGuid(Activity activity, Profile profile,
                                        boolean showGrid, Mode mode, ArrayList<Photo> mPhotos, String photoGuid) {
        MatchLog.v(TAG, "photoGallery::viewPhotos, mPhotos=" + mPhotos + ", profile=" + profile);
        Intent intent = new Intent(activity, PhotoGallery.class);
        intent.putExtra("com.zentafen.intent.extra.user.PROFILE", profile);
        intent.putExtra("com.zentafen.intent.extra.user.EXTRA_VIEW_GALLERY_GRID", showGrid);
        if (mode != null) {
            intent.putExtra("mode", mode);
        }
        if (mPhotos != null) {
            intent.putExtra("photos", mPhotos);
            intent.putExtra("staleData", true);
        }
        if (photoGuid != null) {
            intent.putExtra("photoGuid", photoGuid);
        }
        activity.startActivityForResult(intent, 17);
    }

    /**
     * Linear scan that returns the first match, or -1 when guid or photos is null or nothing
     * matches. For photos with guids [a, b, c], "b" gives 1 and "z" gives -1. Null entries are
     * skipped.
     */
    public int indexOfPhotoGuid(String guid) {
        int index = -1;
        if (guid != null && photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                Photo photo = photos.get(i);
                if (photo != null && guid.equals(photo.mPhotoGuid)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public static void viewPhotos(Activity activity, Profile profile, boolean showGrid, Mode mode, ArrayList<Photo> photos) {
        viewPhotosAtGuid(activity, profile, showGrid, mode, photos, null);
    }

    /**
     * Reuses the fragment tagged "swipe" when the manager still holds one, so its state is kept.
     * Otherwise it creates a new swipe fragment. currentIndex and currentFragment are set before
     * refresh() so the host getters return the new values. commit() only schedules the
     * transaction, so refresh() can run before a new fragment is attached.
     */
    @Override
    public void showPhoto(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        PhotoFragment frag = (PhotoFragment) fragmentManager.findFragmentByTag("swipe");
        if (frag == null) {
            MatchLog.v(TAG, "PG::showPhoto(" + index + ") new Swiper frag created");
            frag = new PhotoSwipeFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, frag, "swipe");
        transaction.commit();
        currentIndex = index;
        currentFragment = frag;
        currentFragment.refresh();

        invalidateOptionsMenu();
    }

    @Override
    public void showGrid(Boolean clearBackstack) {
        invalidateOptionsMenu();
        FragmentManager fragmentManager = getFragmentManager();
        PhotoFragment frag = (PhotoFragment) fragmentManager.findFragmentByTag("grid");
        if (frag == null) {
            MatchLog.v(TAG, "PG::showGrid() new Grid frag created");
            frag = new PhotoGridFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, frag, "grid");
        transaction.commit();
        currentFragment = frag;
        currentFragment.refresh();
    }

    /**
     * Marking the current fragment retained lets onCreate find it by tag after recreation and skip
     * rebuilding it. "gridMode" is written only for the grid fragment; otherwise onCreate looks
     * for "swipe".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        stateSaved = true;
        outState.putSerializable("mode", mode);
        outState.putSerializable("photos", photos);
        outState.putInt("currentIndex", currentIndex);
        outState.putParcelable("profile", profile);
        outState.putLong("currentProfileId", currentProfileId);
        outState.putBoolean("photoDataValidated", photosValidated);
        if (staleData) {
            outState.putBoolean("staleData", true);
        }
        if (currentFragment != null) {
            currentFragment.setRetainInstance(true);
            if (currentFragment instanceof PhotoGridFragment) {
                outState.putBoolean("gridMode", true);
            }
        }
    }

    /**
     * The filter matches action GET with category PROFILE, which ProfileService's result broadcast
     * is expected to carry. The receiver is registered on the calling activity, not on this one.
     */
    private static void registerProfileReceiver(Activity activity, long userId, boolean showGrid, Mode mode, String photoGuid) {
        if (galleryReceiver instanceof GalleryProfileReceiver) {
            try {
                ((GalleryProfileReceiver) galleryReceiver).registeredOn.unregisterReceiver(galleryReceiver);
            } catch (IllegalArgumentException e) {
                // already released together with its screen
            }
        }
        galleryReceiver = new GalleryProfileReceiver(activity, userId, showGrid, mode, photoGuid, activity);
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        activity.registerReceiver(galleryReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery_fragment_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        FragmentManager fm = getFragmentManager();
        decorView = getWindow().getDecorView();
        // State is restored only when all five core keys are present. A partial bundle falls
        // through to the intent-driven path as if this were a fresh start.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("mode") && savedInstanceState.containsKey("photos") &&
                savedInstanceState.containsKey("currentIndex") && savedInstanceState.containsKey("profile") &&
                savedInstanceState.containsKey("currentProfileId")) {

            mode = (Mode) savedInstanceState.getSerializable("mode");
            photos = (ArrayList<Photo>) savedInstanceState.getSerializable("photos");
            currentIndex = savedInstanceState.getInt("currentIndex");
            profile = savedInstanceState.getParcelable("profile");
            currentProfileId = savedInstanceState.getLong("currentProfileId");
            photosValidated = savedInstanceState.getBoolean("photoDataValidated");

            if (savedInstanceState.containsKey("staleData")) {
                staleData = savedInstanceState.getBoolean("staleData");
            }

            savedInstanceState.getString("commentText");

            if (savedInstanceState.containsKey("gridMode") && savedInstanceState.getBoolean("gridMode")) {
                currentFragment = (PhotoFragment) fm.findFragmentByTag("grid");
            } else {
                currentFragment = (PhotoFragment) fm.findFragmentByTag("swipe");
            }

            // The retained fragment is set back to non-retained so later destruction releases it
            // normally, then asked to restore and refresh from the restored fields. This return
            // skips all intent parsing; photos are requested again only if they had not arrived.
            if (currentFragment != null) {
                currentFragment.setRetainInstance(false);
                restoredFromState = true;
                currentFragment.restoreState();
                currentFragment.refresh();
                if (photos == null) {
                    receiverRegistered = true;
                    getApplicationContext().registerReceiver(photoReceiver, PhotoGallery.createPhotosFilter());
                    PhotoService.getPhotosWithLikeFlag(getApplicationContext(), currentProfileId, profile.mUserId, 0, mode != Mode.SELF_PRIVATE);
                }

                installSystemUiListener();
                return;
            }
            // fragments were not retained, fall through to the normal flow
        }

        //normal flow
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        // The signed-in user's id is what currentProfileId holds. It goes with the viewed
        // profile's id in every photo request and in the camera check of onPrepareOptionsMenu.
        Profile mCurrentUserProfile = ProfileProvider.getCurrentUserProfile(this);
        currentProfileId = mCurrentUserProfile.mUserId;

        boolean viewGalleryGrid = false;
        if (intent.hasExtra("com.zentafen.intent.extra.user.EXTRA_VIEW_GALLERY_GRID")) {
            viewGalleryGrid = intent.getBooleanExtra("com.zentafen.intent.extra.user.EXTRA_VIEW_GALLERY_GRID", false);
        }

        boolean viewInScrollingList = false;
        if (intent.hasExtra("GalleryList")) {
            viewInScrollingList = intent.getBooleanExtra("GalleryList", false);
        }

        // The instanceof test on top of the null check means a wrong type in the extra leaves the
        // GUEST default in place.
        if (intent.hasExtra("mode")) {
            Mode m = (Mode) intent.getExtras().getSerializable("mode");
            if (m != null && m instanceof Mode) {
                mode = m;
            }
        }

        if (intent.hasExtra("staleData")) {
            staleData = intent.getBooleanExtra("staleData", false);
        }

        if (intent.hasExtra("photoPosition")) {
            photoPosition = intent.getIntExtra("photoPosition", -1);
        }

        if (photoPosition > -1) {
            showPhoto(photoPosition);
        }

        String tag;
        PhotoFragment frag;

        // A scrolling list wins over the grid when both extras are true. Only the swipe view picks
        // up "photoGuid", because only it shows a single photo.
        if (viewInScrollingList) {
            frag = new PhotoListFragment();
            tag = "list";
        } else if (viewGalleryGrid) {
            frag = new PhotoGridFragment();
            tag = "grid";
        } else {
            frag = new PhotoSwipeFragment();
            tag = "swipe";
            pendingPhotoGuid = intent.getStringExtra("photoGuid");
        }
        // Retaining from the start means a recreation before onSaveInstanceState runs still finds
        // the fragment by tag.
        frag.setRetainInstance(true);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, frag, tag);
        transaction.commit();

        currentFragment = frag;

        // Use the profile passed in the intent, if any
        if (intent.hasExtra("com.zentafen.intent.extra.user.PROFILE")) {
            profile = intent.getParcelableExtra("com.zentafen.intent.extra.user.PROFILE");
            // A null profile is fatal only when no photo list was passed either. onCreate stops
            // right after finish().
            if (profile == null && !intent.hasExtra("photos")) {
                MatchLog.e(TAG, "No valid photos and no profile.. finishing");
                finish();
                return;
            }
        }

        // The list is read with getParcelableArrayList here, while saved state uses
        // getSerializable. "photos_index" defaults to the first photo.
        if (intent.hasExtra("photos")) {
            Bundle extras = intent.getExtras();
            photos = extras.getParcelableArrayList("photos");
            currentIndex = intent.getIntExtra("photos_index", 0);

            if (photos == null && profile == null) {
                MatchLog.e(TAG, "Photos passed in intent but not valid & no profile.. finishing");
                finish();
                return;
            }
        }

        // Without preloaded photos, the receiver is registered before the request is sent so the
        // result broadcast is caught. SELF_PRIVATE passes false as the last argument and every
        // other mode passes true. The mode used here is the one in force before the self-profile
        // check below.
        if (photos == null) {
            receiverRegistered = true;
            getApplicationContext().registerReceiver(photoReceiver, PhotoGallery.createPhotosFilter());
            if (this.mode ==Mode.SELF_PRIVATE) {
                PhotoService.getPhotosWithLikeFlag(getApplicationContext(), currentProfileId, profile.mUserId, 0, false);
            } else {
                PhotoService.getPhotosWithLikeFlag(getApplicationContext(), currentProfileId, profile.mUserId, 0, true);
            }
        } else if (photos != null && profile != null) {
            photosValidated = true;
            receiverRegistered = false;
            if (pendingPhotoGuid != null) {
                int i = indexOfPhotoGuid(pendingPhotoGuid);
                if (i != -1) {
                    currentIndex = i;
                }
                pendingPhotoGuid = null;
            }
            currentFragment.refresh();
        }

        // Runs after the photo request and the fragment choice, so switching to SELF_PUBLIC here
        // affects later menu and request behaviour but not the request already sent.
        if (mCurrentUserProfile != null && profile != null && mCurrentUserProfile.mId == profile.mId) {
            if (!intent.hasExtra("mode")) {
                mode = Mode.SELF_PUBLIC;
            }
        }

        installSystemUiListener();
    }

    /**
     * The listener is attached to the decor view captured in onCreate. Both the restore path and
     * the normal path call this before returning.
     */
    private void installSystemUiListener() {
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
    }

    /**
     * Reloads all photos from the server while showing a progress dialog.
     */
    public void reloadPhotos() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = getHelper().createProgressDialog();
        progressDialog.show();
        if (!receiverRegistered) {
            receiverRegistered = true;
            getApplicationContext().registerReceiver(photoReceiver, PhotoGallery.createPhotosFilter());
        }
        if (this.mode ==Mode.SELF_PRIVATE) {
            PhotoService.getPhotosWithLikeFlag(getApplicationContext(), currentProfileId, profile.mUserId, 0, false);
        } else {
            PhotoService.getPhotosWithLikeFlag(getApplicationContext(), currentProfileId, profile.mUserId, 0, true);
        }

        // The action bar comes back if fullscreen had hidden it.
        getSupportActionBar().show();
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void removeCurrentPhoto() {
        if (currentIndex < photos.size()) {
            photos.remove(currentIndex);
            if (this.mode ==Mode.SELF_PRIVATE) {
                profile.mPhotoCount = photos.size() - profile.mPendingPhotoCount;
            } else {
                profile.mPhotoCount = photos.size();
            }
            ProfileProvider.save(getAppContext(), profile);

            if (photos.size() == 0) {
                ToastHelper.show(Toast.makeText(getApplicationContext(), getString(R.string.no_photos_me), Toast.LENGTH_SHORT), true);
                finish();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.photo_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLikeAndCommentButtons(Boolean status) {
        if (status) {
            if (currentFragment != null && currentFragment instanceof PhotoSwipeFragment &&
                    currentFragment.isVisible()) {
                View view = ((PhotoSwipeFragment) currentFragment).getCurrentView();
                ImageButton likesImg = (ImageButton) view.findViewById(R.id.pg_bb_likes_img);
                ImageButton commentsImg = (ImageButton) view.findViewById(R.id.pg_bb_comments_img);
                TextView likesTxt = (TextView) view.findViewById(R.id.pg_bb_likes_txt);
                TextView commentsTxt = (TextView) view.findViewById(R.id.pg_bb_comments_txt);
                likesImg.setVisibility(View.VISIBLE);
                commentsImg.setVisibility(View.VISIBLE);
                likesTxt.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        } else {
            ((PhotoSwipeFragment) currentFragment).getCurrentView();
        }
    }

    /**
     * Casts currentFragment to PhotoSwipeFragment, so it must only be called while the swipe view
     * is current. The caption stored on the photo is read back from the TextView after setText, so
     * both hold the same string. The rejected overlay is hidden at the same time.
     */
    public void setCaption (String text, int index) {
        View view = ((PhotoSwipeFragment) currentFragment).getCurrentView();
        TextView photoCaption = (TextView) view.findViewById(R.id.pg_caption);
        RelativeLayout rejectOverlay = (RelativeLayout) view.findViewById(R.id.rejected_overlay);
        ImageView photoCaptionBG = (ImageView) view.findViewById(R.id.pg_caption_background);
        photoCaptionBG.setVisibility(View.VISIBLE);
        photoCaption.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        photoCaption.setText(text);
        photos.get(index).mPhotoCaption = photoCaption.getText().toString();

        rejectOverlay.setVisibility(View.INVISIBLE);
    }

    private boolean isCommentDraftPending() {
        boolean draftPending = false;
        if (currentFragment != null && currentFragment instanceof PhotoSwipeFragment &&
                currentFragment.isVisible()) {
            ((PhotoSwipeFragment) currentFragment).getCurrentView();
        }
        return draftPending;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;

        MenuItem viewAsGrid = menu.findItem(R.id.action_show_grid);
        MenuItem cameraAction = menu.findItem(R.id.action_camera_upload);
        // The camera action is shown only when the viewed profile is the signed-in user's and the
        // mode is not SELF_PUBLIC. In every other case it is hidden.
        if (profile != null && currentProfileId == profile.mUserId && mode != Mode.SELF_PUBLIC) {
            cameraAction.setIcon(R.drawable.camera_icon);
        } else {
            cameraAction.setVisible(false);
        }

        // The grid action is hidden while the grid is already showing, so it only appears as a way
        // to leave the swipe or list view.
        if (currentFragment instanceof PhotoGridFragment) {
            viewAsGrid.setVisible(false);
        } else {
            viewAsGrid.setIcon(R.drawable.ic_action_view_as_grid);
        }

        result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_gallery_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        MatchLog.v(TAG, "PhotoGallery::onOptionsItemSelected - " + item.getItemId());

        // Returning false before the switch makes every item, Home included, inert until the photo
        // data is loaded.
        if (!photosValidated) {
            // photo data not loaded yet
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return result;
            case R.id.action_settings:
                result = true;
                break;
            case R.id.action_camera_upload:
                Bundle arguments = new Bundle();
                // The limit covers pending and approved photos together. 20 approved plus 5
                // pending (25) still opens the uploader, but 20 plus 6 (26) only shows the
                // full-gallery toast. The uploader is kept in cameraUploader so onActivityResult
                // can pass it the camera or picker result.
                if (((profile.mPendingPhotoCount + profile.mPhotoCount)>25)) {
                    Toast.makeText(getApplicationContext(), R.string.full_gallery_dialog, Toast.LENGTH_SHORT).show();
                } else {
                    cameraUploader = new CameraUploadTask(this);
                    cameraUploader.start();
                }
                return super.onOptionsItemSelected(item);
            case R.id.action_show_grid: {
                boolean commentDraftPending = isCommentDraftPending();
                if (commentDraftPending) {
                    new AlertDialog.Builder(this)
                            .setMessage(" " + getString(R.string.comment_not_sent))
                            .setPositiveButton(this.getString(android.R.string.ok), new DiscardCommentListener(this))
                            .setNegativeButton(this.getString(R.string.cancel), new KeepEditingListener(this))
                            .show();
                    super.onOptionsItemSelected(item);
                    result = true;
                    break;
                } else {
                    // With no draft pending, the grid action toggles between grid and swipe
                    // through toggleView(), and its result becomes the menu result.
                    return toggleView();
                }
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected String getPageName() {
        return "PhotoGallery";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MatchLog.v(TAG, "wiz: requestCode=" + requestCode
                + ", resultCode=" + resultCode
                + ", data=" + data);
        // Request codes 50 and 53 belong to the upload task. The result reaches it only on
        // RESULT_OK and while a task exists, and the task is dropped afterwards so a stale one
        // cannot take a later result.
        if (requestCode == 50 || requestCode == 53) {
            if (resultCode == Activity.RESULT_OK && cameraUploader != null) {
                cameraUploader.handleActivityResult(requestCode, resultCode, data);
                cameraUploader = null;
            }
        } else if (resultCode == 6416) {
                reloadPhotos();
                showGrid(false);
        } else {
            // Any other non-cancelled result is passed up to this activity's caller, and the
            // gallery closes.
            if (resultCode != Activity.RESULT_CANCELED) {
                setResult(resultCode);
                finish();
            }
        }
    }

    private void removeUnapprovedPhotos(ArrayList<Photo> photos) {
        if (photos != null && (this.mode ==Mode.GUEST || this.mode ==Mode.SELF_PUBLIC)) {
            Iterator<Photo> i = photos.iterator();
            while (i.hasNext()) {
                Photo photo = i.next();
                if (!photo.mIsApproved) {
                    i.remove();
                }
            }
        }
    }

    private void sortApprovedLast(ArrayList<Photo> photos) {
        ArrayList<Photo> list = new ArrayList<Photo>();
        if (photos != null && this.mode ==Mode.SELF_PRIVATE) {
            Iterator<Photo> i = photos.iterator();
            while (i.hasNext()) {
                Photo photo = i.next();
                if (photo.mIsApproved) {
                    list.add(photo);
                    i.remove();
                }
            }
            photos.addAll(list);
        }
    }

    /**
     * Toggles the view: grid goes to swipe at currentIndex, and anything else, including the list
     * view, goes to grid. It clears pendingFragmentSwap and returns false only when no fragment is
     * current.
     */
    boolean toggleView() {
        boolean result = true;
        if (currentFragment != null) {
            if (currentFragment instanceof PhotoGridFragment) {
                showPhoto(currentIndex);
                invalidateOptionsMenu();
                pendingFragmentSwap = false;
            } else {
                showGrid(false);
                invalidateOptionsMenu();
                pendingFragmentSwap = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after a pause unregistered the receiver. An IllegalArgumentException from
        // the registration is swallowed so resuming cannot crash on it.
        if (receiverRegistered) {
            try {
                getApplicationContext().registerReceiver(photoReceiver, PhotoGallery.createPhotosFilter());
            } catch (IllegalArgumentException iae) {
                // registration failure is ignored
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering only when the flag is set avoids an IllegalArgumentException for a
        // receiver that was never registered.
        if (receiverRegistered) {
            getApplicationContext().unregisterReceiver(photoReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cache clearing runs only after a fragment has supplied a profile image view and only
        // when no state was saved. Any exception is printed, not rethrown.
        if (profileImageView != null && !stateSaved) {
            try {
                FileUtils.clearCache();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Checks run in priority order. Unloaded data cancels, a changed photo set returns 15, and
        // a pending fragment swap toggles the view instead of leaving.
        if (!photosValidated) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (photosChanged) {
            setResult(15);
            finish();
        } else if (currentFragment != null && pendingFragmentSwap) {
            if (currentFragment instanceof PhotoGridFragment) {
                showPhoto(currentIndex);
                invalidateOptionsMenu();
                pendingFragmentSwap = false;
            } else {
                showGrid(false);
                invalidateOptionsMenu();
                pendingFragmentSwap = false;
            }
        } else if (isCommentDraftPending()) {
            new AlertDialog.Builder(this)
                    .setMessage(" " + getString(R.string.comment_not_sent))
                    .setPositiveButton(this.getString(android.R.string.ok), new ExitConfirmListener(this))
                    .setNegativeButton(this.getString(R.string.cancel), new StayListener(this))
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void enterFullscreen() {
        // On API 19 and later this hides the navigation and status bars in immersive mode and
        // records fullscreen, which isFullscreen reports. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            fullscreen = true;
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        }
    }

    @Override
    public void showProgress() {
        // Undoes the immersive flags by setting only LAYOUT_STABLE and clears fullscreen, again
        // only on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            fullscreen = false;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public float dpToPx(int dp) {
        // Rounds to the nearest whole pixel before returning a float. At density 2.0, 10 dp gives
        // 20.5, which truncates to 20. At density 1.5, 3 dp gives 5.0, which stays 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Builds the filter used for every photoReceiver registration: action GET with category
     * PHOTOS. It keeps onCreate, onResume and reloadPhotos matching the same broadcasts.
     */
    public static IntentFilter createPhotosFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.PHOTOS");
        return filter;
    }

    @Override
    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void setProfileImageView(NetworkImageView profileImageView) {
        if (profileImageView != null) {
            this.profileImageView = profileImageView;
        }
    }

    /**
     * SELF_PRIVATE sends false as the last argument of the photo request and subtracts pending
     * photos from the saved count. SELF_PUBLIC hides the camera action. GUEST is the default.
     */
    public static enum Mode {
        SELF_PRIVATE,
        SELF_PUBLIC,
        GUEST
    }

    /**
     * Thumbnails of all photos; a tap opens that photo in the swipe view.
     */
    public static class PhotoGridFragment extends PhotoFragment {
        private BaseAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final int size = (int) host.dpToPx(100);
            GridView grid = new GridView(inflater.getContext());
            grid.setColumnWidth(size);
            grid.setNumColumns(GridView.AUTO_FIT);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setHorizontalSpacing((int) host.dpToPx(4));
            grid.setVerticalSpacing((int) host.dpToPx(4));
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return photos().size();
                }

                @Override
                public Object getItem(int position) {
                    return photos().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return photos().get(position).mPhotoId;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    NetworkImageView cell = (NetworkImageView) convertView;
                    if (cell == null) {
                        cell = new NetworkImageView(parent.getContext());
                        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        cell.setErrorImageResId(R.drawable.no_img);
                    }
                    String url = photos().get(position).mPhotoUrl;
                    cell.setImageUrl(url != null ? ServerData.getImageUrlWithType(url, 2) : null,
                            MatchApplication.getInstance().getImageLoader());
                    return cell;
                }
            };
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    host.showPhoto(position);
                }
            });
            return grid;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            refresh();
        }

        @Override
        public void refresh() {
            if (adapter != null && host != null) {
                adapter.notifyDataSetChanged();
                showTitle();
            }
        }
    }

    /**
     * All photos one under another, each with its caption, likes and comments; a tap opens it in
     * the swipe view.
     */
    public static class PhotoListFragment extends PhotoFragment {
        private BaseAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(inflater.getContext());
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return photos().size();
                }

                @Override
                public Object getItem(int position) {
                    return photos().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return photos().get(position).mPhotoId;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.photo_gallery_item, parent, false);
                    bindPhoto(view, position);
                    return view;
                }
            };
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    host.showPhoto(position);
                }
            });
            return list;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            refresh();
        }

        @Override
        public void refresh() {
            if (adapter != null && host != null) {
                adapter.notifyDataSetChanged();
                showTitle();
            }
        }
    }

    /**
     * Takes the photos PhotoService answers with: they are filtered for the mode, stored, and the
     * current view is refreshed. The receiver unregisters itself, since one answer is awaited.
     */
    static class PhotoReceiver extends BroadcastReceiver {
        private final PhotoGallery gallery;

        PhotoReceiver(PhotoGallery gallery) {
            this.gallery = gallery;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (gallery.receiverRegistered) {
                gallery.receiverRegistered = false;
                gallery.getApplicationContext().unregisterReceiver(this);
            }
            if (gallery.progressDialog != null && gallery.progressDialog.isShowing()) {
                gallery.progressDialog.dismiss();
            }
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(gallery, error, null);
                return;
            }
            ArrayList<Photo> photos = intent.getParcelableArrayListExtra("photos");
            if (photos == null) {
                photos = new ArrayList<Photo>();
            }
            gallery.removeUnapprovedPhotos(photos);
            gallery.sortApprovedLast(photos);
            gallery.photos = photos;
            gallery.photosValidated = gallery.profile != null;
            if (gallery.pendingPhotoGuid != null) {
                int i = gallery.indexOfPhotoGuid(gallery.pendingPhotoGuid);
                if (i != -1) {
                    gallery.currentIndex = i;
                }
                gallery.pendingPhotoGuid = null;
            }
            if (gallery.currentIndex >= photos.size()) {
                gallery.currentIndex = 0;
            }
            if (gallery.currentFragment != null) {
                gallery.currentFragment.refresh();
            }
            gallery.invalidateOptionsMenu();
        }
    }

    /**
     * Waits, on the calling screen, for the profile startForUserId asked for, then opens the
     * gallery of that profile.
     */
    static class GalleryProfileReceiver extends BroadcastReceiver {
        private final Activity activity;
        private final long userId;
        private final boolean showGrid;
        private final Mode mode;
        private final String photoGuid;
        private final Activity registeredOn;

        GalleryProfileReceiver(Activity activity, long userId, boolean showGrid, Mode mode, String photoGuid,
                               Activity registeredOn) {
            this.activity = activity;
            this.userId = userId;
            this.showGrid = showGrid;
            this.mode = mode;
            this.photoGuid = photoGuid;
            this.registeredOn = registeredOn;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Profile profile = ProfileProvider.getProfileById(activity, userId);
            if (profile == null && !intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                // An answer for another profile; this one is still to come.
                return;
            }
            registeredOn.unregisterReceiver(this);
            if (galleryReceiver == this) {
                galleryReceiver = null;
            }
            if (profile != null) {
                viewPhotosAtGuid(activity, profile, showGrid, mode, null, photoGuid);
            } else {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(activity, error, null);
            }
        }
    }

    /**
     * Lets the member add a photo from the camera (request 50) or the picture gallery (request
     * 53), uploads it through PhotoService, and reloads the gallery.
     */
    static class CameraUploadTask implements DialogInterface.OnClickListener {
        private final PhotoGallery gallery;
        private File photoFile;

        CameraUploadTask(PhotoGallery gallery) {
            this.gallery = gallery;
        }

        void start() {
            new AlertDialog.Builder(gallery)
                    .setMessage(gallery.getString(R.string.UPLOAD_PHOTO_QUESTION))
                    .setPositiveButton(gallery.getString(R.string.GALLERY), this)
                    .setNegativeButton(gallery.getString(R.string.CAMERA), this)
                    .show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                photoFile = new File(Environment.getExternalStorageDirectory(),
                        "match_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                gallery.startActivityForResult(intent, 50);
            } else {
                gallery.startActivityForResult(
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 53);
            }
        }

        void handleActivityResult(int requestCode, int resultCode, Intent data) {
            Context context = gallery.getApplicationContext();
            if (requestCode == 50 && photoFile != null && photoFile.exists()) {
                PhotoService.uploadPhotoFromFileWithCaptions(context, gallery.currentProfileId, "",
                        photoFile.getAbsolutePath());
            } else if (requestCode == 53 && data != null && data.getData() != null) {
                PhotoService.uploadPhotoFromURIWithCaptions(context, gallery.currentProfileId, "", data.getData());
            } else {
                return;
            }
            Toast.makeText(context, R.string.txt_photo_upload_confirmation, Toast.LENGTH_LONG).show();
            gallery.setPhotosChanged(true);
            gallery.reloadPhotos();
        }
    }

    /**
     * Unsent comment on switching views: OK drops it and switches.
     */
    static class DiscardCommentListener implements DialogInterface.OnClickListener {
        private final PhotoGallery gallery;

        DiscardCommentListener(PhotoGallery gallery) {
            this.gallery = gallery;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            gallery.toggleView();
        }
    }

    /**
     * Unsent comment on switching views: cancel stays on the comment.
     */
    static class KeepEditingListener implements DialogInterface.OnClickListener {
        KeepEditingListener(PhotoGallery gallery) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Unsent comment on leaving: OK leaves the gallery.
     */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final PhotoGallery gallery;

        ExitConfirmListener(PhotoGallery gallery) {
            this.gallery = gallery;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            gallery.finish();
        }
    }

    /**
     * Unsent comment on leaving: cancel stays in the gallery.
     */
    static class StayListener extends KeepEditingListener {
        StayListener(PhotoGallery gallery) {
            super(gallery);
        }
    }

    /**
     * Keeps the fullscreen flag and the action bar in step with the system bars, which the system
     * shows again when the member touches the screen edge.
     */
    static class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
        private final PhotoGallery gallery;

        SystemUiListener(PhotoGallery gallery) {
            this.gallery = gallery;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            boolean barsShown = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            gallery.fullscreen = !barsShown;
            if (gallery.getSupportActionBar() != null) {
                if (barsShown) {
                    gallery.getSupportActionBar().show();
                } else {
                    gallery.getSupportActionBar().hide();
                }
            }
        }
    }
}
