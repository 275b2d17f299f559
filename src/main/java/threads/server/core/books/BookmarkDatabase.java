/*
 * Room database at schema version 1 holding only the Bookmark table; Room generates the DAO behind
 * bookmarkDao.
 */
package threads.server.core.books;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import bookmarks.Bookmark;

@Database(entities = {Bookmark.class}, version = 1, exportSchema = false)
public abstract class BookmarkDatabase extends RoomDatabase {

    public abstract BookmarkDao bookmarkDao();
}
