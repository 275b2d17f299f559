/*
 * Builds the Room database named "bookmarks" the first time it is asked for, and hands back the
 * same store after that.
 */
package bookmarks;

import android.content.Context;

import androidx.room.Room;

import threads.server.core.books.BookmarkDatabase;

/**
 * Holds the bookmark database, built once per process.
 */
public final class BookmarkStore {
    private static BookmarkStore instance;
    private final BookmarkDatabase bookmarkDatabase;

    private BookmarkStore(BookmarkDatabase bookmarkDatabase) {
        this.bookmarkDatabase = bookmarkDatabase;
    }

    /**
     * Synchronized so two threads asking at once cannot build two databases; the application
     * context keeps the database from holding on to the caller's context.
     */
    public static synchronized BookmarkStore getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkStore(Room.databaseBuilder(context.getApplicationContext(),
                    BookmarkDatabase.class, "bookmarks").build());
        }
        return instance;
    }

    public BookmarkDatabase getBookmarkDatabase() {
        return bookmarkDatabase;
    }
}
