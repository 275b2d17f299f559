/*
 * Lazily builds one Room EventsDatabase file named "events" on the first getInstance call, then
 * hands that same store to every later caller, whatever context they pass.
 */
package events;

import android.content.Context;

import androidx.room.Room;

import threads.server.core.events.EventsDatabase;

/**
 * Holds the events database, built once per process.
 */
public final class EventStore {
    private static EventStore instance;
    private final EventsDatabase eventsDatabase;

    private EventStore(EventsDatabase eventsDatabase) {
        this.eventsDatabase = eventsDatabase;
    }

    /**
     * Synchronized so two threads racing here cannot build two databases. Using the application
     * context keeps no Activity alive through the static field.
     */
    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(Room.databaseBuilder(context.getApplicationContext(),
                    EventsDatabase.class, "events").build());
        }
        return instance;
    }

    public EventsDatabase getEventsDatabase() {
        return eventsDatabase;
    }
}
