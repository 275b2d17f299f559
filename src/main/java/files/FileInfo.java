/*
 * A Room row for one file or folder. The parent field holds the idx of the enclosing folder's row.
 * Every field but idx is fixed by the constructor, which Room also uses to rebuild rows.
 */
package files;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A file or folder under its parent folder; the top folder is 0.
 */
@Entity
public class FileInfo {
    /**
     * Stays 0 until the row is inserted; Room's autoGenerate reads 0 as unset and assigns the next
     * rowid. setIdx lets Room fill it in when reading.
     */
    @PrimaryKey(autoGenerate = true)
    private long idx;
    private final long parent;
    @NonNull
    private final String name;
    private final long size;
    private final long lastModified;
    private final boolean folder;

    public FileInfo(long parent, @NonNull String name, long size, long lastModified, boolean folder) {
        this.parent = parent;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.folder = folder;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    public long getParent() {
        return parent;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isFolder() {
        return folder;
    }
}
