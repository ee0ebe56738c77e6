package app.model;

/**
 * first holds the key and second holds the title given to the constructor.
 */
public final class FavoriteItem {

    private String second;
    private String first;

    public FavoriteItem(String key, String title) {
        this.first = key;
        this.second = title;
    }

    public String getTitle() {
        return second;
    }

    public String getUrl() {
        return first;
    }
}
