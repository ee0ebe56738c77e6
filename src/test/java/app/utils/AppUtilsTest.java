/*
 * Checks that AppUtils.uniqueFileName returns a name not yet present in a temporary folder. It
 * adds -1, -2 and so on before the extension, or at the end when the name has none.
 */
package app.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String unique(String name) throws IOException {
        String result = AppUtils.uniqueFileName(name, folder.getRoot());
        // Creating the file marks the returned name as taken, so the next call with the same name
        // has to number it. For example, my-file.txt becomes my-file-1.txt.
        new File(folder.getRoot(), result).createNewFile();
        return result;
    }

    @Test
    public void uniqueFileNameNumbersTakenNamesBeforeTheExtension() throws IOException {
        assertEquals("my-file.txt", unique("my-file.txt"));
        assertEquals("my-file-1.txt", unique("my-file.txt"));
        assertEquals("my-file-2.txt", unique("my-file.txt"));
        assertEquals("README", unique("README"));
        assertEquals("README-1", unique("README"));
    }
}
