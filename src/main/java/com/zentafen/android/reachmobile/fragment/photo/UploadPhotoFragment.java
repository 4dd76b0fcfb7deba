/*
 * Shows a one-time dialog once the host activity exists, then starts the camera or the image
 * picker from the button pressed and waits in onActivityResult for the result. The camera's output
 * path lives in photoPath and survives recreation through the saved state, since the activity may
 * be destroyed while the camera is open. Every path ends in removeSelf: cancelling the dialog,
 * dismissing the full-gallery notice, or any result from the started activity, successful or not.
 */
package com.zentafen.android.reachmobile.fragment.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.myprofile.PhotoPreviewUploadPage;
import com.zentafen.android.reachmobile.utility.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A fragment without a view that adds a photo to the member's profile from the screen it is added
 * to: it asks for the gallery or the camera and hands the picked photo, with its EXIF rotation, to
 * PhotoPreviewUploadPage; it then removes itself. With the argument "full" (the gallery already
 * holds the most photos allowed) it only says so.
 */
public class UploadPhotoFragment extends Fragment implements DialogInterface.OnClickListener {

    private static final String TAG = UploadPhotoFragment.class.getSimpleName();
    private static final int PHOTO_CAPTURED = 50;
    private static final int CHOOSE_PHOTO_COMPLETED = 53;
    private static final int REQUEST_LAUNCH_PREVIEW_PHOTO_UPLOAD = 9090;
    private static final String PHOTO_PATH_KEY = "photoPath";

    /** Where the camera writes the photo; kept across recreation while the camera is open. */
    private String photoPath;
    /** The chooser is shown once, not again when the fragment is recreated. */
    private boolean chooserShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the chooser already ran in an earlier instance, so only the pending
        // camera path is restored and the dialog is not rebuilt.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH_KEY);
            chooserShown = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (chooserShown) {
            return;
        }
        chooserShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        if (getArguments() != null && getArguments().getBoolean("full")) {
            builder.setMessage(getString(R.string.full_gallery_dialog));
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setMessage(getString(R.string.UPLOAD_PHOTO_QUESTION));
            builder.setPositiveButton(getString(R.string.GALLERY), this);
            builder.setNegativeButton(getString(R.string.CAMERA), this);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeSelf();
            }
        });
        AlertDialog dialog = builder.show();
        // Only the full-gallery notice removes the fragment on dismissal; in the other mode the
        // fragment must stay added so the camera or picker result still reaches onActivityResult.
        if (getArguments() != null && getArguments().getBoolean("full")) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeSelf();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH_KEY, photoPath);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // A timestamped name gives each capture its own file, so an earlier shot is not
            // overwritten.
            File photoFile = new File(Environment.getExternalStorageDirectory(),
                    "match_" + System.currentTimeMillis() + ".jpg");
            // Set before the camera starts so onSaveInstanceState can keep it if the activity is
            // recreated meanwhile.
            photoPath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, PHOTO_CAPTURED);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    CHOOSE_PHOTO_COMPLETED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result launches nothing; removeSelf below still runs either way.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            if (requestCode == PHOTO_CAPTURED && photoPath != null) {
                File photoFile = new File(photoPath);
                // A camera that ignores EXTRA_OUTPUT only returns a small bitmap; it is stored at
                // the expected path.
                if (!photoFile.exists() && data != null && data.getExtras() != null
                        && data.getExtras().get("data") instanceof Bitmap) {
                    storeBitmap((Bitmap) data.getExtras().get("data"), photoPath);
                }
                Bundle bundle = new Bundle();
                bundle.putString("uri", photoPath);
                // The EXIF orientation code, not degrees, is passed on, e.g. 6
                // (ORIENTATION_ROTATE_90) for a photo that needs turning a quarter turn.
                bundle.putInt("rotation", readRotation(photoPath));
                PhotoPreviewUploadPage.launch(getActivity(), bundle, REQUEST_LAUNCH_PREVIEW_PHOTO_UPLOAD,
                        "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD");
            } else if (requestCode == CHOOSE_PHOTO_COMPLETED && data != null && data.getData() != null) {
                Uri uri = data.getData();
                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", uri);
                // The picker returns a content URI, so a file path is resolved for the EXIF read;
                // when no path results, readRotation gives 0.
                bundle.putInt("rotation", readRotation(FileUtils.getPath(getActivity(), uri)));
                PhotoPreviewUploadPage.launch(getActivity(), bundle, REQUEST_LAUNCH_PREVIEW_PHOTO_UPLOAD,
                        "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY");
            }
        }
        removeSelf();
    }

    private static void storeBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Quality 100 keeps the small camera bitmap without further loss; the finally
                // block closes the stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged; the preview is still launched with the same path.
            MatchLog.e(TAG, "The camera image could not be stored: " + e);
        }
    }

    /**
     * @return the EXIF orientation code of the file, 0 when it cannot be read
     */
    private static int readRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            // A file with no orientation tag yields ORIENTATION_NORMAL (1), so 0 marks only a
            // missing path or an unreadable file.
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
    }

    private void removeSelf() {
        // The guard skips the removal when the fragment is no longer attached, as when it is
        // reached a second time.
        if (isAdded() && getFragmentManager() != null) {
            // Allowing state loss lets the removal go through even after the activity has saved
            // its state, where a plain commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
