package com.zentafen.android.matchcore;

import java.io.IOException;

/**
 * Base64 codec used for stored credentials and the basic authorization header. Encoded text is a
 * single line with padding; hands on to android.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * @throws IOException when the text is not valid Base64
     */
    public static byte[] decode(String encoded) throws IOException {
        try {
            return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 input", e);
        }
    }
}
