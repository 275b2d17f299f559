package brinevik;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.Network;
import core.Cid;

/**
 * The CIDs wanted now, and the block requests scheduled for them.
 */
public final class WantList {
    private final Set<Cid> wanted = ConcurrentHashMap.newKeySet();
    private final Map<Cid, List<TimerTask>> tasks = new ConcurrentHashMap<>();
    private final Timer timer = new Timer("wantlist", true);

    public void add(Cid cid) {
        wanted.add(cid);
    }

    public boolean contains(Cid cid) {
        return wanted.contains(cid);
    }

    /**
     * Runs the task on the timer: the request for the block to the peer on this connection.
     */
    public void schedule(Network connection, Cid cid, TimerTask task) {
        tasks.computeIfAbsent(cid, key -> new CopyOnWriteArrayList<>()).add(task);
        timer.schedule(task, 0);
    }

    /**
     * The CID is no longer wanted; its tasks not yet run are cancelled.
     */
    public void remove(Cid cid) {
        wanted.remove(cid);
        List<TimerTask> pending = tasks.remove(cid);
        if (pending != null) {
            pending.forEach(TimerTask::cancel);
        }
    }

    public void close() {
        wanted.clear();
        tasks.clear();
        timer.cancel();
    }
}
