/*
 * Checks that DataUri splits a data URL into its MIME type and decoded bytes, for base64 data and
 * for percent-encoded data. It also checks that text/plain is used when no type is given, and that
 * isDataUri rejects a URL that only contains "data:" later on.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataUriTest {

    @Test
    public void dataUrlGivesItsBytesAndMimeType() {
        String url = "data:image/png;base64,iVBORw0KGgo=";
        assertTrue(DataUri.isDataUri(url));
        DataUri png = new DataUri(url);
        assertEquals("image/png", png.getMimeType());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, png.getBytes());

        // Without ";base64" the data is percent-encoded, and without a type it is text/plain.
        DataUri text = new DataUri("data:,caf%C3%A9%20au%20lait");
        assertEquals("text/plain", text.getMimeType());
        assertEquals("café au lait", new String(text.getBytes(), StandardCharsets.UTF_8));
        // Parameters after the type, such as charset, are not part of getMimeType's result.
        assertEquals("text/html", new DataUri("data:text/html;charset=utf-8,<b>hi</b>").getMimeType());

        // Having "data:" inside the path does not make a URL a data URL.
        assertFalse(DataUri.isDataUri("https://example.com/data:,x"));
    }
}
