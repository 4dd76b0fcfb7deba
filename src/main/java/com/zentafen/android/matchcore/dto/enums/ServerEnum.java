package com.zentafen.android.matchcore.dto.enums;

import android.content.Context;
import android.os.Parcelable;

/**
 * The interface for all Enums that have server ids or are represented by Strings in the UI
 */
public interface ServerEnum extends Parcelable {
    /**
     * The server-side id, which may differ from the enum ordinal.
     */
    public abstract int getId();

    /**
     * Should match any string form the UI or server may send.
     */
    public abstract boolean equalsIgnoreCase(String string);

    public abstract String toString(Context context);
}
