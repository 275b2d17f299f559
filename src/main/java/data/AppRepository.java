package data;

import android.content.Context;

import events.EventStore;
import files.FileInfo;
import files.FileStore;
import threads.server.core.events.EventsDatabase;
import threads.server.core.files.FilesDatabase;

/**
 * The app's store work; each call runs on the calling thread, which must not be the main one.
 */
public final class AppRepository {
    private static AppRepository instance;
    private final FilesDatabase filesDatabase;
    private final EventsDatabase eventsDatabase;

    private AppRepository(Context context) {
        filesDatabase = FileStore.getInstance(context).getFilesDatabase();
        eventsDatabase = EventStore.getInstance(context).getEventsDatabase();
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    public void createFolder(long parent, String name) {
        filesDatabase.fileInfoDao().insertFileInfo(
                new FileInfo(parent, name, 0, System.currentTimeMillis(), true));
    }

    public void renameFile(long idx, String name) {
        filesDatabase.fileInfoDao().setName(idx, name);
    }

    /**
     * Deletes the events that a newer event of the same type has replaced.
     */
    public void cleanup() {
        eventsDatabase.eventDao().deleteSupersededEvents();
    }
}
