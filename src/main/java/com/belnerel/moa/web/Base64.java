package com.belnerel.moa.web;

/**
 * Base64 in the standard alphabet (RFC 2045 / RFC 4648) with '=' padding and no line breaks, as
 * HTTP Basic credentials and the keys the server sends use it.
 */
public class Base64 {

    /** Encodes the UTF-8 bytes of s. A null string gives null. */
    public static String encode(String s) {
        if (s == null)
            return null;
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }

}
