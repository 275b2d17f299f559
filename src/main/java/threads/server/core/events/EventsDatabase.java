/*
 * Room database at schema version 1 holding only the Event table; Room generates the DAO behind
 * eventDao.
 */
package threads.server.core.events;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import events.Event;

@Database(entities = {Event.class}, version = 1, exportSchema = false)
public abstract class EventsDatabase extends RoomDatabase {

    public abstract EventDao eventDao();
}
