/*
 * Runs the query on a loader thread, wraps the result as an ObjectCursor and registers the
 * loader's own observer on it, so a provider change forces a new load. The last delivered cursor
 * is kept in mCursor. Each delivery closes the cursor it replaces, a result that arrives after
 * reset or is canceled is closed, and reset closes the cursor held. Starting again redelivers the
 * held cursor and queries only when content changed or nothing is held.
 */
package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a content provider query in the background as an ObjectCursor, and loads it again when
 * the provider reports a change to the queried data.
 */
public class ObjectCursorLoader<T> extends AsyncTaskLoader<ObjectCursor<T>> {

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final Uri mUri;
    private final String[] mProjection;
    private final CursorCreator<T> mFactory;
    private final String mSortOrder;
    private final String mSelection;

    private ObjectCursor<T> mCursor;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, CursorCreator<T> factory,
            String sortOrder) {
        this(context, uri, projection, factory, sortOrder, null);
    }

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, CursorCreator<T> factory,
            String sortOrder, String selection) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mFactory = factory;
        mSortOrder = sortOrder;
        mSelection = selection;
    }

    @Override
    public ObjectCursor<T> loadInBackground() {
        // Selection arguments are always passed as null, so any selection must carry its values
        // inline.
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, null, mSortOrder);
        if (cursor == null) {
            return null;
        }
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        // Changes reported on this cursor reach the loader, which reloads at once when started or
        // remembers the change for the next onStartLoading.
        cursor.registerContentObserver(mObserver);
        return new ObjectCursor<T>(cursor, mFactory);
    }

    @Override
    public void deliverResult(ObjectCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        ObjectCursor<T> oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, so the client never holds
        // a closed cursor; the same cursor redelivered from onStartLoading is left open.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ObjectCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
