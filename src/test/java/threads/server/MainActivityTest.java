/*
 * Robolectric UI tests of MainActivity. Each test builds a fresh activity over empty stores,
 * drives menu items, list clicks and dialogs, and waits for the rows of the files ListView or for
 * toasts. rotate recreates the activity to check what survives a configuration change: the open
 * folder, a bookmark click that must not repeat, and the cleanup work enqueued once.
 */
package threads.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.dialog.BookmarksDialog;
import app.dialog.NewFolderDialog;
import app.dialog.RenameFileDialog;
import app.viewmodel.EventsViewModel;
import bookmarks.Bookmark;
import bookmarks.BookmarkStore;
import events.Event;
import files.FileInfo;
import files.FileStore;
import files.SortOrder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        Await.clearStores(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.files);
    }

    // a live activity of an earlier test would toast this test's events too
    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * recreate yields a new activity, so activity and list must be read again before use.
     */
    private void rotate() {
        controller.recreate();
        activity = controller.get();
        list = activity.findViewById(R.id.files);
        shadowOf(activity.getMainLooper()).idle();
    }

    private String rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The files adapter holds plain name strings.
            names.add((String) list.getAdapter().getItem(i));
        }
        return String.join(" ", names);
    }

    private void awaitRows(String expected) throws InterruptedException {
        Await.until("rows " + expected, () -> rows().equals(expected));
    }

    /**
     * Types the name into the dialog shown under this tag and presses OK; false when OK is disabled.
     */
    private boolean enterName(String tag, int field, String name) throws InterruptedException {
        // Idling lets the dialog fragment be added before it is looked up by tag.
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        ((TextView) dialog.findViewById(field)).setText(name);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Read before the click so the caller learns whether OK accepted this name.
        boolean enabled = dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return enabled;
    }

    @Test
    public void folderCreatedOpenedRenamedAndLeft() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.new_folder);
        enterName(NewFolderDialog.TAG, R.id.new_folder_text, "docs");
        awaitRows("docs");

        // Opening the new folder shows its contents, which are empty.
        list.performItemClick(null, 0, 0);
        awaitRows("");
        // Recreated inside the folder; back must still return to the parent, which shows that the
        // open folder survived.
        rotate();
        activity.onBackPressed();
        awaitRows("docs");

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // An empty name leaves OK disabled.
        assertFalse(enterName(RenameFileDialog.TAG, R.id.file_name, ""));
        // The rename dialog is opened again for the real name.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(enterName(RenameFileDialog.TAG, R.id.file_name, "papers"));
        awaitRows("papers");

        // At the top level, back finishes the activity instead of moving up.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterAndSortChangeRows() throws Exception {
        Await.background(() -> {
            FileStore.getInstance(activity).getFilesDatabase().fileInfoDao().insertFileInfo(
                    new FileInfo(0, "a.txt", 30, 2000, false));
            FileStore.getInstance(activity).getFilesDatabase().fileInfoDao().insertFileInfo(
                    new FileInfo(0, "b.txt", 10, 3000, false));
            FileStore.getInstance(activity).getFilesDatabase().fileInfoDao().insertFileInfo(
                    new FileInfo(0, "c.log", 20, 1000, false));
        });
        // The default order is by the fourth value, descending, as in DataLayerTest.
        awaitRows("b.txt a.txt c.log");
        // Sort items use Menu.FIRST plus the SortOrder ordinal as their id; by size gives 10, 20,
        // 30, so b c a.
        shadowOf(activity).clickMenuItem(Menu.FIRST + SortOrder.SIZE.ordinal());
        awaitRows("b.txt c.log a.txt");
        // A separate menu is inflated only to reach the SearchView; setting its query without
        // submitting already filters the rows.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("txt", false);
        shadowOf(activity).clickMenuItem(Menu.FIRST + SortOrder.NAME_INVERSE.ordinal());
        // Sorting now applies to the filtered rows, names descending.
        awaitRows("b.txt a.txt");
    }

    @Test
    public void pickedBookmarkOpensView() throws Exception {
        Await.background(() -> {
            BookmarkStore.getInstance(activity).getBookmarkDatabase().bookmarkDao()
                    .insertBookmark(new Bookmark("https://old.example", 1));
            BookmarkStore.getInstance(activity).getBookmarkDatabase().bookmarkDao()
                    .insertBookmark(new Bookmark("https://new.example", 2));
        });
        shadowOf(activity).clickMenuItem(R.id.bookmarks);
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView bookmarks = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BookmarksDialog.TAG)).getDialog().findViewById(R.id.bookmarks);
        // Both rows must be laid out before the first one can be clicked.
        Await.until("bookmark rows", () -> bookmarks.getChildCount() == 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        bookmarks.getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://new.example"), view.getData());
        rotate();
        // After recreate no second view intent is started, so the click is not replayed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newEventShownAndCleanupEnqueuedOnce() throws Exception {
        // A separate view model over the same store; the activity's own observer is what shows the
        // toast.
        EventsViewModel events = new EventsViewModel(activity.getApplication());
        Await.background(() -> events.addEvent(
                new Event("WARNING", "disk almost full", System.currentTimeMillis())));
        Await.until("toast", () -> "disk almost full".equals(ShadowToast.getTextOfLatestToast()));
        Await.background(() -> events.addEvent(
                new Event("INFO", "backup finished", System.currentTimeMillis())));
        Await.until("toast", () -> "backup finished".equals(ShadowToast.getTextOfLatestToast()));

        // Recreated, so the third event must be toasted once by the new activity alone.
        controller.recreate();
        Await.background(() -> events.addEvent(
                new Event("FAILURE", "sync failed", System.currentTimeMillis())));
        Await.until("toast", () -> "sync failed".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly three toasts: no event was toasted twice across recreate.
        assertEquals(3, ShadowToast.shownToastCount());
        // The cleanup work stays a single unique entry even though onCreate ran twice.
        assertEquals(1, WorkManager.getInstance(activity)
                .getWorkInfosForUniqueWork("CleanupPeriodicWorker").get().size());
    }
}
