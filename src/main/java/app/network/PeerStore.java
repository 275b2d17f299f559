/*
 * Adds peer entries and returns a list of recent ones, bounded by max.
 */
package app.network;

import java.util.List;

import core.PeerEntry;

public interface PeerStore {

    void add(PeerEntry entry);

    List<PeerEntry> getRecent(int max);

}
