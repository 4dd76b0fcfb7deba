/*
 * Shows a scaled-down preview of an ID image whose path comes from the fragment arguments, then
 * hands that path to IdVerificationService when the member taps submit. The result comes back as a
 * local broadcast. Its receiver is registered in onCreate and removed in onDestroy, so it hears
 * the result for the fragment's whole life, not only while resumed. The submitting flag is set on
 * submit and cleared by the receiver, and it keeps onResume from enabling the button while a
 * request is out. The other button swaps this fragment for a new capture step.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.sync.IdVerificationService;
import com.zentafen.android.reachmobile.R;

/**
 * Second step of the ID verification: shows the chosen image and sends it to the server
 * (IdVerificationService). A successful submission ends the verification screen with RESULT_OK; a
 * failed one lets the member send again.
 */
public class IdConfirmFragment extends Fragment implements View.OnClickListener {

    private static final String IMAGE_PATH = "imagePath";
    /** Longest side of the preview, so a camera photo is not decoded at full size. */
    private static final int PREVIEW_SIZE = 1024;

    private String imagePath;
    private Button submitButton;
    private TextView statusText;
    private boolean submitting;

    /**
     * Puts the image path into the arguments, where onCreate reads it back; arguments survive
     * recreation of the fragment.
     */
    public static IdConfirmFragment newInstance(String imagePath) {
        IdConfirmFragment fragment = new IdConfirmFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On success the host screen gets RESULT_OK and closes; getActivity() is checked because the
     * fragment may already be detached when the broadcast arrives. On failure the button is
     * enabled again for another try.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            submitting = false;
            if (intent.getBooleanExtra("com.zentafen.intent.result.ID_VERIFICATION_SUCCESS", false)) {
                Toast.makeText(context, R.string.txt_id_verification_sent, Toast.LENGTH_LONG).show();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            } else {
                statusText.setText(R.string.txt_id_verification_failed);
                submitButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the path null, so decodePreview returns null and the not-found
        // text is shown.
        imagePath = getArguments() == null ? null : getArguments().getString(IMAGE_PATH);
        // Only POST broadcasts in the ID verification category reach the receiver.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.POST");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_ID_VERIFICATION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_confirm, container, false);
        ImageView preview = (ImageView) view.findViewById(R.id.id_photo_preview);
        statusText = (TextView) view.findViewById(R.id.id_confirm_status);
        submitButton = (Button) view.findViewById(R.id.id_submit_button);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.id_retake_button).setOnClickListener(this);

        Bitmap bitmap = decodePreview(imagePath);
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        } else {
            statusText.setText(R.string.txt_id_photo_not_found);
            submitButton.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Submit stays off while a request is out or when there is no path.
        submitButton.setEnabled(!submitting && imagePath != null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_submit_button) {
            submitting = true;
            // The button is disabled so the same image cannot be sent twice while the request is
            // out.
            submitButton.setEnabled(false);
            statusText.setText(R.string.LOADING);
            IdVerificationService.submitIdForVerification(getActivity().getApplicationContext(), imagePath);
        } else {
            // Another photo: the capture step starts again.
            getFragmentManager().beginTransaction()
                    .replace(((View) getView().getParent()).getId(), new IdFragment(), "ID_FRAGMENT")
                    .commit();
        }
    }

    /**
     * A first pass reads only the image size, and the sample size then doubles until both sides,
     * divided by it, fit PREVIEW_SIZE. For a 4000x3000 photo, 4000 and 2000 exceed 1024; at 4 the
     * sides are 1000 and 750, so the bitmap is decoded at a quarter of its size. A file that
     * cannot be read leaves the sizes at -1, so the loop does not run and the second decode
     * returns null.
     */
    private static Bitmap decodePreview(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > PREVIEW_SIZE || bounds.outHeight / sampleSize > PREVIEW_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
