package app.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text; the stream is left open.
     */
    public static String readString(Context context, InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 only at the end of the stream, and a read may fill less than the buffer,
        // so only its n bytes are copied.
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
