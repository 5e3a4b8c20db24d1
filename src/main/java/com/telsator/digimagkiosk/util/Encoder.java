package com.telsator.digimagkiosk.util;

import android.util.Base64;

public final class Encoder {

    /**
     * Encodes the given bytes as Base64 text, on one line.
     */
    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the text on one line; the default flags break it every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
