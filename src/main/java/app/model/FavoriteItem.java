/*
 * An immutable pair of a page URL and its title; note the constructor takes the URL first.
 */
package app.model;

public final class FavoriteItem {

    private String title;
    private String url;

    public FavoriteItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
