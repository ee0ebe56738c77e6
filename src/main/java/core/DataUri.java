/*
 * Parses a data: URL once, in the constructor, into its MIME type and decoded bytes. The
 * constructor needs the "data:" prefix and a comma, so callers check isDataUri first.
 */
package core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A data: URL taken apart: data:[mime type][;parameters][;base64],data. Without a mime type it is
 * text/plain; without ";base64" the data is percent-encoded text.
 */
public class DataUri {

    private final String mimeType;
    private final byte[] bytes;

    public DataUri(String url) {
        int comma = url.indexOf(',');
        String header = url.substring("data:".length(), comma);
        String data = url.substring(comma + 1);
        // The ";base64" test ignores case, and the type is the header up to its first semicolon:
        // for data:text/html;charset=utf-8,A%20B the type is text/html and the data is
        // percent-decoded.
        boolean base64 = header.toLowerCase(Locale.ROOT).endsWith(";base64");
        int semicolon = header.indexOf(';');
        String type = semicolon == -1 ? header : header.substring(0, semicolon);
        mimeType = type.isEmpty() ? "text/plain" : type;
        bytes = base64 ? Base64.decode(data, Base64.DEFAULT) : decodePercent(data);
    }

    public static boolean isDataUri(String url) {
        return url != null && url.regionMatches(true, 0, "data:", 0, 5) && url.indexOf(',') != -1;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    private static byte[] decodePercent(String data) {
        // The text goes to UTF-8 bytes first, so any non-ASCII character passes through as its
        // UTF-8 bytes, and the output can never be longer than the input.
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[in.length];
        int n = 0;
        for (int i = 0; i < in.length; i++) {
            // A % needs two characters after it: "A%20B" gives A, space, B, while a trailing "%2"
            // is copied as is and a non-hex pair throws NumberFormatException.
            if (in[i] == '%' && i + 2 < in.length) {
                out[n++] = (byte) Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.US_ASCII), 16);
                i += 2;
            } else {
                out[n++] = in[i];
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}
