// Stand-in for the vendor push library's helpers.
package com.renvovio.libpush.utils;

public class Utils {
    /** Bytes as lower-case hex, two digits each; null or empty gives "". */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : src) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
