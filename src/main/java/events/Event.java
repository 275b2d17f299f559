/*
 * Room row for a user-facing message of some type, holding its content, its creation timestamp and
 * a generated key.
 */
package events;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Something to tell the user; only the newest event of a type is shown.
 */
@Entity
public class Event {
    /**
     * Room generates this key on insert; it is the only field not set by the constructor, so it is
     * filled through setIdx.
     */
    @PrimaryKey(autoGenerate = true)
    private long idx;
    @NonNull
    private final String type;
    @NonNull
    private final String content;
    private final long timestamp;

    public Event(@NonNull String type, @NonNull String content, long timestamp) {
        this.type = type;
        this.content = content;
        this.timestamp = timestamp;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
