/*
 * Room access to Bookmark rows. The list is LiveData that Room refreshes when the table changes,
 * an insert replaces any row with the same primary key, and a delete matches by primary key.
 */
package threads.server.core.books;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import bookmarks.Bookmark;

@Dao
public interface BookmarkDao {

    @Query("SELECT * FROM Bookmark")
    LiveData<List<Bookmark>> getBookmarks();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBookmark(Bookmark bookmark);

    @Delete
    void removeBookmark(Bookmark bookmark);
}
