/*
 * Room queries on Event rows: append one event, watch the newest event of a type, and prune all
 * but the newest of each type.
 */
package threads.server.core.events;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import events.Event;

@Dao
public interface EventDao {

    @Insert
    void insertEvent(Event event);

    /**
     * Picks the latest timestamp, with the larger idx breaking ties. The LiveData holds null while
     * no event of that type exists.
     */
    @Query("SELECT * FROM Event WHERE type = :type ORDER BY timestamp DESC, idx DESC LIMIT 1")
    LiveData<Event> getEvent(String type);

    /**
     * Deletes each row that has a newer row of the same type under getEvent's ordering. For one
     * type with rows at timestamp 5 (idx 1), 7 (idx 2) and 7 (idx 3), only idx 3 stays.
     */
    @Query("DELETE FROM Event WHERE EXISTS (SELECT 1 FROM Event AS newer WHERE newer.type = Event.type"
            + " AND (newer.timestamp > Event.timestamp"
            + " OR (newer.timestamp = Event.timestamp AND newer.idx > Event.idx)))")
    void deleteSupersededEvents();
}
