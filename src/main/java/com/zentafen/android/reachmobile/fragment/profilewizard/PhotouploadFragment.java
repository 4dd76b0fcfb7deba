/*
 * A wizard page that lets the member pick a photo from the gallery or take one with the camera and
 * passes it to PhotoPreviewUploadPage. The upload button disables itself and opens a two-button
 * dialog; the positive button starts the gallery and the negative one the camera, each through
 * startActivityForResult with its own request code. onActivityResult resolves a path, reads the
 * EXIF orientation and launches the preview with the uri, rotation and a flag, then re-enables the
 * button. The camera writes to a timestamped file on external storage whose name sits in a static
 * field, and onStop deletes that file unless it was handed to the preview. saveToProfile writes
 * nothing; the placeholder image follows profileData.mGender and can be refreshed through the
 * Handler.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.myprofile.PhotoPreviewUploadPage;
import com.zentafen.android.reachmobile.utility.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotouploadFragment
    extends ProfileWizardFragment
    implements DialogInterface.OnClickListener
{
    private static final String TAG = PhotouploadFragment.class.getSimpleName();

    /**
     * Request codes that onActivityResult compares against; the preview code is passed on to
     * PhotoPreviewUploadPage.launch and not handled here.
     */
    private static final int CHOOSE_PHOTO_COMPLETED = 53;
    private static final int PHOTO_CAPTURED = 50;
    private static final int PREVIEW_PHOTO_CAPTURE_TO_STORE = 9099;

    /**
     * Static so onActivityResult can rebuild the camera file path from it even if another instance
     * of this fragment in the same process receives the result.
     */
    static String photoName;
    private Uri photoUri;
    /**
     * Set by launchCamera and cleared once the capture is handed to the preview; while set, onStop
     * deletes the file if it exists.
     */
    private File photoFile;
    String photoPath;
    Profile profile;

    Button uploadButton;
    ImageView placeholderImage;

    private AlertDialog.Builder dialogBuilder;
    /**
     * Posted by PhotoHandler to redraw the placeholder.
     */
    final Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Bound to the main looper, so the refresh it posts runs on the UI thread whichever thread
     * sends the message.
     */
    public final Handler handler = new PhotoHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState)
    {
        super.loadArguments();
        
        // Use the alternate layout when the user is in the A/B test.
        AbTest ab = AbTestProvider.getAbTestWhatsNext(getActivity());
        int layoutId = R.layout.pw_photo_upload;
        if( ab != null && ab.mIsInTest )
        {
            layoutId = R.layout.pw_photo_upload_b;
        }
        
        ViewGroup scrollView = (ViewGroup) inflater.inflate(layoutId, container, false);

        uploadButton = (Button) scrollView.findViewById(R.id.upload_photo_button);
        placeholderImage = (ImageView) scrollView.findViewById(R.id.pw_photo_placeholder_img);
        profile = ProfileProvider.getCurrentUserProfile(getActivity().getApplicationContext());
        
        uploadButton.setOnClickListener(new UploadClickListener(this));
        setupDefaults();
        
        // Needs profileData, which loadArguments filled at the start of this method.
        updatePlaceholder();
        
        return scrollView;
    }
    
    final void launchGallery()
    {
        // ACTION_PICK on the external images collection returns a content URI in the result's
        // data.
        final Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK, 
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePhotoIntent, CHOOSE_PHOTO_COMPLETED);
        return;
    }
    
    private void launchCamera()
    {
        // The timestamp gives each capture a new name; the static field carries it to
        // onActivityResult.
        photoName = "match_" + System.currentTimeMillis() + ".jpg";
        MatchLog.d(TAG, "launchCamera mPhotoName: " + photoName);

        photoFile = new File(Environment.getExternalStorageDirectory(), photoName);
        photoUri = Uri.fromFile(photoFile);

        Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full image to this file; onActivityResult
        // checks whether the file exists.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        MatchLog.Verbose(TAG, "URI - " + photoUri);
        
        startActivityForResult(takePhotoIntent, PHOTO_CAPTURED);
        return;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The exists check means nothing is deleted if no file has been written yet; after a
        // hand-off to the preview photoFile is null and the file stays.
        if (photoFile != null && photoFile.exists())
        {
            FileUtils.deleteFile(photoFile);
        }
        return;
    }

    final void showPhotoDialog()
    {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(getString(R.string.UPLOAD_PHOTO_QUESTION));
        // Positive is the gallery and negative the camera; onClick maps the buttons back, and any
        // other value is ignored.
        dialogBuilder.setPositiveButton(getString(R.string.GALLERY), this);
        dialogBuilder.setNegativeButton(getString(R.string.CAMERA), this);
        // Cancelling the dialog re-enables the upload button that UploadClickListener disabled.
        dialogBuilder.setOnCancelListener(new CancelListener(this));
        dialogBuilder.show();
    }
    
    private void setupDefaults()
    {
        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            launchCamera();
        }
        else if (which == DialogInterface.BUTTON_POSITIVE)
        {
            launchGallery();
        }
        return;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MatchLog.v(TAG,
                "wiz: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data="
                        + data);

        // A photo has been successfully captured from the camera.
        if (requestCode == PHOTO_CAPTURED)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Rebuilt from the static photoName and the same external storage root that
                // launchCamera used, not from photoFile.
                String uri = Environment.getExternalStorageDirectory() + File.separator
                        + photoName;
                MatchLog.d(TAG, "Camera mPhotoName: " + photoName);

                File testFile = new File(uri);
                MatchLog.d(TAG, "exists: " + testFile.exists());
                // When the camera left no file, a Bitmap in the "data" extra is written to the
                // path as JPEG at quality 100 so the rest proceeds as with a file.
                if (!testFile.exists())
                {
                    if (data != null && data.getExtras() != null
                            && data.getExtras().get("data") != null)
                    {
                        Bitmap image = (Bitmap) data.getExtras().get("data");
                        MatchLog.d(TAG, "image: " + image + " " + image.getWidth() + "x" + image.getHeight());
                        FileOutputStream out = null;
                        try
                        {
                            out = new FileOutputStream(uri);
                            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        catch (Exception ex)
                        {
                            // A failed write is only logged; the preview is still launched with
                            // this path.
                            MatchLog.e(TAG, "Camera create bitmap from data exception: " + ex);
                        }
                        finally
                        {
                            if (out != null)
                            {
                                try
                                {
                                    out.close();
                                }
                                catch (IOException ex)
                                {
                                    MatchLog.e(TAG, "Camera close bitmap stream exception: " + ex);
                                }
                            }
                        }
                        // The re-check only logs its result; it does not change what follows.
                        testFile = new File(uri);
                        MatchLog.d(TAG, "retry exists: " + testFile.exists());
                    }
                    else
                    {
                        // When there is neither a file nor image data, the host activity is
                        // closed and no preview is launched.
                        getActivity().finish();
                        return;
                    }
                }
                // The camera path stores "uri" as a String file path, while the gallery path
                // stores a Parcelable Uri under the same key.
                Bundle photoUriBundle = new Bundle();
                photoUriBundle.putString("uri", uri);
                // Stays 0 if reading EXIF throws; a file without the tag yields ORIENTATION_NORMAL
                // instead.
                int orientation = 0;
                try
                {
                    ExifInterface exif = new ExifInterface(uri);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
                            ExifInterface.ORIENTATION_NORMAL);
                }
                catch( IOException ex )
                {
                    ex.printStackTrace();
                }

                photoUriBundle.putInt("rotation", orientation);
                photoUriBundle.putBoolean("FromProfileCapture", true);
                // The camera and gallery launches differ only in the action string and in the type
                // of the "uri" value.
                PhotoPreviewUploadPage.launch(getActivity(), photoUriBundle,
                        PREVIEW_PHOTO_CAPTURE_TO_STORE,
                        "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD");
                // The preview screen now uses the capture file, so onStop keeps it.
                photoFile = null;
            }
        }
        // A photo has been successfully chosen from gallery.
        else if (requestCode == CHOOSE_PHOTO_COMPLETED)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle photoUriBundle = new Bundle();
                // data is assumed non-null on RESULT_OK; FileUtils.getPath turns the content URI
                // into a file path for ExifInterface. A URI with no file path keeps orientation 0.
                photoUriBundle.putParcelable("uri", data.getData());
                // Read back from the bundle so photoUri holds the picked URI for the path lookup
                // below.
                photoUri = (Uri)photoUriBundle.getParcelable("uri");
                String uri = FileUtils.getPath(getActivity(), photoUri);
                int orientation = 0;
                if (uri != null)
                {
                    try
                    {
                        ExifInterface exif = new ExifInterface(uri);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
                                ExifInterface.ORIENTATION_NORMAL);
                    }
                    catch( IOException ex )
                    {
                        ex.printStackTrace();
                    }
                }
                
                photoUriBundle.putInt("rotation", orientation);
                photoUriBundle.putBoolean("FromProfileCapture", true);
                PhotoPreviewUploadPage.launch(getActivity(), photoUriBundle,
                        PREVIEW_PHOTO_CAPTURE_TO_STORE,
                        "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY");
            }
        }
        /*
         * Activate the button
         */
        uploadButton.setEnabled(true);
        return;
    }
    
    private void updatePlaceholder()
    {
        // With no profileData the image from the layout stays.
        if (profileData != null)
        {
            // An exact, case-sensitive match; any other value, including null, shows the male
            // placeholder.
            if ("Female".equals(profileData.mGender)){
                placeholderImage.setImageResource(R.drawable.pw_photo_placeholder);
            }
            else{
                placeholderImage.setImageResource(R.drawable.pw_photo_placeholder_male);
            }
        }
    }

    @Override
    public Profile saveToProfile(Profile profileData)
    {
        // Returns the profile unchanged; this page writes no profile fields.
        return profileData;
    }

    /**
     * Shows the placeholder for the member's gender again.
     */
    static class RefreshRunnable implements Runnable {
        private final PhotouploadFragment fragment;

        RefreshRunnable(PhotouploadFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Skips the refresh when the fragment is not added or its placeholder view has not
            // been found.
            if (fragment.isAdded() && fragment.placeholderImage != null) {
                fragment.updatePlaceholder();
            }
        }
    }

    /**
     * Every message queues the placeholder refresh on the main thread.
     */
    static class PhotoHandler extends Handler {
        private final PhotouploadFragment fragment;

        PhotoHandler(PhotouploadFragment fragment) {
            super(android.os.Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Posts instead of running directly, so the refresh waits its turn in the main queue.
            post(fragment.refreshRunnable);
        }
    }

    /**
     * The upload button asks for the gallery or the camera; it stays off until a choice comes
     * back.
     */
    static class UploadClickListener implements View.OnClickListener {
        private final PhotouploadFragment fragment;

        UploadClickListener(PhotouploadFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Disabled first so repeated taps cannot open more dialogs; onCancel or
            // onActivityResult turns it on again.
            fragment.uploadButton.setEnabled(false);
            fragment.showPhotoDialog();
        }
    }

    /**
     * Leaving the gallery-or-camera question turns the upload button on again.
     */
    static class CancelListener implements DialogInterface.OnCancelListener {
        private final PhotouploadFragment fragment;

        CancelListener(PhotouploadFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            fragment.uploadButton.setEnabled(true);
        }
    }
}
