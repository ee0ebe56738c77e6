/*
 * Keeps tab screenshots as JPEG files in a "screenshots" folder under the app cache directory,
 * through one shared instance. Callers save a bitmap and keep only the returned bare file name.
 * Later they resolve that name back to a File, or delete it, against the same folder. Saving can
 * also remove the previous screenshot. So a caller can swap its old name for the new one in a
 * single call.
 */
package app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotCache {

    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final ScreenshotCache instance = new ScreenshotCache();

    public static ScreenshotCache getInstance() {
        return instance;
    }

    /**
     * Returns false for an empty name or null context; otherwise returns the result of
     * File.delete, which is false if no such file exists.
     */
    public boolean deleteScreenshot(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName) || context == null)
            return false;

        File screenshotDir = new File(context.getCacheDir(), "screenshots");
        File screenshotFile = new File(screenshotDir, fileName);
        return screenshotFile.delete();
    }

    public void removeScreenshot(String path, Context context) {
        File screenshotDir = new File(context.getCacheDir(), "screenshots");
        File screenshotFile = new File(screenshotDir, path);
        screenshotFile.delete();
    }

    /**
     * Builds the path only and does not check that the file exists.
     */
    public File getScreenshotFile(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName) || context == null)
            return null;

        File screenshotDir = new File(context.getCacheDir(), "screenshots");
        return new File(screenshotDir, fileName);
    }

    /**
     * Returns the new file's bare name, or null when the bitmap or context is null or the write
     * throws an IOException.
     */
    public String saveScreenshot(String oldScreenshot, String screenshotTag, Context context, Bitmap screenshot) {
        if (screenshot == null || context == null)
            return null;

        FileOutputStream out = null;
        File screenshotDir = null;
        // The millisecond clock keeps names distinct over time, e.g. 12345 with tag "_tab" gives
        // "12345_tab.jpg".
        String filename = System.currentTimeMillis() + screenshotTag + ".jpg";
        File screenshotFile = null;
        try {
            screenshotDir = new File(context.getCacheDir(), "screenshots");
            // Creates the folder on first use; if it already exists this does nothing and the file
            // is still written.
            screenshotDir.mkdir();
            screenshotFile = new File(screenshotDir, filename);
            out = new FileOutputStream(screenshotFile);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Removes a partly written file after a failed write; no file name is returned then.
            if (screenshotFile != null)
                screenshotFile.delete();
            filename = null;
        } finally {
            // the previous screenshot is removed whatever the outcome
            if (!TextUtils.isEmpty(oldScreenshot) && screenshotDir != null) {
                // Resolved in the same folder, so oldScreenshot must be a bare name such as an
                // earlier return value.
                new File(screenshotDir, oldScreenshot).delete();
            }
            AppUtils.closeQuietly(out);
        }
        return filename;
    }

    private ScreenshotCache() {
    }
}
