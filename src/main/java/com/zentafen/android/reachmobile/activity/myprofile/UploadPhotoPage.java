/*
 * Shows the signed-in user's photo counts and profile image, and lets the user add a photo from
 * the camera, from the gallery, or from a file shared into the page through an intent. onResume
 * loads the profile, user and photo bundles on a background task, and then showPhotoCounts
 * fills the counts and the image on the main thread; the upload path later reads the same profile
 * and user fields. Camera and gallery picks come back through onActivityResult under request codes
 * 50 and 53, which read the EXIF orientation and hand a uri bundle to PhotoPreviewUploadPage.
 * Navigation choices end the page with a result code that the caller reads, and a successful
 * upload fetches photos through handler, whose replies reload the profile image.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.PhotoInfo;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.PhotoService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.utility.FileUtils;
import com.zentafen.android.reachmobile.view.AsyncImageView;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadPhotoPage extends MatchActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    static final String logTag = UploadPhotoPage.class.getSimpleName();

    /**
     * Set by takePhotoWithCamera and read back in onActivityResult to rebuild the camera output
     * path. Being static, one value is shared by every instance of the page.
     */
    static String photoFileName;

    /**
     * Camera output file; onStop deletes it when it exists, unless the preview screen took it.
     */
    private File photoFile;

    public static int DIALOG_NONE = 0;

    /**
     * Matches the only case handled in onCreateDialog, which builds a non-cancelable loading
     * dialog.
     */
    public static int DIALOG_LOADING = 1;

    AsyncImageView profileImage;

    TextView handleLabel;

    private Button uploadPhotoButton;

    private Button continueButton;

    private TextView uploadedText;

    private TextView approvedText;

    private TextView morePhotosText;

    Profile profile;

    User user;

    /**
     * Filled only when photoCount is above zero, so it stays null (or keeps an earlier value)
     * otherwise. showPhotoCounts indexes it from 0 up to photoCount.
     */
    Bundle[] photoBundles;

    int photoCount;

    private int approvedCount;

    /**
     * Not read or written anywhere in this class.
     */
    int pendingState;

    private AlertDialog.Builder uploadDialogBuilder;

    private Uri photoUri;

    private BroadcastReceiver mediaSharedReceiver;

    private WrappingSlidingDrawer drawer;

    Button profileLauncherButton;

    /**
     * Set in onCreate when the intent carries "show_dialog". onResume clears it after one use, so
     * the chooser dialog appears only on the first resume.
     */
    private boolean showDialogOnStart = false;

    /**
     * The page opens under request code 29, and the caller receives the result codes this page
     * sets before it finishes.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UploadPhotoPage.class);
        activity.startActivityForResult(intent, 29);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.upload_photo_page);

        setTitle(R.string.title_photo_upload);

        // TextUtils.equals treats a missing extra as not equal, so the confirmation is shown only
        // for an explicit "external" value.
        String actionValue = intent.getStringExtra("upload");
        if (TextUtils.equals(actionValue, "external")) {
            showUploadConfirmation(intent);
        }

        drawer = (WrappingSlidingDrawer) findViewById(R.id.drawer);
        profileLauncherButton = (Button) findViewById(R.id.launcher_profile);

        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
            }
        });

        // Registered in onResume and unregistered in onPause, so the two calls must stay paired or
        // unregisterReceiver will throw. onReceive does nothing.
        mediaSharedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        profileImage = (AsyncImageView) findViewById(R.id.imageProfile);
        profileImage.setOnClickListener(this);

        uploadPhotoButton = (Button)findViewById(R.id.buttonUploadPhoto);
        uploadPhotoButton.setOnClickListener(this);

        handleLabel = (TextView) findViewById(R.id.handle_label);

        continueButton = (Button) findViewById(R.id.buttonContinue);
        continueButton.setOnClickListener(this);

        approvedText = (TextView) findViewById(R.id.text_x_approved);
        uploadedText = (TextView) findViewById(R.id.text_x_uploaded);
        morePhotosText = (TextView) findViewById(R.id.text_x_more_photos);

        // This reads the same intent as the one fetched at the top of the method.
        Intent data = getIntent();
        if (data != null) {
            if (data.hasExtra("show_dialog")) {
                showDialogOnStart = true;
            }
        }
    }

    public void onMenuButtonClick(View view) {
        openOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        // Intents with a data scheme are delivered only to filters that name one, so "file" is
        // added for ACTION_MEDIA_SHARED broadcasts.
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addDataScheme("file");
        registerReceiver(mediaSharedReceiver, new IntentFilter(intentFilter));

        // Profile, user, photoCount and photoBundles are written on the background thread and read
        // in onPostExecute on the main thread. A new load starts on every resume.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final Context context = UploadPhotoPage.this;
                profile = com.zentafen.android.matchcore.provider.ProfileProvider.getCurrentUserProfile(context);
                user = com.zentafen.android.matchcore.provider.UserProvider.getUser(context);
                // With no profile there are no photos to count; onPostExecute shows the error.
                if (profile == null) {
                    return null;
                }

                // photoBundles is fetched only when at least one photo exists; with zero photos,
                // showPhotoCounts skips the array.
                photoCount = PhotoInfo.getPhotoCount(context, profile.mUserId);
                if (photoCount > 0) {
                    photoBundles = PhotoInfo.getPhotoBundles(context, profile.mUserId, true, true);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The activity may have finished while the load ran, and its views must not be
                // touched after that.
                if (UploadPhotoPage.this.isDestroyed()) {
                    return;
                }

                // Missing data shows an error dialog, and its button signs out, which finishes the
                // page with result 1.
                if (profile == null || user == null) {
                    ErrorHandler.showErrorDialog(UploadPhotoPage.this, getString(R.string.Error), null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    signOut();
                                }
                            });

                    return;
                }

                showPhotoCounts();

            }

        }.execute();

        // This runs right after the task starts, so the chooser can appear before the counts are
        // filled in.
        if (showDialogOnStart) {
            showDialogOnStart = false;
            showUploadChoiceDialog();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mediaSharedReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable and every message tagged with this activity keeps anything that is
        // queued from reloading the image after destroy.
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacksAndMessages(this);
    }

    /**
     * Create a Dialog to present to the user while the load content
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 1 returns null.
        Dialog dialog = null;

        switch (id) {
            case 1:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setCancelable(false);
                pd.setMessage(getResources().getString(R.string.LOADING));
                dialog = pd;
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item returns true. Sign out, search and home also act, but they fall
        // through to return false.
        switch (item.getItemId()) {
            case R.id.sign_out_menu_item:
                signOut();
                break;
            case R.id.help_menu_item:
                HelpView.start(this);
                AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.PHOTO_UPLOAD_PAGE_VIEW]
                        + "Help"));
                return true;
            case R.id.action_search:
                showProgress();
                break;
            case android.R.id.home:
                onHeaderClick();
                break;
        }
        return false;
    }

    /**
     * Handles clicks on the profile image and the page's buttons.
     */
    @Override
    public void onClick(View v) {
        // Tapping the image only sends analytics through sendViewPhotosAnalytics, and only when photos exist. The
        // upload button shows the gallery or camera chooser on devices with a camera; without one,
        // it goes straight to the gallery picker.
        switch (v.getId()) {
            case R.id.imageProfile:
                if (photoCount > 0) {
                    sendViewPhotosAnalytics();
                }
                break;

            case R.id.buttonContinue:
                openEditScreen();
                break;

            case R.id.buttonUploadPhoto:
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    showUploadChoiceDialog();
                } else {
                    hideProgress();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search finishes with the launcher_search result. Back finishes without setting a result
        // here. Every other key is left to the system.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            showProgress();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            handled = false;
        }
        return handled;

    }

    public void onSearchButtonClick(View view) {
        showProgress();
    }

    @Override
    public void onProfileActionViewClick(View view) {
        if (photoCount > 0) {
            sendViewPhotosAnalytics();
        }

    }

    /**
     * YES runs UploadClickListener with the sharing intent. NO only dismisses the dialog.
     */
    public void showUploadConfirmation(Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.txt_photo_upload_confirmation));
        builder.setPositiveButton(R.string.YES, new UploadClickListener(intent));
        builder.setNegativeButton(R.string.NO, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uploads the photo shared with this page through the given intent.
     */
    private class UploadClickListener implements DialogInterface.OnClickListener {

        private final Intent intent;

        UploadClickListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (sharedUri == null) {
                return;
            }
            String filePath = FileUtils.getPath(UploadPhotoPage.this, sharedUri);
            if (filePath == null) {
                return;
            }
            File sharedFile = new File(filePath);
            if (!isOutsideAppDataDir(sharedFile)) {
                return;
            }
            try {
                uploadPhotoFile(sharedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links before they are compared, so with
         * dataDir "/data/data/app", a path like "/data/data/app/../app/files/a" resolves inside it
         * and gives false. The appended separator keeps "/data/data/appx/a" from counting as
         * inside. An IOException also gives false.
         */
        private boolean isOutsideAppDataDir(File file) {
            try {
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                String path = file.getCanonicalPath();
                return !path.equals(dataDir) && !path.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * No onActivityResult branch tests this request code, so results from the preview page are
     * handled only by the resultCode branches.
     */
    public static final int REQUEST_LAUNCH_PREVIEW_PHOTO_UPLOAD = 9090;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checked before the request code, so result 4 from any child is passed up and ends this
        // page, the same as onHeaderClick.
        if (resultCode == 4) {
            setResult(4);
            finish();
        } else if (requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                super.showProgress();
                // Rebuilds the path that takePhotoWithCamera chose. If the camera did not write the
                // file, the "data" extra bitmap is saved there as a JPEG at quality 100.
                String sdImageMainDirectory = Environment.getExternalStorageDirectory() + File.separator + photoFileName;
                File outputFile = new File(sdImageMainDirectory);
                if (!outputFile.exists()) {
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    try {
                        FileOutputStream out = new FileOutputStream(sdImageMainDirectory);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                    }

                    outputFile = new File(sdImageMainDirectory);
                }
                Bundle photoUriBundle = new Bundle();
                photoUriBundle.putString("uri", sdImageMainDirectory);

                int rotation = 0;
                try {
                    ExifInterface exif = new ExifInterface(sdImageMainDirectory);
                    // Stores the EXIF orientation code, not degrees. A missing tag gives
                    // ORIENTATION_NORMAL, and an IOException leaves the value at 0.
                    rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                photoUriBundle.putInt("rotation", rotation);
                super.showProgress();

                PhotoPreviewUploadPage.launch(this, photoUriBundle, REQUEST_LAUNCH_PREVIEW_PHOTO_UPLOAD,
                        "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD");
                // The preview screen now uses the capture file, so onStop keeps it.
                photoFile = null;
            }

        } else if (requestCode == 53) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle photoUriBundle = new Bundle();
                photoUriBundle.putParcelable("uri", data.getData());

                photoUri = (Uri) (photoUriBundle.getParcelable("uri"));

                // The gallery uri is resolved to a file path so that ExifInterface can read the
                // orientation from the file. A uri with no file path keeps rotation 0.
                String filePath = FileUtils.getPath(this, photoUri);

                int rotation = 0;
                if (filePath != null) {
                    try {
                        ExifInterface exif = new ExifInterface(filePath);
                        rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                photoUriBundle.putInt("rotation", rotation);

                PhotoPreviewUploadPage.launch(this, photoUriBundle, REQUEST_LAUNCH_PREVIEW_PHOTO_UPLOAD,
                        "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY");
            }

        } else if (resultCode == 1) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_profile) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_search) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_matches) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_connections) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_emails) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_winks) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_likes) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_viewed_me) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_favorited_me) {
            setResult(resultCode);
            finish();
        }

    }

    /**
     * Uses the tapped view's id as the result code, the same launcher ids that onActivityResult
     * passes up from children.
     */
    public void handleMenu(View view) {
        setResult(view.getId());
        finish();
    }

    /**
     * Names the output by the current time, for example match_<millis>.jpg, in the external
     * storage root. The camera writes to that uri, and its result returns under request code 50.
     */
    private void takePhotoWithCamera() {
        photoFileName = "match_" + System.currentTimeMillis() + ".jpg";

        photoFile = new File(android.os.Environment.getExternalStorageDirectory(), photoFileName);
        photoUri = Uri.fromFile(photoFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        MatchLog.Verbose(logTag, "URI - " + photoUri);

        startActivityForResult(intent, 50);
    }

    /**
     * Removes the camera output file when the page stops, unless the preview screen took it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (photoFile != null && photoFile.exists()) {
            FileUtils.deleteFile(photoFile);
        }
    }

    public void showProgress() {
        // Finishes the page with the search launcher id as its result, and the caller acts on
        // that.
        setResult(R.id.launcher_search);
        finish();

    }

    /**
     * Returns the name of this page.
     */
    @Override
    protected String getPageName() {
        return "UploadPhotoPage";
    }

    public void hideProgress() {
        // Opens a picker on external-storage images, and the chosen uri returns under request code
        // 53.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, 53);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In showUploadChoiceDialog, BUTTON2 is the negative button labelled Camera and BUTTON1 is the
        // positive button labelled Gallery.
        if (which == DialogInterface.BUTTON2) {
            takePhotoWithCamera();
        } else if (which == DialogInterface.BUTTON1) {
            hideProgress();
        }
    }

    private void openEditScreen() {
        // Opens the edit screen with 26 as its argument.
        MyProfileNavigator.openEditScreen(this, 26);
    }

    private void showUploadChoiceDialog() {
        // Both buttons use this activity as their listener, so the choice arrives in
        // onClick(DialogInterface, int).
        uploadDialogBuilder = new AlertDialog.Builder(this);
        uploadDialogBuilder.setTitle("");
        uploadDialogBuilder.setMessage(getString(R.string.UPLOAD_PHOTO_QUESTION));
        uploadDialogBuilder.setPositiveButton(getString(R.string.GALLERY), this);
        uploadDialogBuilder.setNegativeButton(getString(R.string.CAMERA), this);
        uploadDialogBuilder.show();
    }

    private void loadProfileImage() {
        profileImage.loadImage(profile.mImageUrl, 3);
    }

    /**
     * After the toast, requestPhotos starts a photo fetch whose reply reaches handler and
     * reloads the profile image.
     */
    final void onUploadSuccess() {
        AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.UPLOAD_PHOTO_SUCCESS]));
        Toast.makeText(getApplicationContext(), getString(R.string.YOUR_PHOTO_HAS_BEEN_UPLOAD), Toast.LENGTH_LONG)
                .show();

        requestPhotos();
        super.hideProgress();
    }

    /**
     * Requires a user with an auth token; without one, an error dialog offers only sign out. The
     * upload call gets the user id and the file's path, not the stream opened here.
     */
    private void uploadPhotoFile(File file) throws FileNotFoundException {
        if (null == user || TextUtils.isEmpty(user.mAuthToken)) {
            ErrorHandler.showErrorDialog(UploadPhotoPage.this, getString(R.string.txt_error_on_sign_out), null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            signOut();
                        }
                    });
        } else {
            FileInputStream fileInputStream = new FileInputStream(file);
            PhotoService.uploadPhotoFromFileWithCaptions(getApplicationContext(), user.mUserId, "", file.getAbsolutePath());
            super.showProgress();
        }
    }

    @Override
    public void onHeaderClick() {
        setResult(4);
        finish();
    }

    private void signOut() {
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.LOG_OFF]));
        setResult(1);
        finish();
    }

    private void sendViewPhotosAnalytics() {
        AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_VIEW_PHOTOS]));
    }

    /**
     * Reloads the profile image unless the page has been destroyed by the time the runnable runs.
     */
    final Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (!UploadPhotoPage.this.isDestroyed()) {
                loadProfileImage();
            }
        }
    };

    // Receives the responses of the photo requests made through NetworkConnection
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored. Every message only queues refreshRunnable, which
            // checks again for destruction when it runs.
            if (!UploadPhotoPage.this.isDestroyed()) {
                post(refreshRunnable);
            }
        }
    };

    public void requestPhotos() {
        // Without a user or auth token, the fetch is skipped and only logged, so the image is not
        // refreshed.
        if (null == user || TextUtils.isEmpty(user.mAuthToken)) {
            MatchLog.Debug(logTag, "mUser is null can not get photo count.");
        } else {
            NetworkConnection.getPhotos(handler, user.mAuthToken, (int) user.mUserId);
        }
    }

    public void showPhotoCounts() {
        // Starts at zero on every call, so repeated resumes do not add to an old total. For
        // example, photoCount 3 with "truetrue", "falsefalse" and "truefalse" gives approvedCount
        // 2.
        approvedCount = 0;
        if (photoBundles != null) {
            for (int i = 0; i < photoCount; i++) {
                String isApproved = photoBundles[i].getString("IsApproved");
                if ("truetrue".equals(isApproved)
                        || "truefalse".equals(isApproved)) {
                    approvedCount++;
                }
            }
        }

        // With zero photos, only the button label changes, and the uploaded and approved labels
        // keep their layout text.
        if (photoCount == 0) {
            uploadPhotoButton.setText(getString(R.string.UPLOAD_PRIMARY_PHOTO));
        }

        if (photoCount > 0) {
            // The trailing space is part of the label text, for example "3 " and "2 " for the
            // counts above.
            uploadedText.setText(photoCount + " ");
            approvedText.setText(approvedCount + " ");
        }

        // there is a maximum of 26 photos allowed
        morePhotosText.setText((26 - photoCount) + " ");

        // Also reached through refreshRunnable after an upload. It reads profile.mImageUrl, so
        // profile must already be loaded.
        loadProfileImage();
    }
}
