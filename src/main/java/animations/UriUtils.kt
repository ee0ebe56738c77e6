package animations

import android.net.Uri
import java.util.Locale

object UriUtils {

    /**
     * The site's /favicon.ico, or null for a URI without a host.
     */
    @JvmStatic
    fun toFaviconUri(page: Uri): Uri? {
        if (page.host.isNullOrEmpty()) return null
        // Keeps the scheme and the authority, port included, and drops path, query and fragment.
        // The builder makes "favicon.ico" absolute because there is an authority.
        return Uri.Builder().scheme(page.scheme).encodedAuthority(page.encodedAuthority).path("favicon.ico").build()
    }

    /**
     * Lower-cases the scheme and the host and gives an empty path "/", so that "HTTP://A.com" and
     * "http://a.com/" come out the same. URIs without a host are only given a lower-case scheme.
     */
    @JvmStatic
    fun normalize(uri: Uri): Uri {
        val normalized = uri.normalizeScheme()
        val authority = normalized.encodedAuthority
        // Query and fragment are kept as they are, so they still count in isSameUrl, which
        // compares the string forms.
        if (normalized.isOpaque || authority == null) return normalized
        val path = normalized.encodedPath
        return normalized.buildUpon().encodedAuthority(authority.lowercase(Locale.ROOT))
            .encodedPath(if (path.isNullOrEmpty()) "/" else path).build()
    }

    @JvmStatic
    fun isValid(uri: Uri): Boolean = !uri.scheme.isNullOrEmpty() && !uri.host.isNullOrEmpty()

    @JvmStatic
    fun isSameUrl(first: Uri, second: Uri): Boolean = normalize(first) == normalize(second)
}
