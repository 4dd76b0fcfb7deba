/*
 * Lets the member photograph an ID with the camera app or pick an image from the gallery, turns
 * either result into a file path, and passes that path to the hosting activity through
 * IdImageListener. For a camera shot, the target file is chosen before the camera starts and kept
 * in capturePath. capturePath is saved in the instance state, so the result can still find the
 * file if the fragment is recreated while the camera is open. The two request codes tell the
 * results apart in onActivityResult.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * First step of the ID verification: the member photographs an ID document with the camera or
 * picks a photo of it from the gallery; the host then shows the image for confirmation.
 */
public class IdFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = IdFragment.class.getSimpleName();
    /**
     * Request codes for the camera and the gallery; onActivityResult branches on them.
     */
    private static final int ID_PHOTO_CAPTURED = 60;
    private static final int ID_PHOTO_CHOSEN = 61;
    private static final String PHOTO_PATH_KEY = "idPhotoPath";

    /**
     * The screen hosting this step; it is told the path of the chosen image.
     */
    public interface IdImageListener {
        void showConfirmation(String imagePath);
    }

    /** Where the camera writes the photo; kept across recreation while the camera is open. */
    private String capturePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(PHOTO_PATH_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_capture, container, false);
        view.findViewById(R.id.id_take_photo_button).setOnClickListener(this);
        view.findViewById(R.id.id_choose_photo_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH_KEY, capturePath);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_take_photo_button) {
            // The timestamp in the file name gives each capture its own file on external storage.
            File photoFile = new File(Environment.getExternalStorageDirectory(),
                    "match_id_" + System.currentTimeMillis() + ".jpg");
            capturePath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera to write the full-size photo into that file instead of
            // only returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, ID_PHOTO_CAPTURED);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    ID_PHOTO_CHOSEN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery leaves the screen unchanged, with no message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String imagePath = null;
        if (requestCode == ID_PHOTO_CAPTURED) {
            imagePath = capturePath;
            // A camera that ignores EXTRA_OUTPUT only returns a small bitmap; it is stored at the
            // expected path.
            if (imagePath != null && !new File(imagePath).exists() && data != null && data.getExtras() != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                if (bitmap != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(imagePath);
                        try {
                            // The stream is closed in finally even when compress throws. A write
                            // error is only logged, and the existence check below then decides
                            // whether the photo counts as found.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        MatchLog.e(TAG, "The camera image could not be stored: " + e);
                    }
                }
            }
        } else if (requestCode == ID_PHOTO_CHOSEN && data != null && data.getData() != null) {
            // A gallery pick arrives as a content URI, and FileUtils.getPath is asked for a file
            // path for it; the existence check below covers a null or missing result.
            imagePath = FileUtils.getPath(getActivity(), data.getData());
        }

        // Only an existing file is passed on, and the host activity must implement IdImageListener
        // or the cast throws ClassCastException; anything else shows the not-found toast.
        if (imagePath != null && new File(imagePath).exists()) {
            ((IdImageListener) getActivity()).showConfirmation(imagePath);
        } else {
            Toast.makeText(getActivity(), R.string.txt_id_photo_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
