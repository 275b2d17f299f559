/*
 * Lets the user swipe a bookmark row left or right to delete it, with dragging turned off. The
 * swiped row's bookmark is looked up by position in the adapter's current list. The delete then
 * goes to the bookmark DAO on a background thread.
 */
package adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bookmarks.Bookmark;
import bookmarks.BookmarkStore;

/**
 * Swiping a row deletes its bookmark from the store, off the main thread.
 */
public class BookmarkTouchCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * A single thread shared by every instance, so deletes run one at a time in the order of the
     * swipes.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final BookmarkAdapter adapter;

    public BookmarkTouchCallback(BookmarkAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Refuses every move; with no drag directions given to the superclass, none is started
        // anyway.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        Bookmark bookmark = adapter.getCurrentList().get(viewHolder.getBindingAdapterPosition());
        Context context = viewHolder.itemView.getContext();
        EXECUTOR.execute(() -> BookmarkStore.getInstance(context)
                .getBookmarkDatabase().bookmarkDao().removeBookmark(bookmark));
    }
}
