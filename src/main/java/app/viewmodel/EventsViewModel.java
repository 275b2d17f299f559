/*
 * Lets screens store events in the shared events database and observe the event stored under one
 * category. Each getter passes a fixed type string to the same DAO query, so every category is
 * read the same way.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import events.Event;
import events.EventStore;
import threads.server.core.events.EventsDatabase;

public class EventsViewModel extends AndroidViewModel {

    private final EventsDatabase eventsDatabase;

    public EventsViewModel(Application application) {
        super(application);
        this.eventsDatabase = EventStore.getInstance(application.getApplicationContext()).getEventsDatabase();
    }

    public void addEvent(Event event) {
        // Inserts directly through the DAO with no thread switch, so the caller's thread is the
        // one that writes.
        eventsDatabase.eventDao().insertEvent(event);
    }

    public LiveData<Event> getInfoEvents() {
        // These type strings must match the type stored with each Event, or the lookup finds
        // nothing.
        return eventsDatabase.eventDao().getEvent("INFO");
    }

    public LiveData<Event> getFailureEvents() {
        return eventsDatabase.eventDao().getEvent("FAILURE");
    }

    public LiveData<Event> getWarningEvents() {
        return eventsDatabase.eventDao().getEvent("WARNING");
    }

    public LiveData<Event> getPermissionEvents() {
        return eventsDatabase.eventDao().getEvent("PERMISSION");
    }

    public LiveData<Event> getFatalEvents() {
        return eventsDatabase.eventDao().getEvent("FATAL");
    }

    public LiveData<Event> getToolbarEvents() {
        return eventsDatabase.eventDao().getEvent("TOOLBAR");
    }

    public LiveData<Event> getDeleteEvents() {
        return eventsDatabase.eventDao().getEvent("DELETE");
    }

}
