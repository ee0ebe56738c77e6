package s8;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

/**
 * File names for downloads that URLUtil.guessFileName could only name "*.bin".
 */
public abstract class FileNameGenerator {

    /**
     * Keeps the guessed name and swaps ".bin" for the extension of the MIME type or, failing
     * that, of the URL; with neither the name stays as it is. dirType plays no part in the name.
     */
    public static String generateFileName(String contentDisposition, String dirType, String url, String mimeType) {
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String extension = map.getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extension))
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(url).buildUpon().clearQuery().fragment(null).toString());
        // The ".bin" check ignores case. A guessed "file.bin" with type application/pdf becomes
        // "file.pdf", and "photo.jpg" is left unchanged.
        if (TextUtils.isEmpty(extension) || !name.toLowerCase().endsWith(".bin"))
            return name;
        return name.substring(0, name.length() - ".bin".length()) + "." + extension;
    }
}
