/*
 * Tests three download paths against Robolectric's DownloadManager shadow. An http URL is first
 * probed on a local HttpServer for its Content-Type, then enqueued with the page's cookie and the
 * user agent, aimed at the public Downloads folder and recorded in WebStorage2. A non-http scheme
 * is refused with a toast and leaves no record. A data: URL from the main screen's context menu is
 * decoded straight into an app-specific file and reported as a completed download, with no request
 * queued.
 */
package app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.web2.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    /**
     * JUnit creates the class anew for each test, so each test works with a fresh activity and
     * reads request counts through this shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

    @Test
    public void anHttpDownloadIsEnqueuedWithItsNameCookieAndUserAgentAndRecorded() throws Exception {
        // The download thread asks the server for the file's type first.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The header carries a charset parameter, yet the request's MIME type is expected to
            // be plain application/pdf, so any parameters after the semicolon must be dropped.
            exchange.getResponseHeaders().add("Content-Type", "application/pdf; charset=binary");
            // A length of -1 sends the headers with no body, which is all a type probe needs.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/files/report.pdf";
        CookieManager.getInstance().setCookie(url, "session=42");

        new DownloadHelper(activity).startDownload(url, "report.pdf", "TestAgent/1.0", null);
        // The download runs on another thread. The test polls up to 200 times at 20 ms, about four
        // seconds, until WebStorage2 holds a record, then checks the request that was queued by
        // then.
        for (int i = 0; i < 200 && WebStorage2.getDownloads(activity).isEmpty(); i++)
            Thread.sleep(20);
        server.stop(0);

        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        List<Pair<String, String>> headers = request.getRequestHeaders();
        // Pair equality is exact, so the lowercase cookie name and the User-Agent spelling must
        // match what the helper sets.
        assertTrue(headers.contains(Pair.create("cookie", "session=42")));
        assertTrue(headers.contains(Pair.create("User-Agent", "TestAgent/1.0")));
        assertEquals("application/pdf", request.getMimeType());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        assertEquals(target.getPath(), request.getDestination().getPath());

        JSONObject record = new JSONArray(WebStorage2.getDownloads(activity)).getJSONObject(0);
        assertEquals("report.pdf", record.getString("filename"));
        assertEquals(url, record.getString("url"));
        assertEquals(target.getPath(), record.getString("location"));
        // Nothing waits for a completion broadcast on this path.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aUrlThatIsNotHttpIsRefused() {
        new DownloadHelper(activity).startDownload("ftp://a.com/file.zip", "file.zip", "TestAgent/1.0", null);

        assertEquals(activity.getString(R.string.cannot_download), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getRequestCount());
        // With nothing ever recorded, getDownloads gives an empty string, not an empty JSON array.
        assertEquals("", WebStorage2.getDownloads(activity));
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aDataUrlSavedFromThePageIsWrittenToAFile() throws Exception {
        // The main screen's long-press "download" listener, as the page's context menu sets it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // DownloadMenuListener is an inner class, so it is built on the MainActivity instance with
        // main.new. The activity is only built, not set up, and the listener still does its work.
        main.new DownloadMenuListener(main, "data:text/plain;base64,aGVsbG8=").onMenuItemClick(new RoboMenuItem());
        // Idling the main looper runs whatever the listener posted there before the file is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        // The .txt ending follows the data URL's text/plain type, and the file holds the decoded
        // body, not the base64 text.
        assertTrue(files[0].getName().endsWith(".txt"));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(files[0].toPath()));
        // The file is reported to DownloadManager as an already completed download instead of
        // being enqueued, so the request count stays zero.
        assertEquals(files[0].getPath(), downloads.getCompletedDownload(0).getPath());
        assertEquals(0, downloads.getRequestCount());
    }
}
