package com.zentafen.android.reachmobile.activity.home;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentafen.android.reachmobile.R;

/**
 * Row adapter of the home panels: every row is a home_list_item card (profile image, handle, age
 * and location, activity status, title). Subclasses fill it in bindView, or in bindView2 when they
 * keep this class's bindView.
 */
public class CursorAdapterBase extends CursorAdapter {

    public CursorAdapterBase(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindView2(view, context, cursor);
    }

    /**
     * Fills one card from the cursor's current row; a subclass that overrides bindView does not
     * need it.
     */
    public void bindView2(View view, Context context, Cursor cursor) {
    }
}
