/*
 * Pairs a peer Cid with a long timestamp; the constructor validates neither.
 */
package app.network;

import core.Cid;

public class TimedPeer {
    private final Cid peer;
    private final long timestamp;

    public TimedPeer(Cid peer, long timestamp) {
        this.peer = peer;
        this.timestamp = timestamp;
    }

    public Cid getPeer() {
        return peer;
    }


    public long getTimestamp() {
        return timestamp;
    }
}
