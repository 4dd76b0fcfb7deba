package com.zentafen.android.matchcore.dto;

import android.database.Cursor;

import com.zentafen.android.matchcore.provider.FolderProvider;
import com.zentafen.android.matchcore.utility.CursorCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message folder of the threaded mail API with its total and new message counts and its place
 * in the folder list.
 */
public class Folder extends DataBase implements CursorCreator<Folder> {

    /**
     * Instance used only to reach createFromCursor, since CursorCreator needs an object to call
     * through.
     */
    public static final Folder FACTORY = new Folder();

    public int mFolderId;
    public String mName;
    public int mCount;
    public int mNewCount;
    public int mOrderId;

    public Folder() {
        super();
    }

    /**
     * Reads one element of the /mailfolders payload; keys that are missing leave their field as
     * it was.
     */
    public void restoreFromJson(JSONObject json) throws JSONException {
        if (json.has("FolderId")) {
            mFolderId = json.getInt("FolderId");
        }
        if (json.has("Name")) {
            mName = json.isNull("Name") ? null : json.getString("Name");
        }
        if (json.has("Count")) {
            mCount = json.getInt("Count");
        }
        if (json.has("NewCount")) {
            mNewCount = json.getInt("NewCount");
        }
        if (json.has("OrderId")) {
            mOrderId = json.getInt("OrderId");
        }
    }

    @Override
    public Folder createFromCursor(Cursor cursor) {
        return FolderProvider.getFolder(cursor);
    }
}
