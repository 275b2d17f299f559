/*
 * Helpers for Robolectric tests. background runs a block on the common pool and blocks until it
 * ends. until polls a condition up to 500 times, idling the main looper before each check and
 * sleeping 10 ms after each miss, so it gives up after roughly five seconds. value observes a
 * LiveData until a non-null value passes the predicate.
 */
package threads.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import bookmarks.BookmarkStore;
import events.EventStore;
import files.FileStore;

/**
 * Room and the dialogs work off the main thread: these wait for them, idling the main looper.
 */
public final class Await {

    public static void clearStores(Context context) {
        background(() -> {
            FileStore.getInstance(context).getFilesDatabase().clearAllTables();
            EventStore.getInstance(context).getEventsDatabase().clearAllTables();
            BookmarkStore.getInstance(context).getBookmarkDatabase().clearAllTables();
        });
    }

    public static void background(Runnable work) {
        // join rethrows a failure as CompletionException, so an exception in the block fails the
        // calling test.
        CompletableFuture.runAsync(work).join();
    }

    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idling first runs posted main-thread work, such as LiveData deliveries, before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T> T value(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        AtomicReference<T> last = new AtomicReference<>();
        Observer<T> observer = last::set;
        data.observeForever(observer);
        try {
            until("a value, last " + last, () -> last.get() != null && done.test(last.get()));
            return last.get();
        } finally {
            // Removed in finally, so a timed-out wait leaves no observer behind on the LiveData.
            data.removeObserver(observer);
        }
    }
}
