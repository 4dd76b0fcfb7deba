package com.zentafen.android.matchcore.utility;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseArray;

/**
 * A cursor whose rows can be read as model objects; each row's object is built once by the
 * factory and kept while the cursor lives.
 */
public class ObjectCursor<T> extends CursorWrapper {

    private final CursorCreator<T> mFactory;
    private final SparseArray<T> mModels = new SparseArray<T>();

    public ObjectCursor(Cursor cursor, CursorCreator<T> factory) {
        super(cursor);
        mFactory = factory;
    }

    /** @return the object of the current row */
    public T getModel() {
        int position = getPosition();
        T model = mModels.get(position);
        if (model == null) {
            model = mFactory.createFromCursor(this);
            mModels.put(position, model);
        }
        return model;
    }

    @Override
    public void close() {
        mModels.clear();
        super.close();
    }
}
