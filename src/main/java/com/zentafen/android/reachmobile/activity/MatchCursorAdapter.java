/*
 * Binds mini profile rows (R.layout.match_list_item) from any cursor whose columns start with
 * MiniProfileProvider.CONTENT_PROJECTION: photo, handle, age and location, headline, photo count
 * and an activity line that shows the mutual-match rank while that sort is chosen. Each row is
 * tagged with an IdHandle, which the context menus of the lists read. Photos come through the
 * application's Volley ImageLoader; the requests still pending are kept so a screen can cancel
 * them when it leaves. The cursor requeries itself when its content URI is notified, and the
 * listener hears when such a change leaves the list without rows.
 */
package com.zentafen.android.reachmobile.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.provider.MiniProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;

import java.util.HashMap;
import java.util.Map;

public class MatchCursorAdapter extends CursorAdapter {

    /**
     * Told when a change of the cursor's content leaves the adapter without rows.
     */
    public interface AdapterListener {
        void onAdapterChanged();
    }

    private AdapterListener adapterListener;
    private final ImageRequests loader = new ImageRequests();
    private boolean mutualMatchSort = false;
    private boolean standardSort = false;

    public MatchCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void setAdapterListener(AdapterListener listener) {
        this.adapterListener = listener;
    }

    /**
     * The photo requests of the rows; cancel them when the screen leaves.
     */
    public ImageRequests getLoader() {
        return loader;
    }

    /**
     * The photo requests still waiting for an answer; reset drops them.
     */
    public ImageRequests getPendingState() {
        return loader;
    }

    /**
     * While on (and the standard sort is not), the activity line shows the mutual-match rank.
     */
    public void setMutualMatchSort(boolean mutualMatchSort) {
        this.mutualMatchSort = mutualMatchSort;
        notifyDataSetChanged();
    }

    public void setStandardSort(boolean standardSort) {
        this.standardSort = standardSort;
        notifyDataSetChanged();
    }

    /**
     * A new order is on its way, so the photos asked for the rows shown now are no longer wanted.
     */
    public void setSortChanged(boolean sortChanged) {
        if (sortChanged) {
            loader.cancel();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.match_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MiniProfileBase profile = MiniProfileProvider.getMiniProfileBase(cursor);
        view.setTag(new IdHandle(profile.mUserId, profile.mHandle));

        ((TextView) view.findViewById(R.id.textHandle)).setText(profile.mHandle);
        ((TextView) view.findViewById(R.id.textAgeLocation)).setText(
                context.getString(R.string.list_age_location, profile.mAge, profile.mLocation == null ? "" : profile.mLocation));
        ((TextView) view.findViewById(R.id.textHeadline)).setText(profile.mHeadline);
        ((TextView) view.findViewById(R.id.textPhoto)).setText(context.getString(R.string.num_Photos, profile.mPhotoCount));

        TextView activityView = (TextView) view.findViewById(R.id.textActivity);
        if (mutualMatchSort && !standardSort) {
            activityView.setText(context.getString(R.string.list_mutual_match_rank, profile.mRank));
            activityView.setTypeface(Typeface.DEFAULT);
        } else if (profile.mOnlineNow) {
            activityView.setText(R.string.list_online_now);
            activityView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            activityView.setText(TextUtils.isEmpty(profile.mDaysAgo) ? "" : context.getString(R.string.list_active_days_ago, profile.mDaysAgo));
            activityView.setTypeface(Typeface.DEFAULT);
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.imageIcon);
        String url = TextUtils.isEmpty(profile.mImageUrl) ? null : ServerData.getImageUrlWithType(profile.mImageUrl, 2);
        loader.load(MatchApplication.getInstance().getImageLoader(), url, iconView);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        if (adapterListener != null && getCursor() != null && getCount() == 0) {
            adapterListener.onAdapterChanged();
        }
    }

    /**
     * The photo requests not yet answered, one per row image.
     */
    public static class ImageRequests {
        private final Map<ImageView, ImageLoader.ImageContainer> pending = new HashMap<ImageView, ImageLoader.ImageContainer>();

        void load(ImageLoader imageLoader, String url, final ImageView view) {
            ImageLoader.ImageContainer previous = pending.remove(view);
            if (previous != null) {
                previous.cancelRequest();
            }
            view.setImageResource(R.drawable.no_img);
            if (url == null || imageLoader == null) {
                return;
            }
            ImageLoader.ImageContainer container = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        view.setImageBitmap(response.getBitmap());
                        if (pending.get(view) == response) {
                            pending.remove(view);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    pending.remove(view);
                    view.setImageResource(R.drawable.no_img);
                }
            });
            if (container.getBitmap() == null) {
                pending.put(view, container);
            }
        }

        public boolean isActive() {
            return !pending.isEmpty();
        }

        public void cancel() {
            for (ImageLoader.ImageContainer container : pending.values()) {
                container.cancelRequest();
            }
            pending.clear();
        }

        public void reset() {
            cancel();
        }
    }
}
