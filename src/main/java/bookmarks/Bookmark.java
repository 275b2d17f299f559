/*
 * Room table row for one saved bookmark, identified by its URI and carrying a timestamp.
 */
package bookmarks;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Bookmark {
    /**
     * The URI is the primary key, so the table holds at most one row per URI.
     */
    @PrimaryKey
    @NonNull
    private final String uri;
    private final long timestamp;

    public Bookmark(@NonNull String uri, long timestamp) {
        this.uri = uri;
        this.timestamp = timestamp;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
