/*
 * Robolectric tests of the Room-backed stores, view models, cleanup worker and bookmark swipe.
 * Each test starts from empty tables. Writes go through Await.background, and reads wait on
 * LiveData with Await.value until the expected rows appear.
 */
package threads.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.BookmarkAdapter;
import adapter.BookmarkTouchCallback;
import app.viewmodel.EventsViewModel;
import app.viewmodel.FilesViewModel;
import bookmarks.Bookmark;
import bookmarks.BookmarkStore;
import events.Event;
import events.EventStore;
import files.FileInfo;
import files.FileStore;
import files.SortOrder;
import threads.server.core.books.BookmarkDao;
import threads.server.core.events.EventsDatabase;
import threads.server.core.files.FileInfoDao;
import threads.server.work.CleanupPeriodicWorker;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStores() {
        Await.clearStores(app);
    }

    private static String names(List<FileInfo> files) {
        // Joining names with spaces lets a whole ordering be compared as one string.
        return files.stream().map(FileInfo::getName).collect(Collectors.joining(" "));
    }

    @Test
    public void filesSortFilterAndParent() throws Exception {
        FileInfoDao dao = FileStore.getInstance(app).getFilesDatabase().fileInfoDao();
        Await.background(() -> {
            // The first argument is the parent id that setParentId matches and the third orders
            // SIZE; a.txt, b.txt and c.log carry distinct third and fourth values, so every
            // SortOrder gives its own order.
            dao.insertFileInfo(new FileInfo(0, "a.txt", 30, 2000, false));
            dao.insertFileInfo(new FileInfo(0, "b.txt", 10, 3000, false));
            dao.insertFileInfo(new FileInfo(0, "c.log", 20, 1000, false));
            dao.insertFileInfo(new FileInfo(7, "inner", 0, 0, true));
        });
        FilesViewModel model = new FilesViewModel(app);
        androidx.lifecycle.LiveData<List<FileInfo>> files = model.getFiles();
        // Indexed by ordinal. Entries 0 and 1 are by name, up and down. Entries 2 and 3 are by the
        // fourth value: 3000, 2000, 1000 gives b a c. Entries 4 and 5 are by the third: 10, 20, 30
        // gives b c a.
        String[] expected = {"a.txt b.txt c.log", "c.log b.txt a.txt", "b.txt a.txt c.log",
                "c.log a.txt b.txt", "b.txt c.log a.txt", "a.txt c.log b.txt"};
        for (SortOrder order : SortOrder.values()) {
            model.setSortOrder(order);
            // Waits until the rows show exactly this order, not merely the first non-null list.
            Await.value(files, list -> names(list).equals(expected[order.ordinal()]));
        }
        // The padded filter still keeps both .txt names, and the rows stay in the last sort order,
        // a.txt before b.txt.
        model.setFilter(" txt ");
        Await.value(files, list -> names(list).equals("a.txt b.txt"));
        // The filter is cleared first, so only the parent id decides the rows and the one row
        // under parent 7 remains.
        model.setFilter("");
        model.setParentId(7);
        Await.value(files, list -> names(list).equals("inner"));
    }

    @Test
    public void newestEventShownAndCleanupKeepsOnlyIt() throws Exception {
        EventsDatabase database = EventStore.getInstance(app).getEventsDatabase();
        EventsViewModel model = new EventsViewModel(app);
        Await.background(() -> {
            model.addEvent(new Event("INFO", "old", 1));
            model.addEvent(new Event("INFO", "new", 2));
            model.addEvent(new Event("WARNING", "warn", 1));
        });
        // The predicate accepts any value, so the first non-null event is taken; of the two INFO
        // events, the one with 2 wins over 1.
        assertEquals("new", Await.value(model.getInfoEvents(), event -> true).getContent());

        // Built by hand with executors that run work at once, so doWork can be called directly
        // without scheduling it through WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), (ctx, id, data) -> null, (ctx, id, info) -> null);
        List<ListenableWorker.Result> results = new ArrayList<>();
        // The list is read only after join, so the worker's result is in place by the time it is
        // checked.
        Await.background(() -> results.add(new CleanupPeriodicWorker(app, params).doWork()));
        assertEquals(ListenableWorker.Result.success(), results.get(0));
        List<String> left = new ArrayList<>();
        Await.background(() -> {
            try (Cursor cursor = database.query("SELECT content FROM Event ORDER BY content", null)) {
                while (cursor.moveToNext()) {
                    left.add(cursor.getString(0));
                }
            }
        });
        // Only the older INFO event is gone; the newer INFO event and the WARNING event remain.
        assertEquals(Arrays.asList("new", "warn"), left);
    }

    @Test
    public void swipeDeletesBookmark() throws Exception {
        BookmarkDao dao = BookmarkStore.getInstance(app).getBookmarkDatabase().bookmarkDao();
        Bookmark first = new Bookmark("https://a.example", 1);
        Await.background(() -> {
            dao.insertBookmark(first);
            dao.insertBookmark(new Bookmark("https://b.example", 2));
        });
        BookmarkAdapter adapter = new BookmarkAdapter(app, bookmark -> { });
        // The adapter holds only the first bookmark, so position 0 is that one.
        adapter.submitList(Arrays.asList(first));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // Without measure and layout no view holder is bound, and findViewHolderForAdapterPosition
        // would give null.
        list.measure(500, 500);
        list.layout(0, 0, 500, 500);
        new BookmarkTouchCallback(adapter).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Waits for the DAO's LiveData to drop to one row, which must be the bookmark that was not
        // swiped.
        List<Bookmark> left = Await.value(dao.getBookmarks(), bookmarks -> bookmarks.size() == 1);
        assertEquals("https://b.example", left.get(0).getUri());
    }
}
