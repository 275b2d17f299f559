/*
 * Lookup operations over peer records, keyed records, peers, providers and stored values. Each
 * takes a Cancellable and hands results to a Consumer instead of returning them, so one call may
 * report any number of results, including none.
 */
package app.network;

import java.util.function.Consumer;

import core.Cid;
import core.PeerAddress;
import core.PeerId;

public interface PeerLookup {


    void lookupRecords(Cancellable cancellable,
                       Consumer<PeerAddress> consumer,
                       PeerId peerId);

    void lookupByKey(Cancellable cancellable, Consumer<PeerRecord> consumer,
                     byte[] key);

    void findPeer(Cancellable cancellable, Consumer<PeerAddress> consumer, Cid query);

    void findProviders(Cancellable cancellable, Consumer<PeerAddress> consumer, Cid cid);

    void putRecord(Cancellable cancellable, Consumer<PeerAddress> consumer, byte[] key, byte[] value);

}
