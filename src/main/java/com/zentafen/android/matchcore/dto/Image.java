package com.zentafen.android.matchcore.dto;

/**
 * A downloaded image stored in the Image table: its url, the picture type asked for and the raw
 * bytes.
 */
public class Image extends DataBase {

    public String mUrl;
    public int mType;
    public byte[] mImageBytes;

    public Image() {
        super();
    }
}
