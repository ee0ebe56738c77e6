/*
 * Static helpers that keep the browser's local lists and files. Bookmarks, downloads, saved pages
 * and offline pages are each one JSON string under one key in its own SharedPreferences file. Each
 * change reads the whole string through its getter, parses it (an empty string means no entries),
 * edits it and writes it back with apply(). Site icons are PNG files named after the URL's domain
 * in the app's files directory, where loadIconBitmap and deleteIconByUrl look for them, while
 * saveIcon and loadIcon use a separate url_icons directory. Bundles are written as marshalled
 * Parcel bytes on one background thread and read back synchronously by loadBundle.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.AppSessionManager;

public abstract class WebStorage2 {
    /**
     * One worker thread for all Bundle writes, so writes never run in parallel.
     */
    private static final ExecutorService bundleExecutor = Executors.newSingleThreadExecutor();

    /**
     * The Bundle is written later on the worker thread, so changes a caller makes to it after this
     * call may end up in the file.
     */
    public static void saveBundleAsync(final Context context, final Bundle bundle, final String key) {
        // All saves share one worker thread, so saves under the same key are written in the order
        // they were asked for.
        bundleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Overwrites any earlier file under this key in the files directory, the same
                // place loadBundle and deleteFile look.
                File f = new File(context.getFilesDir(), key);
                FileOutputStream file_output = null;
                try {
                    file_output = new FileOutputStream(f);
                    Parcel p = Parcel.obtain();
                    p.writeBundle(bundle);
                    byte[] parcelable_data = p.marshall();
                    file_output.write(parcelable_data);
                    file_output.flush();
                    p.recycle();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    AppUtils.closeQuietly(file_output);
                }
            }
        });
    }

    /**
     * Appends without checking for an existing entry, so the same URL can be listed twice;
     * removeBookmark then removes only the first match. Stored text that is not a JSON array
     * throws JSONException to the caller before anything is written.
     */
    public static void addBookmark(final String url, final String title, final Bitmap icon, Context context) throws JSONException {
        String bookmark_string = getBookmarks(context);
        JSONArray bookmark_array;
        JSONObject bookmark_entry = new JSONObject();
        if (bookmark_string.isEmpty()) {
            bookmark_array = new JSONArray();
        } else {
            bookmark_array = new JSONArray(bookmark_string);
        }

        bookmark_entry.put("url", url);
        bookmark_entry.put("title", title);
        // The icon goes into the files directory under the URL's domain, where loadIconBitmap
        // finds it.
        if (icon != null)
            saveIconFile(context, url, icon);
        bookmark_array.put(bookmark_entry);

        SharedPreferences prefs = context.getSharedPreferences("bookmark_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bookmarks", bookmark_array.toString());
        editor.apply();
    }

    /**
     * Writing "" makes the getter and addBookmark see an empty list. Icon files saved with the
     * bookmarks stay on disk.
     */
    public static void clearBookmarks(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bookmark_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bookmarks", "");
        editor.apply();
    }

    /**
     * Unlike saveIconFile, the file name is the caller's string as given, and the file goes into
     * the url_icons directory. PNG is lossless, so the quality value has no effect, and write
     * errors are dropped.
     */
    public static void saveIcon(final Context context, final String primary_domain, final Bitmap icon) {
        if (icon == null) { return; }
        File directory = context.getDir("url_icons", Context.MODE_PRIVATE);
        File mypath = new File(directory, primary_domain);
        FileOutputStream file_output = null;
        try {
            file_output = new FileOutputStream(mypath);
            icon.compress(Bitmap.CompressFormat.PNG, 100, file_output);
            file_output.close();
        } catch (IOException e) {
        } finally {
            AppUtils.closeQuietly(file_output);
        }
    }

    /**
     * Reads the url_icons file as text through StreamUtils. Returns null when the file is missing
     * or cannot be read.
     */
    public static String loadIcon(Context context, String domain) {
        File directory = context.getDir("url_icons", Context.MODE_PRIVATE);
        File mypath = new File(directory, domain);
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(mypath);
            return StreamUtils.readString(context, fileInput);
        } catch (IOException e) {
        } finally {
            AppUtils.closeQuietly(fileInput);
        }
        return null;
    }

    /**
     * With delete_file set, each recorded file name is deleted from the public Downloads folder,
     * not from its stored location. If parsing fails, as it does for an empty list, no files are
     * removed, but the list is still cleared below.
     */
    public static void deleteDownloads(Context context, boolean delete_file) {
        if (delete_file) {
            try {
                String list = getDownloads(context);
                JSONArray j = new JSONArray(list);
                for (int i = 0; i < j.length(); i++) {
                    JSONObject item = j.getJSONObject(i);
                    String fileName = item.getString("filename");
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
                    File f = new File(filePath);
                    f.delete();
                }
            } catch (JSONException e) {
            }
        }
        SharedPreferences downloads = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = downloads.edit();
        editor.putString("download_filename", "");
        editor.apply();
    }

    /**
     * Looks in the files directory, where saveIconFile writes. Returns true only if a file named
     * after the domain existed and was deleted.
     */
    public static boolean deleteIconByUrl(String url, Context context) {
        String primary_domain = UrlUtils.getDomain(url);
        if (primary_domain == null)
            return false;

        File iconFile = new File(context.getFilesDir(), primary_domain);
        if (iconFile.exists()) {
            return iconFile.delete();
        }

        return false;
    }

    /**
     * The name is relative to the files directory, for example a key passed to saveBundleAsync.
     */
    public static void deleteFile(Context context, String fileName) {
        File f = new File(context.getFilesDir(), fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    public static String getBookmarks(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bookmark_url", Context.MODE_PRIVATE);
        return prefs.getString("bookmarks", "");
    }

    public static String getColorCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("color", Context.MODE_PRIVATE);
        // Returns the fallback string when no color has been saved.
        return preferences.getString("color_code", "#6b8e23");
    }

    public static String getDownloads(Context context) {
        SharedPreferences downloads = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
        return downloads.getString("download_filename", "");
    }

    /**
     * Adds one record with name, URL, size, timestamp and location. Errors are sent to Crashlytics
     * and shown as a toast, so callers need a thread that can show toasts.
     */
    public static void addDownload(String downloadName, String url, String fileSize, long timeStamp, String fileLocation, Context context) {
        try {
            String saved = getDownloads(context);
            JSONArray json_storage_content;
            JSONObject record = new JSONObject();
            if (saved.isEmpty()) {
                json_storage_content = new JSONArray();
            } else {
                json_storage_content = new JSONArray(saved);
            }

            record.put("filename", downloadName);
            record.put("url", url);
            record.put("size", fileSize);
            record.put("timestamp", timeStamp);
            record.put("location", fileLocation);

            json_storage_content.put(record);

            // Store it back
            SharedPreferences saveRecord = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = saveRecord.edit();
            editor.putString("download_filename", json_storage_content.toString());
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The count only goes up, in addSavedPage, where it serves as the key of the next page.
     */
    public static int getSavedCount(Context context) {
        SharedPreferences saved = context.getSharedPreferences("saved_url", Context.MODE_PRIVATE);
        return saved.getInt("saved_url_counts", 0);
    }

    /**
     * Builds the path under the public Downloads folder: "page" becomes ".../Saved
     * Webpages/page.mht". The folder is created if it is missing.
     */
    public static String getMhtPath(String fileName) {
        File folder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Saved Webpages"
        );
        folder.mkdir();
        return new File(folder.getAbsolutePath() + "/" + fileName + ".mht").getAbsolutePath();
    }

    public static String getOfflinePages(Context context) {
        SharedPreferences offline_pages = context.getSharedPreferences("offline_pages", Context.MODE_PRIVATE);
        return offline_pages.getString("offline_pages_name", "");
    }

    public static String getSavedItems(Context context) {
        SharedPreferences saved = context.getSharedPreferences("saved_url", Context.MODE_PRIVATE);
        return saved.getString("saved_url_items", "");
    }

    /**
     * Internal counterpart of getMhtPath, under the app's files directory; removeOfflinePage
     * chooses between the two.
     */
    public static String getSavedPagePath(Context context, String fileName) {
        File f = new File(context.getFilesDir(), "Saved Webpages");
        f.mkdir();
        return new File(f.getAbsolutePath() + "/" + fileName + ".mht").getAbsolutePath();
    }

    /**
     * Reads the whole file into one buffer sized by the channel's length and unmarshalls it into a
     * Parcel. It returns null when the file is missing or any step throws; the Parcel is recycled
     * in every case.
     */
    public static Bundle loadBundle(String key, Context context) {
        File f = new File(context.getFilesDir(), key);
        if (!f.exists()) return null;
        FileInputStream finput = null;
        Parcel p = Parcel.obtain();
        try {
            finput = new FileInputStream(f);
            int size = (int) finput.getChannel().size();
            byte [] buff = new byte[size];
            finput.read(buff, 0, size);
            p.unmarshall(buff, 0, size);
            // unmarshall leaves the read position at the end of the data, so it must go back to 0
            // before readBundle can read anything.
            p.setDataPosition(0);
            Bundle revivedBundle = p.readBundle(ClassLoader.getSystemClassLoader());
            revivedBundle.putAll(revivedBundle);
            return revivedBundle;
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            p.recycle();
            AppUtils.closeQuietly(finput);
        }
        return null;
    }

    private static JSONArray removeBookmarkFrom(String storage_content, String url) throws JSONException {
        JSONArray json_array = new JSONArray(storage_content);
        for (int i = 0; i < json_array.length(); i++) {
            JSONObject url_record = json_array.getJSONObject(i);
            if (url_record.has("url")) {
                if (url_record.getString("url").equalsIgnoreCase(url)) {
                    json_array.remove(i);
                    break;
                }
            }
        }
        return json_array;
    }

    /**
     * An empty bookmark string makes JSONArray throw JSONException to the caller, and then nothing
     * is written. The bookmark's icon file is left on disk.
     */
    public static void removeBookmark(Context context, String url) throws JSONException {
        String storage_content = getBookmarks(context);
        JSONArray json_array = removeBookmarkFrom(storage_content, url);
        SharedPreferences urls_save = context.getSharedPreferences("bookmark_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = urls_save.edit();
        editor.putString("bookmarks", json_array.toString());
        editor.apply();
    }

    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory. If
     * listFiles returns null, the resulting NullPointerException is reported and f itself is not
     * deleted.
     */
    public static void deleteRecursively(File f) {
        try {
            if (f.isDirectory()) {
                for (File c : f.listFiles()) {
                    deleteRecursively(c);
                }
            }
            f.delete();
        } catch (NullPointerException npe) {
            FirebaseCrashlytics.getInstance().recordException(npe);
        }
    }

    /**
     * Returns false when no file could be deleted at the path, for example because none exists.
     */
    private static boolean deleteFileAtPath(String path) {
        File f = new File(path);
        return f.delete();
    }

    /**
     * Reads the PNG saved by saveIconFile. Returns null when the URL has no domain, the file is
     * missing, or the bytes do not decode.
     */
    public static Bitmap loadIconBitmap(String url, Context context) {
        Bitmap bitmap = null;
        String primary_domain = UrlUtils.getDomain(url);
        if (primary_domain == null)
            return null;
        File mypath = new File(context.getFilesDir(), primary_domain);
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(mypath);
            bitmap = BitmapFactory.decodeStream(fileInput);
        } catch (IOException e) {
        } finally {
            AppUtils.closeQuietly(fileInput);
        }
        return bitmap;
    }

    /**
     * Saves the color code in SharedPreferences.
     */
    public static void setColorCode(String colorCode, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("color", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("color_code", colorCode);
        editor.apply();
    }

    /**
     * Keeps every record whose file name differs, compared with case, so all entries with that
     * exact name are removed. The downloaded file itself stays. An empty list throws JSONException
     * to the caller.
     */
    public static void removeDownload(Context context, String fileName) throws JSONException {
        String file_storage = getDownloads(context);
        JSONArray temp_array = new JSONArray(file_storage);
        JSONArray new_array = new JSONArray();
        for (int i = 0; i < temp_array.length(); i++) {
            JSONObject file_object = temp_array.getJSONObject(i);
            if (!file_object.getString("filename").equals(fileName))
                new_array.put(file_object);
        }
        SharedPreferences file_saved = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = file_saved.edit();
        editor.putString("download_filename", new_array.toString());
        editor.apply();
    }

    /**
     * Adds the page under the next saved index and increments the saved count.
     */
    public static void addSavedPage(String url, String title, Bitmap icon, Context context) {

        // Saved pages form a JSON object keyed by the count as a string. With a count of 3 the
        // page is stored under "3" and the count becomes 4. A null title is stored as "". On a
        // JSON error nothing is written.
        String storage_record = getSavedItems(context);
        int saved_count = getSavedCount(context);
        try {
            JSONObject records;
            if (storage_record.isEmpty()) {
                records = new JSONObject();
            } else {
                records = new JSONObject(storage_record);
            }

            JSONObject recordObject = new JSONObject();
            recordObject.put("url", url);
            if (title == null)
                recordObject.put("title", "");
            else
                recordObject.put("title", title);

            records.put(String.valueOf(saved_count), recordObject);
            if (icon != null)
                saveIconFile(context, url, icon);
            saved_count++;
            SharedPreferences urls_save = context.getSharedPreferences("saved_url", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = urls_save.edit();
            editor.putInt("saved_url_counts", saved_count);
            editor.putString("saved_url_items", records.toString());
            editor.apply();
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Lists a page saved offline under its file name (the "title" removeOfflinePage looks for).
     */
    public static void addOfflinePage(Context context, String fileName) throws JSONException {
        String record = getOfflinePages(context);
        JSONArray jsonArray = record.isEmpty() ? new JSONArray() : new JSONArray(record);
        // No duplicate check is made; removeOfflinePage drops every entry with the same title.
        jsonArray.put(new JSONObject().put("title", fileName));
        context.getSharedPreferences("offline_pages", Context.MODE_PRIVATE).edit()
                .putString("offline_pages_name", jsonArray.toString()).apply();
    }

    /**
     * Rewrites the list without the entries titled title and tries to delete the page file for
     * each one. Returns the result of the last delete attempt, or false when nothing matched or
     * the list was empty; an empty list is left unwritten.
     */
    public static boolean removeOfflinePage(Context context, String title) throws JSONException {
        String record = getOfflinePages(context);
        JSONArray jsonArray;
        boolean isDeleted = false;
        if (!record.isEmpty()) {
            jsonArray = new JSONArray(record);
            JSONArray new_record = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp_record = jsonArray.getJSONObject(i);
                if (temp_record.getString("title").equals(title)) {
                    // The location follows the session setting at removal time: the internal files
                    // directory or the public Downloads folder.
                    isDeleted = deleteFileAtPath(AppSessionManager.getInstance().useInternalSavedPages(context)
                            ? getSavedPagePath(context, title) : getMhtPath(title));
                } else {
                    new_record.put(temp_record);
                }
            }
            SharedPreferences preferences = context.getSharedPreferences("offline_pages", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("offline_pages_name", new_record.toString());
            editor.apply();
        }
        return isDeleted;
    }

    /**
     * Writes the icon as PNG into the files directory under the URL's domain, replacing any
     * earlier icon for that domain. Icons from different pages of one site therefore share a file.
     * Write errors are dropped.
     */
    private static void saveIconFile(Context context, String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String domain = UrlUtils.getDomain(url);
        if (domain == null)
            return;
        FileOutputStream outputStream = null;
        try {
            File f = new File(context.getFilesDir(), domain);
            f.createNewFile();
            outputStream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90,outputStream);
            outputStream.flush();
        }
        catch (IOException io) {
        } finally {
            AppUtils.closeQuietly(outputStream);
        }
    }

}
