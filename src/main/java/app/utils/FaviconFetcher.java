/*
 * Background thread that fetches a site's favicon. It takes the host of the given URL, requests
 * /favicon.ico from that host over plain http with 10-second connect and read timeouts, and
 * decodes the body into a Bitmap. Every outcome is posted to the main looper, so listener
 * callbacks run on the UI thread. The listener is read only when a posted callback runs, and if it
 * is null then the result is dropped.
 */
package app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class FaviconFetcher extends Thread {
    String url;
    BufferedReader reader;
    FaviconListener listener;
    /**
     * Bound to the main looper when constructed, so results reach the UI thread whichever thread
     * creates or starts the fetcher.
     */
    Handler handler;

    public interface FaviconListener {
        public void onIconLoaded(Bitmap bitmapIcon);
        public void onIconError(Throwable error, String errorMsg, int responseCode);
    }

    public FaviconFetcher(String targetURL) {
        this.url = targetURL;
        this.listener = null;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(FaviconListener newListener) {
        listener = newListener;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URI uri = new URI(this.url);
            String domain = uri.getHost();
            // A URL without a host, such as "about:blank" or a bare path, is reported with no
            // throwable and code -1.
            if (domain == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onIconError(null, "domain is null", -1);
                    }
                });
                return;
            }

            URL faviconUrl = new URL("http://" + domain + "/favicon.ico");
            urlConnection = (HttpURLConnection) faviconUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // decodeStream returns null when the body is not an image Android can decode, so
                // onIconLoaded can receive null.
                Bitmap bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onIconLoaded(bitmap);
                    }
                });
            } else {
                // Any status other than 200 ends here, including redirects HttpURLConnection does
                // not follow, such as one from http to https.
                int responseCode = urlConnection.getResponseCode();
                String message = urlConnection.getResponseMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onIconError(null, message, responseCode);
                    }
                });
            }
        }
        catch(Exception e) {
            // Code -1 marks failures with no HTTP status, such as bad URI syntax, a timeout or a
            // refused connection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onIconError(e, e.getMessage(), -1);
                    }
                }
            });
        }
        finally {
            if (reader != null)
                AppUtils.closeQuietly(reader);
            // Disconnecting also closes the connection's input stream.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }
}
