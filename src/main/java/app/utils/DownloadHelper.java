/*
 * Starts a file download into the public Downloads folder and, on the system DownloadManager path,
 * reports how it ended. startDownload picks the file name, rejects URLs that are not http or
 * https, and builds a request that carries the page's cookies and user agent. It then either hands
 * the request to a DownloadThread or registers the completion receiver, enqueues the request and
 * records it through WebStorage2. The receiver compares each completion broadcast with the stored
 * downloadId, shows a snackbar with an open action on success or a toast otherwise, and
 * unregisters itself. fileName and downloadId are shared with the receiver, so they always
 * describe the latest startDownload call.
 */
package app.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.lanbetia.webexplorer.R;

import java.io.File;

import app.download.DownloadThread;

public class DownloadHelper {
    final String TAG = DownloadHelper.class.getCanonicalName();
    String fileName;
    Activity hostActivity;
    /**
     * Reacts only to the completion broadcast whose ID equals downloadId. It looks up that
     * download's row through a DownloadManager query to tell success from failure.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadId == DownloadHelper.this.downloadId) {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(DownloadHelper.this.downloadId);
                    Cursor c = downloadManager.query(query);
                    // If the query finds no row, no message is shown, but the cursor is still
                    // closed and the receiver is still unregistered below.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            try {
                                // The snackbar is attached to the host's coordinator layout. If
                                // that view cannot be used, the exception is caught so this method
                                // still goes on to close the cursor and unregister.
                                Snackbar snackbar = Snackbar.make(
                                        DownloadHelper.this.hostActivity.findViewById(R.id.coordinatorlayout),
                                        context.getString(R.string.download_snackbar_finished, fileName), Snackbar.LENGTH_LONG
                                );
                                snackbar.setAction(context.getString(R.string.contextmenu_openlink), v -> openFile(context, v));
                                snackbar.show();
                            }
                            catch (NullPointerException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, fileName + " Download Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    c.close();
                    // Unregistering after its own download finishes means each registration made
                    // in startDownload handles exactly one completion.
                    context.unregisterReceiver(DownloadHelper.this.downloadReceiver);
                }
            }
        }

        // Rebuilds the public Downloads path from fileName, which is read when the action is
        // tapped. It takes the MIME type from the extension (for example "report.pdf" gives "pdf",
        // then "application/pdf") and wraps the file in a FileProvider content URI. The
        // read-permission flag lets the viewing app open it, and any failure, such as no app
        // handling the type, shows the generic error toast.
        private void openFile(Context context, View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
                File file = new File(filePath);
                String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
                String type = mimeTypeMap.getMimeTypeFromExtension(ext);

                Uri contentUri = FileProvider.getUriForFile(
                        context.getApplicationContext(),
                        "com.lanbetia.webexplorer.fileprovider",
                        file
                );

                intent.setDataAndType(contentUri, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used for system services, toasts and receiver registration. It is the same Activity as
     * hostActivity.
     */
    Activity activity;
    /**
     * Set only on the DownloadManager path; it is the value the receiver matches and queries.
     */
    long downloadId;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
        this.fileName = "";
        this.hostActivity = activity;
    }

    /**
     * Stores the entry with an empty size and a location built from the public Downloads path plus
     * the file name.
     */
    private void recordDownload(String fileName, String url, String filesize, long timestamp) {
        WebStorage2.addDownload(
                fileName,
                url,
                "",
                timestamp,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName,
                activity
        );
    }

    /**
     * Starts a download of the given URL into the public Downloads directory.
     * When packageManager is null the request is handed to a DownloadThread instead of the DownloadManager.
     */
    public void startDownload(String url, String suggestedFilename, String useragent, String packageManager) {
        // The name is set on the helper before the scheme check, so fileName changes even when the
        // URL is then rejected.
        String fileName = AppUtils.uniqueFileName(suggestedFilename, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.fileName = fileName;

        Uri uri = Uri.parse(url);
        String protocol = uri.getScheme();
        // Only http and https get through. A URL with no scheme, or a blob: or data: URL, shows
        // the cannot_download toast and starts nothing.
        if (protocol == null || !(protocol.equals("http") || protocol.equals("https"))) {
            Toast.makeText(activity, activity.getString(R.string.cannot_download), Toast.LENGTH_LONG).show();
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);

        // Forwards the cookies the WebView holds for this URL, so downloads behind a login use the
        // same session.
        String cookie = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookie);
        request.addRequestHeader("User-Agent", useragent);
        request.addRequestHeader("Referer", null);
        // Uses this.fileName, so the saved file carries the same name the receiver's messages and
        // openFile use.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Only whether packageManager is null matters. A null value sends the built request, raw
        // URL, cookie and user agent to a DownloadThread; that path neither registers the receiver
        // nor records the download here.
        if (packageManager == null) {
            if (url.isEmpty()) return;
            DownloadThread downloadThread = new DownloadThread(
                    activity,
                    request,
                    url,
                    cookie,
                    useragent
            );
            downloadThread.start();
        } else {
            // Reached whenever packageManager is non-null.
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered before the request is enqueued so a fast completion is not missed, and
            // only here, where a downloadId is set for the receiver to match and unregister on; it
            // must be exported because the broadcast comes from the system download service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                activity.registerReceiver(downloadReceiver, filter);
            downloadId = downloadManager.enqueue(request);
            // Records time in whole seconds: 12,345,678 ms becomes 12,345.
            recordDownload(fileName, url, "", System.currentTimeMillis() / 1000);
        }
    }
}
