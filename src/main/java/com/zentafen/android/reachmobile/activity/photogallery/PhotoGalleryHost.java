package com.zentafen.android.reachmobile.activity.photogallery;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.Profile;

import java.util.ArrayList;

/**
 * What the gallery's fragments (swipe, grid, list) read from and ask of the gallery that hosts
 * them. The names are those PhotoGallery implements.
 */
public interface PhotoGalleryHost {

    /**
     * @return the photos shown, or null while they are loading
     */
    ArrayList<Photo> getPhotos();

    int getCurrentIndex();

    Profile getProfile();

    PhotoGallery.Mode getMode();

    Context getAppContext();

    /**
     * Shows the photo at index in the swipe view.
     */
    void showPhoto(int index);

    void showGrid(Boolean clearBackstack);

    void setActionBarTitle(String title);

    /**
     * Marks the photo set as changed, so the gallery's caller is told on leaving.
     */
    void setPhotosChanged(boolean photosChanged);

    /**
     * Removes the current photo after it was deleted.
     */
    void removeCurrentPhoto();

    /**
     * Enters fullscreen.
     */
    void enterFullscreen();

    /**
     * Leaves fullscreen.
     */
    void showProgress();

    /**
     * @return whether the gallery is fullscreen
     */
    boolean isFullscreen();

    /**
     * @return the status bar height in pixels
     */
    int getStatusBarHeight();

    float dpToPx(int dp);
}
