/*
 * A plain record for one list entry: a page's URL and name, optional display fields, a Source tag,
 * a selection flag and a serial number taken from a class-wide counter. Each constructor stores
 * the URL and name, fills in whatever extras it takes, and advances that counter, so serials rise
 * in creation order. Setters change fields afterwards and validate nothing.
 */
package app.model;

public class BookmarkData {
    public String label;
    /**
     * Every constructor pre-increments this counter, so the first instance gets serial 1 and the
     * second gets 2.
     */
    private static int instanceCount = 0;
    private String name;
    private String title;
    private String url;
    private String summary;
    private long timestamp;
    private int serial;
    private String key;
    private String details;
    private Source source;
    /**
     * Stays null until setPosition runs, which keeps an unset position apart from 0.
     */
    private Integer position = null;
    private boolean selected;
    private int id;
    /**
     * The icon file's path; null when the entry has none.
     */
    private String iconPath;
    private boolean header;
    /**
     * A header's day, as "dd-MM-yyyy".
     */
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getDetails() {
        return details;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getKey() {
        return key;
    }

    public Integer getPosition() {
        return position;
    }

    public int getSerial() {
        return serial;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public Source getSource() {
        return source;
    }

    public boolean isSelected() {
        return selected;
    }

    public BookmarkData(String url, String name) {
        this.url = url;
        this.name = name;
        // The two-argument and timestamp forms both default to the history source.
        this.source = Source.SOURCE_HISTORY;
        this.serial = ++instanceCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Boxes the int into position, after which getPosition no longer returns null.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public BookmarkData(String url, String name, long time) {
        this.url = url;
        this.name = name;
        this.timestamp = time;
        this.source = Source.SOURCE_HISTORY;
        this.serial = ++instanceCount;
    }

    public BookmarkData(String url, String name, int id) {
        this.url = url;
        this.name = name;
        // Marks the entry as a search result rather than history.
        this.source = Source.SOURCE_SEARCH;
        this.serial = ++instanceCount;
    }

    /**
     * Sets no source, unlike the two- and three-argument forms, so getSource returns null for
     * entries made here.
     */
    public BookmarkData(String url, String name, String key) {
        this.url = url;
        this.name = name;
        this.key = key;
        this.serial = ++instanceCount;
    }

    /**
     * Like the key form, this sets no source, so getSource stays null.
     */
    public BookmarkData(String url, String name, String key, String details) {
        this.url = url;
        this.name = name;
        this.details = details;
        this.key = key;
        this.serial = ++instanceCount;
    }

    /**
     * Where an entry came from: two constructors default to SOURCE_HISTORY and one to
     * SOURCE_SEARCH.
     */
    public enum Source {
        SOURCE_BOOKMARK,
        SOURCE_FAVOURITE_ITEMS,
        SOURCE_SEARCH,
        SOURCE_HISTORY
    }
}
