/*
 * Gives screens an observable list of bookmarks from the shared bookmark database that
 * BookmarkStore supplies.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import bookmarks.Bookmark;
import bookmarks.BookmarkStore;
import threads.server.core.books.BookmarkDatabase;

public class BookmarksViewModel extends AndroidViewModel {

    private final BookmarkDatabase bookmarkDatabase;

    public BookmarksViewModel(Application application) {
        super(application);
        // The application context keeps the store from holding on to any one Activity.
        this.bookmarkDatabase = BookmarkStore.getInstance(application.getApplicationContext()).getBookmarkDatabase();
    }

    public LiveData<List<Bookmark>> getBookmarks() {
        return bookmarkDatabase.bookmarkDao().getBookmarks();
    }

}
