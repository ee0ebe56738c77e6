/*
 * An immutable entry record holding a path, URL, name, title, folder flag and MIME type, plus a
 * static helper that picks an icon for a file path. The helper derives a MIME type from the path's
 * extension and maps image, video and audio types to matching drawables. Anything else falls back
 * to a generic file icon.
 */
package app.model;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lanbetia.webexplorer.R;

import java.io.File;

public class BookmarkItem {


    private String path;
    private String url;
    private String name;
    private String title;
    private boolean folder;
    private String mimeType;

    public BookmarkItem(String path, String url, String name, String title, boolean folder, String mimeType) {
        this.path = path;
        this.url = url;
        this.name = name;
        this.title = title;
        this.folder = folder;
        this.mimeType = mimeType;
    }



    /**
     * The path becomes a file URI so MimeTypeMap can read its extension. For example,
     * "/x/clip.mp4" gives the extension mp4, the type video/mp4 and the video icon. An unknown
     * extension gives a null type and the generic icon. The substring checks run in the order
     * image, video, audio.
     */
    public static void setFileIcon(ImageView iconView, String path) {
        Uri uri = Uri.fromFile(new File(path));
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (mimeType == null) {
            iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.ic_insert_drive_file_black_24dp));
        } else if (mimeType.contains("image")) {
            iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.ic_image_black_24dp));
        } else if (mimeType.contains("video")) {
            iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.ic_videocam_black_24dp));
        } else if (mimeType.contains("audio")) {
            iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.ic_audiotrack_black_24dp));
        } else {
            iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.ic_insert_drive_file_black_24dp));
        }
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The downloaded file's name, under which the download list stores it.
     */
    public String getFilename() {
        return name;
    }

    /**
     * Returns the same value as getFilename, so the name also serves as the identifier.
     */
    public String getId() {
        return name;
    }
}
