/*
 * Holds one stored bookmark as a plain record: row id, optional parent id, url, title, timestamp
 * and icon bytes. The DAO fills these fields from cursor rows and binds them into its statements.
 */
package bookmarks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bookmark {
    /**
     * Stays 0 until set, and the insert query sends 0 as NULL.
     */
    private int id;
    private Integer parent;
    private String url;
    private String title;
    private long timestamp;
    private byte[] icon;

    /**
     * Decodes the stored bytes again on each call. Null bytes give null, and BitmapFactory also
     * returns null when the bytes are not a decodable image.
     */
    public Bitmap getIconBitmap(){
        byte[] iconBytes = getIcon();
        if (iconBytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
    }
    public byte[] getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public Integer getParent() {
        return parent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
