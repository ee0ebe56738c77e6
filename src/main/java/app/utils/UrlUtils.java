package app.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlUtils {

    /**
     * A Pattern that can be used to extract the different components of a URI.
     * <p>
     * This loose pattern allows for more than just http(s) URIs.
     */
    private static final Pattern URL_PATTERN =
            Pattern.compile("(?i)((?:http|https|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    public static String getDomain(String url) {
        if (url == null) {
            // Return an empty string on a null input
            return "";
        }
        int index = url.indexOf('/', 8);
        if (index != -1) {
            url = url.substring(0, index);
        }

        // A syntax error leaves uri null, and the null-pointer catch below turns that into
        // returning the trimmed url.
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException ignored) {
        }

        try {
            String host = uri.getHost();
            if (host != null) {
                return host.startsWith("www.") ? host.substring(4) : host;
            }
        } catch (NullPointerException e) {/* do nothing,no-op,no operation */}
        return url;
    }


    public static boolean isSupportedScheme(String url) {
        // This is a prefix test only, so "httpfoo" and "datafile" also pass.
        return url != null && (url.startsWith("http") || url.startsWith("https") || url.startsWith("file") || url.startsWith("data"));
    }

    public static boolean isHomepageUrl(String url) {
        return url != null &&
                url.startsWith("file://") && url.endsWith("homepage.html");
    }

    public static boolean isBlankUrl(String url) {
        return TextUtils.isEmpty(url) || url.equals("about:blank");
    }

    /**
     * The URL as the address bar shows it: without user info and without "http://" or "https://".
     */
    public static String displayUrl(String url) {
        String shown = removeUserInfo(url);
        return shown.replaceFirst("(?i)^https?://", "");
    }

    /**
     * @param scheme a URL's scheme, such as Uri.getScheme() gives
     */
    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isLoadableUrl(String url) {
        return url != null && (isSupportedScheme(url) || url.startsWith("error"));
    }

    public static String toFullUrl(String originalUrl, boolean updateAutoComplete, String searchUrl) {
        String url = originalUrl.trim();

        final boolean hasSpace = url.indexOf(' ') != -1;
        final Matcher matcher = URL_PATTERN.matcher(url);

        // The last alternative of the pattern matches anything with a colon before an "@", so such
        // input counts as already having a scheme.
        if (matcher.matches()) {
            final String scheme = matcher.group(1);
            final String lcScheme = scheme.toLowerCase();

            if (!lcScheme.equals(scheme)) {
                // lower-case the scheme
                url = lcScheme + matcher.group(2);
            }

            // Spaces are encoded only when the whole string still looks like a web URL; otherwise
            // they are left alone.
            if (hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
                url = url.replace(" ", "%20");
            }
        } else if (!hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
            // A bare host without a scheme, such as "a.com", is completed here.
            url = URLUtil.guessUrl(url);
        } else {

            // fall back to a web search
            url = updateAutoComplete ? URLUtil.composeSearchUrl(url, searchUrl, "%s") :

                    "";
        }
        return url;
    }

    /**
     * Strip the subdomain from a hostname
     *
     * @param host the host to strip
     * @return the stripped host name
     */
    public static String stripSubdomain(String host) {
        if (host == null) {
            return null;
        }
        boolean www = host.startsWith("www.");
        boolean mobile = !www && host.startsWith("mobile.");
        boolean m = !www && !mobile && host.startsWith("m.");
        int start =
                www
                        ? 4
                        : mobile
                        ? 7
                        : m
                        ? 2
                        : 0;
        return host.substring(start);
    }

    /**
     * Removes user info credential from a URL string.
     *
     * @param urlString the string containing a URL
     * @return the url without user info in it
     */
    public static String removeUserInfo(String urlString) {
        // Returns the input unchanged, so null passes through here; isTestMode always returns
        // false.
        if (AppUtils.isTestMode()) {

            return urlString;
        }
        if (TextUtils.isEmpty(urlString)) {
            return "";
        }
        try {
            URI uri = new URI(urlString);
            String userInfo = uri.getUserInfo();
            if (userInfo == null) {
                return urlString;
            }
            // Rebuilds the URI from the same parts with the user info left out; a port of -1 stays
            // unset.
            uri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
            return uri.toString();
        } catch (URISyntaxException ignored) {/*do nothing*/}
        return urlString;
    }
}
