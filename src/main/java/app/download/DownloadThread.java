package app.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.lanbetia.webexplorer.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.utils.WebStorage2;

/**
 * Downloads a URL whose MIME type is not known yet: asks the server for it with a HEAD request
 * (same cookies and user agent as the page), then hands the request to DownloadManager and records
 * the download, all off the UI thread.
 */
public class DownloadThread extends Thread {

    private final Activity activity;
    private final DownloadManager.Request request;
    private final String url;
    private final String cookies;
    private final String userAgent;

    public DownloadThread(Activity activity, DownloadManager.Request request, String url, String cookies, String userAgent) {
        this.activity = activity;
        this.request = request;
        this.url = url;
        this.cookies = cookies;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        // The type has to be set before enqueue, which hands the request over. When the HEAD
        // request fails, the download goes ahead without a type.
        String mimeType = fetchMimeType();
        if (mimeType != null)
            request.setMimeType(mimeType);
        try {
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = manager.enqueue(request);
            // The local URI can still be null right after enqueue; then no download record is
            // written.
            Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
            String localUri = c != null && c.moveToFirst()
                    ? c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) : null;
            if (localUri != null) {
                String path = Uri.parse(localUri).getPath();
                // Timestamp in seconds, as the other download records.
                WebStorage2.addDownload(Uri.parse(path).getLastPathSegment(), url, "",
                        System.currentTimeMillis() / 1000, path, activity);
            }
            if (c != null)
                c.close();
        } catch (RuntimeException e) {
            // Failures from the download service, such as a request it rejects, end in a toast
            // shown on the UI thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.cannot_download), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The Content-Type without its parameters, or null when the server does not say.
     */
    private String fetchMimeType() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            if (userAgent != null)
                connection.setRequestProperty("User-Agent", userAgent);
            if (cookies != null)
                connection.setRequestProperty("Cookie", cookies);
            String type = connection.getContentType();
            // "text/html; charset=UTF-8" gives "text/html".
            return type == null ? null : type.split(";")[0].trim();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
