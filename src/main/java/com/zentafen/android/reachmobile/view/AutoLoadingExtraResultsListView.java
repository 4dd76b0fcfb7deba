package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that asks its listener for the next page of results once its last row comes into
 * view. It watches its own scrolling, so the screen keeps its OnScrollListener slot free.
 */
public class AutoLoadingExtraResultsListView extends ListView {

    /**
     * Told when the bottom of the list has been reached and more results should be loaded.
     */
    public interface LoadMoreListener {
        public void onLoadExtraResults();
    }

    private LoadMoreListener loadMoreListener;
    /**
     * Row count at the last request, so staying at the bottom asks only once; scrolling away from
     * the bottom or new rows allow the next request.
     */
    private int requestedAtCount = -1;

    public AutoLoadingExtraResultsListView(Context context) {
        super(context);
    }

    public AutoLoadingExtraResultsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLoadingExtraResultsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoLoadExtraResultsListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
        requestedAtCount = -1;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int count = getCount();
        if (count == 0 || getLastVisiblePosition() < count - 1) {
            requestedAtCount = -1;
        } else if (loadMoreListener != null && count != requestedAtCount) {
            requestedAtCount = count;
            loadMoreListener.onLoadExtraResults();
        }
    }
}
