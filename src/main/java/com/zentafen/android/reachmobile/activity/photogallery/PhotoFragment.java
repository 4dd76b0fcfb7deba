package com.zentafen.android.reachmobile.activity.photogallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.PhotoCommentService;
import com.zentafen.android.matchcore.sync.PhotoLikeService;
import com.zentafen.android.matchcore.sync.PhotoService;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery.Mode;

import java.util.ArrayList;

/**
 * Base of the gallery's views (swipe, grid, list): reads the photos through the host and binds one
 * photo with its caption, likes and comments. A file of its own because PhotoSwipeFragment, which
 * PhotoGallery names in its implements clause, extends it.
 */
public abstract class PhotoFragment extends Fragment {
    protected PhotoGalleryHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (PhotoGalleryHost) activity;
    }

    /**
     * Shows the host's photos again, from its current index; does nothing before the view
     * exists, which shows them when it is built.
     */
    public abstract void refresh();

    /**
     * Called on a retained view once the gallery has been recreated: the new gallery becomes
     * its host.
     */
    public void restoreState() {
        host = (PhotoGalleryHost) getActivity();
    }

    protected ArrayList<Photo> photos() {
        ArrayList<Photo> photos = host != null ? host.getPhotos() : null;
        return photos != null ? photos : new ArrayList<Photo>();
    }

    protected void showTitle() {
        Profile profile = host.getProfile();
        if (profile != null) {
            host.setActionBarTitle(profile.mHandle);
        }
    }

    /**
     * Fills a photo_gallery_item view: the picture (a tap toggles fullscreen, a long press on
     * one's own pictures offers deleting it), the caption, the pending overlay of one's own
     * unapproved photos, and the likes and comments of other members' photos.
     */
    protected void bindPhoto(View view, final int position) {
        final Photo photo = photos().get(position);
        final Profile profile = host.getProfile();
        final Context context = host.getAppContext();
        boolean guest = host.getMode() == Mode.GUEST;

        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.pg_photo);
        image.setErrorImageResId(R.drawable.no_img);
        image.setImageUrl(photo.mPhotoUrl, MatchApplication.getInstance().getImageLoader());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isFullscreen()) {
                    host.showProgress();
                } else {
                    host.enterFullscreen();
                }
            }
        });
        if (host.getMode() == Mode.SELF_PRIVATE) {
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(position, photo);
                    return true;
                }
            });
        }

        boolean hasCaption = !TextUtils.isEmpty(photo.mPhotoCaption);
        TextView caption = (TextView) view.findViewById(R.id.pg_caption);
        caption.setText(photo.mPhotoCaption);
        caption.setVisibility(hasCaption ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.pg_caption_background).setVisibility(hasCaption ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.rejected_overlay).setVisibility(
                host.getMode() == Mode.SELF_PRIVATE && !photo.mIsApproved ? View.VISIBLE : View.INVISIBLE);

        ImageButton likes = (ImageButton) view.findViewById(R.id.pg_bb_likes_img);
        likes.setSelected(photo.mIsPhotoLikedByUser);
        likes.setEnabled(guest && !photo.mIsPhotoLikedByUser);
        ((TextView) view.findViewById(R.id.pg_bb_likes_txt)).setText(photo.mLikesCount + " " + getString(
                photo.mLikesCount == 1 ? R.string.likes_count_singular_v1 : R.string.likes_count_plural_v1));
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoLikeService.sendPhotoLike(context, String.valueOf(profile.mUserId), photo.mPhotoGuid);
                photo.mIsPhotoLikedByUser = true;
                photo.mLikesCount++;
                refresh();
            }
        });

        ImageButton comments = (ImageButton) view.findViewById(R.id.pg_bb_comments_img);
        comments.setVisibility(guest ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.pg_bb_comments_txt)).setText(String.valueOf(photo.mCommentCount));
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeComment(photo, profile);
            }
        });
    }

    /**
     * Comments are for subscribers, as in the stream; other members are shown the rate card.
     */
    private void writeComment(final Photo photo, final Profile profile) {
        User user = UserProvider.getUser(getActivity());
        if (user == null || !user.isMobileSubscriber()) {
            SubscriptionView.startWithRateCard(getActivity());
            return;
        }
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.compose_body_hint);
        new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.btn_compose_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            PhotoCommentService.sendPhotoComment(host.getAppContext(), profile.mUserId,
                                    photo.mPhotoGuid, text);
                            photo.mCommentCount++;
                            Toast.makeText(host.getAppContext(), R.string.msg_sent, Toast.LENGTH_SHORT).show();
                            refresh();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmDelete(final int position, final Photo photo) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_photos)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Profile profile = host.getProfile();
                        PhotoService.deletePhoto(host.getAppContext(), profile.mUserId, photo.mPhotoId);
                        ((PhotoGallery) getActivity()).currentIndex = position;
                        host.removeCurrentPhoto();
                        host.setPhotosChanged(true);
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
