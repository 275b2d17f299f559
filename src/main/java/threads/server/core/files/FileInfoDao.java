/*
 * Room queries on FileInfo rows: the children of one parent as LiveData, an insert that returns
 * the new row's idx, and a rename by idx.
 */
package threads.server.core.files;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import files.FileInfo;

@Dao
public interface FileInfoDao {

    /**
     * The pattern reaches LIKE as given, so callers supply their own % wildcards. SQLite's LIKE
     * ignores ASCII case.
     */
    @Query("SELECT * FROM FileInfo WHERE parent = :parent AND name LIKE :pattern")
    LiveData<List<FileInfo>> getFiles(long parent, String pattern);

    @Insert
    long insertFileInfo(FileInfo fileInfo);

    @Query("UPDATE FileInfo SET name = :name WHERE idx = :idx")
    void setName(long idx, String name);
}
