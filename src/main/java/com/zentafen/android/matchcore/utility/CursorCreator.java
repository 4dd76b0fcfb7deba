package com.zentafen.android.matchcore.utility;

import android.database.Cursor;

/**
 * Maps the current cursor row to a T; the implementation should read the row and not move the
 * cursor.
 */
public interface CursorCreator<T> {
    /**
     * Given a cursor whose row is pre-positioned, create and return an instance of type T from
     * the current row data.
     * 
     * @param cursor
     *            pre-positioned cursor
     * @return the newly created T instance.
     */
    T createFromCursor(Cursor cursor);
}
