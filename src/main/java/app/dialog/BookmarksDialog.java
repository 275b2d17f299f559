/*
 * Shows the stored bookmarks in a fully expanded bottom sheet, newest first, and hands the tapped
 * one's URI to the activity's SelectionViewModel before closing. onCreateDialog builds the list,
 * routes row clicks to openBookmark and attaches an ItemTouchHelper built on
 * BookmarkTouchCallback. It also observes the fragment-scoped BookmarksViewModel, so each emitted
 * list passes through showBookmarks into the adapter. The only mutable field, lastClickTime, is
 * shared by the clicks and drops rapid repeats.
 */
package app.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodel.BookmarksViewModel;
import app.viewmodel.SelectionViewModel;

import adapter.BookmarkAdapter;
import adapter.BookmarkTouchCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import logging.Logger;

import bookmarks.Bookmark;

import threads.server.R;

public class BookmarksDialog extends BottomSheetDialogFragment {
    public static final String TAG = BookmarksDialog.class.getSimpleName();
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, compared against the
     * current time in openBookmark.
     */
    private long lastClickTime = 0;


    /**
     * Publishes the bookmark's URI and closes the sheet; because dismiss sits in finally, the
     * sheet closes even when parsing or publishing throws. Example: clicks at 1000 ms and 1300 ms
     * differ by 300 ms, so the second returns before doing anything.
     */
    private void openBookmark(@NonNull SelectionViewModel selectionViewModel, @NonNull Bookmark bookmark) {
        // ignore clicks that follow the previous one within 500 ms
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }
        // Stored before the work, so repeat clicks during the 150 ms pause below are already
        // rejected.
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            // An interruption of this pause is caught and logged like any other failure, and
            // dismiss still runs.
            Thread.sleep(150);
            selectionViewModel.setUri(Uri.parse(bookmark.getUri()));
        } catch (Throwable e) {
            Logger.error(TAG, e);
        } finally {
            dismiss();
        }

    }

    /**
     * A null emission is skipped. Any failure is logged rather than thrown, such as an
     * unmodifiable list rejecting the in-place sort.
     */
    private static void showBookmarks(BookmarkAdapter bookmarkAdapter, List<Bookmark> bookmarks) {
        try {
            if (bookmarks != null) {
                // Sorts in place by descending timestamp: timestamps 5, 9, 7 become 9, 7, 5.
                bookmarks.sort(Comparator.comparing(Bookmark::getTimestamp).reversed());
                bookmarkAdapter.submitList(bookmarks);
            }
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // With a peek height of 0, the sheet has no partly visible collapsed state.
        behavior.setPeekHeight(0);


        dialog.setContentView(R.layout.booksmark_view);

        // Fails fast if the layout has no view with this id.
        RecyclerView bookmarks = Objects.requireNonNull(dialog.findViewById(R.id.bookmarks));

        // Scoped to the activity, so the URI set in openBookmark reaches other components that use
        // the same activity's provider.
        final SelectionViewModel selectionViewModel = new ViewModelProvider(
                requireActivity()).get(SelectionViewModel.class);

        bookmarks.setLayoutManager(new LinearLayoutManager(requireContext()));

        BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(requireContext(), (bookmark) -> {
            openBookmark(selectionViewModel, bookmark);
        });
        bookmarks.setAdapter(bookmarkAdapter);

        BookmarkTouchCallback callback = new BookmarkTouchCallback(bookmarkAdapter);

        new ItemTouchHelper(callback).attachToRecyclerView(bookmarks);

        // Scoped to and observed by this fragment, so updates stop once the fragment's lifecycle
        // ends.
        BookmarksViewModel bookmarkViewModel = new ViewModelProvider(this).get(BookmarksViewModel.class);
        bookmarkViewModel.getBookmarks().observe(this,
                bookmarkList -> showBookmarks(bookmarkAdapter, bookmarkList)
        );

        return dialog;
    }

}
