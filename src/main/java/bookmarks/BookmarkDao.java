/*
 * Declares the bookmark storage operations: inserting and deleting, lookups by url, id, parent or
 * empty url, the root list, moving under a parent, renaming, and clearing the table.
 */
package bookmarks;

import java.util.List;

public abstract interface BookmarkDao {

    public abstract long insert(Bookmark bookmark);
    public abstract void delete(Bookmark bookmark);
    public abstract  List<Bookmark> getByUrl(String url);
    public abstract  Bookmark getById(long id);
    public abstract  List<Bookmark> getWithoutUrl();
    public abstract  List<Bookmark> getRootBookmarks();
    public abstract  List<Bookmark> getByParent(Integer parentId);
    public abstract  int updateParent(int id, int parentId);
    public abstract  int updateUrlAndTitle(String url, String title, int id);
    public abstract  void deleteByUrl(String url);
    public abstract  int deleteAll();
}
