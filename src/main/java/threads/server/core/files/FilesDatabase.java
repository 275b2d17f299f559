/*
 * Room database at schema version 1 holding only the FileInfo table; Room generates the DAO behind
 * fileInfoDao.
 */
package threads.server.core.files;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import files.FileInfo;

@Database(entities = {FileInfo.class}, version = 1, exportSchema = false)
public abstract class FilesDatabase extends RoomDatabase {

    public abstract FileInfoDao fileInfoDao();
}
