/*
 * Base for records that can be stored: mId stays -1 until a row id is assigned, and isSaved
 * reports whether one has been.
 */
package com.zentafen.android.matchcore.dto;

public abstract class DataBase
{
    private final static long NOT_SAVED = -1;
    
    public long mId = NOT_SAVED;

    protected DataBase()
    {
        
    }
    
    protected DataBase (final DataBase base)
    {
        mId = base.mId;
    }
    
    public boolean isSaved()
    {
        return (mId != NOT_SAVED);
    }
}
