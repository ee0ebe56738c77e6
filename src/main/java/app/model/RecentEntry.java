package app.model;

/**
 * Row of SavedSites: a page saved offline. fileName names the archive file, savedAt is the
 * timestamp column; an id of 0 means not yet stored.
 */
public class RecentEntry {
    /**
     * Reference fields are null, and id and savedAt are 0, until set; the setters accept any
     * value.
     */
    private int id;
    private String url;
    private String title;
    private String fileName;
    private long savedAt;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSavedAt() {
        return savedAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSavedAt(long savedAt) {
        this.savedAt = savedAt;
    }
}
