package com.zentafen.android.reachmobile.activity.photogallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.reachmobile.R;

/**
 * The gallery's swipe view: one photo per page, with its caption, likes and comments. Swiping
 * moves the gallery's current index. Written as a file of its own because PhotoGallery names
 * PhotoSwipeFragment.ImageLoadListener in its implements clause.
 */
public class PhotoSwipeFragment extends PhotoFragment {

    /**
     * Told about each photo view the swipe view loads, so the host can release the image cache
     * when it stops.
     */
    public interface ImageLoadListener {
        void setProfileImageView(NetworkImageView profileImageView);
    }

    private ViewPager pager;
    private SwipeAdapter adapter;
    private final SparseArray<View> pageViews = new SparseArray<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_gallery_swipe, container, false);
        pager = (ViewPager) view.findViewById(R.id.pg_pager);
        adapter = new SwipeAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getActivity() instanceof PhotoGallery) {
                    ((PhotoGallery) getActivity()).currentIndex = position;
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        if (pager == null || host == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        int index = host.getCurrentIndex();
        if (index >= 0 && index < adapter.getCount()) {
            pager.setCurrentItem(index, false);
        }
        showTitle();
    }

    /**
     * @return the view of the photo shown now, or null before it is built
     */
    public View getCurrentView() {
        return pager == null ? null : pageViews.get(pager.getCurrentItem());
    }

    private class SwipeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos().size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every refresh, so a deleted or liked photo shows at once.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.photo_gallery_item, container, false);
            bindPhoto(view, position);
            if (getActivity() instanceof ImageLoadListener) {
                ((ImageLoadListener) getActivity()).setProfileImageView(
                        (NetworkImageView) view.findViewById(R.id.pg_photo));
            }
            container.addView(view);
            pageViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (pageViews.get(position) == object) {
                pageViews.remove(position);
            }
        }
    }
}
