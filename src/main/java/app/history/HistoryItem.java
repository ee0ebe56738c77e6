/*
 * Mutable holder for one HistorySites row: id, url, title, color, icon file name, timestamp and
 * visit count. HistoryDaoImpl fills it through the setters when reading and reads it through the
 * getters when inserting or deleting.
 */
package app.history;

public class HistoryItem {

    /**
     * An id of 0 is stored as NULL on insert, and deletion matches rows by this id alone.
     */
    private int id;
    private String url, title, color, iconFilename;
    /**
     * Stored as written by callers.
     */
    private long timestamp;
    private int count;

    public String getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public String getIconFilename() {
        return iconFilename;
    }

    public int getId() {
        return id;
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

    public void setColor(String color) {
        this.color = color;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIconFilename(String iconFilename) {
        this.iconFilename = iconFilename;
    }

    public void setId(int id) {
        this.id = id;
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
