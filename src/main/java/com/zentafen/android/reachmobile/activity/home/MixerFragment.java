package com.zentafen.android.reachmobile.activity.home;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.dto.MixerProfile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.MixerProvider;
import com.zentafen.android.matchcore.sync.MixerService;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;

/**
 * The mixer of the home summary: shows the photos MixerProvider holds (up to
 * MixerService.MAX_PROFILES) one at a time, and sends a like or a pass for each through
 * MixerService. The host, a MixerListener, is told when a batch starts showing and when it is
 * done: with true once every photo has been rated, with false when there was nothing to show.
 * Written as a file of its own because HomeView names MixerFragment.MixerListener in its
 * implements clause.
 */
public class MixerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public interface MixerListener {
        void onMixerImagesBegin();

        void onMixerImagesCompleted(boolean hasContent);
    }

    private static final int LOADER_ID = 0;

    private final ArrayList<MixerProfile> profiles = new ArrayList<MixerProfile>();
    private int index;
    private int deliveries;
    private User user;
    private MixerListener listener;
    private NetworkImageView imageView;
    private TextView handleView;
    private TextView ageLocationView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MixerListener) {
            listener = (MixerListener) activity;
        }
    }

    /**
     * The signed-in member, whose gender goes with each like.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public boolean hasContent() {
        return index < profiles.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mixer_fragment, container, false);
        imageView = (NetworkImageView) view.findViewById(R.id.mixer_image);
        handleView = (TextView) view.findViewById(R.id.mixer_handle);
        ageLocationView = (TextView) view.findViewById(R.id.mixer_age_location);
        view.findViewById(R.id.mixer_like_button).setOnClickListener(this);
        view.findViewById(R.id.mixer_pass_button).setOnClickListener(this);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MixerProvider.CONTENT_URI.buildUpon()
                .appendQueryParameter("Flags", "8")
                .appendQueryParameter("logpagecode", "false")
                .build(), MixerProvider.getProfileContentProjection(), null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first delivery holds the cached photos, the second the server's batch; the likes
        // and passes sent afterwards change the same table and are not shown again.
        boolean last = ++deliveries >= 2;
        if (last) {
            loader.stopLoading();
        }
        profiles.clear();
        index = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                profiles.add(MixerProvider.getProfile(cursor));
            } while (cursor.moveToNext() && profiles.size() < MixerService.MAX_PROFILES);
        }
        if (hasContent()) {
            if (listener != null) {
                listener.onMixerImagesBegin();
            }
            showCurrent();
        } else if (last) {
            getView().setVisibility(View.GONE);
            if (listener != null) {
                listener.onMixerImagesCompleted(false);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        profiles.clear();
        index = 0;
    }

    @Override
    public void onClick(View v) {
        if (!hasContent()) {
            return;
        }
        MixerProfile profile = profiles.get(index);
        if (v.getId() == R.id.mixer_like_button) {
            String myGender = user != null ? user.mGender : null;
            String theirGender = user != null ? user.mSeekingGender : null;
            MixerService.sendMixerResultsLike(getActivity(), profile.getProfilePhotoId(), myGender, theirGender,
                    profile.getUserId(), 0);
        } else {
            MixerService.sendMixerResultsPass(getActivity(), profile.getUserId(), 0);
        }
        index++;
        if (hasContent()) {
            showCurrent();
        } else if (listener != null) {
            listener.onMixerImagesCompleted(true);
        }
    }

    private void showCurrent() {
        MixerProfile profile = profiles.get(index);
        getView().setVisibility(View.VISIBLE);
        imageView.setErrorImageResId(R.drawable.no_img);
        imageView.setImageUrl(profile.getImageUrl(), MatchApplication.getInstance().getImageLoader());
        handleView.setText(profile.getHandle());
        ageLocationView.setText(getString(R.string.label_date_location, profile.getAge(), profile.getLocation()));
    }
}
