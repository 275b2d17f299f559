/*
 * Lazily builds one Room FilesDatabase file named "files" on the first getInstance call, then
 * hands that same store to every later caller, whatever context they pass.
 */
package files;

import android.content.Context;

import androidx.room.Room;

import threads.server.core.files.FilesDatabase;

/**
 * Holds the files database, built once per process.
 */
public final class FileStore {
    private static FileStore instance;
    private final FilesDatabase filesDatabase;

    private FileStore(FilesDatabase filesDatabase) {
        this.filesDatabase = filesDatabase;
    }

    /**
     * Synchronized so two threads racing here cannot build two databases. Using the application
     * context keeps no Activity alive through the static field.
     */
    public static synchronized FileStore getInstance(Context context) {
        if (instance == null) {
            instance = new FileStore(Room.databaseBuilder(context.getApplicationContext(),
                    FilesDatabase.class, "files").build());
        }
        return instance;
    }

    public FilesDatabase getFilesDatabase() {
        return filesDatabase;
    }
}
