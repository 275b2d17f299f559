/*
 * Acts as a network node that only serves incoming protocol streams. The constructor builds a
 * DecisionEngine over the given router and host, then registers the ping, identify, Kad, relay and
 * Brinevik protocols in a concurrent map keyed by protocol id. Streams reach those protocols
 * through the ProtocolStreamHandler returned by getTransport, which looks them up on this session.
 * The lookup, record, provider, dial and upgrade operations throw instead of doing work. close
 * marks the session closed, so later registrations fail, and shuts the engine down.
 */
package net.renvatec;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import relay.RelayProtocol;

import messaging.PingProtocol;

import brinevik.BrinevikProtocol;
import brinevik.DecisionEngine;

import core.BlockPresence;
import core.Cid;
import core.PeerAddress;
import core.PeerId;

import proto.WireMessage;

import app.network.Cancellable;
import app.network.ConnectionList;
import app.network.Network;
import app.network.Node;
import app.network.PeerRecord;
import app.network.PeerRouter;
import app.network.Protocol;
import app.network.StreamProtocol;

import libp2p.tls.Host;
import host.IdentifyProtocol;
import host.KadProtocol;

public final class ProtocolSession implements Node {

    /**
     * Maps a protocol id to its handler; a concurrent map lets stream threads read it while
     * protocols are being registered.
     */
    private final Map<String, Protocol> protocols = new ConcurrentHashMap<>();
    private final DecisionEngine manager;

    private final PeerRouter blockStore;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public ProtocolSession(PeerRouter blockStore, Host host) {

        this.blockStore = blockStore;
        // The engine shares the router passed in and is shut down in close.
        this.manager = new DecisionEngine(blockStore, host);
        // A failed registration, such as a duplicate id among these five, is rethrown as
        // IllegalStateException, so the constructor declares no checked exception.
        try {
            registerProtocol(new PingProtocol());
            registerProtocol(new IdentifyProtocol(host));
            registerProtocol(new KadProtocol(host));
            registerProtocol(new RelayProtocol(host, this));
            registerProtocol(new BrinevikProtocol(manager));
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        }
    }

    @Override
    public Map<String, Protocol> getProtocols() {
        // This is a read-only view over the live map, so later registrations show through but
        // callers cannot change it.
        return Collections.unmodifiableMap(protocols);
    }


    @Override
    public Supplier<ConnectionList> getSessionSupplier() {
        // Each call to the returned supplier creates a fresh ConnectionList.
        return ConnectionList::new;
    }

    @Override
    public void lookupRecords(Cancellable cancellable, Consumer<PeerAddress> peerInfoConsumer, PeerId peerId) {
        throw new RuntimeException("should not be invoked here");
    }

    @Override
    public void lookupByKey(Cancellable cancellable, Consumer<PeerRecord> peerInfoConsumer,
                            byte[] pkHash) {
        throw new RuntimeException("should not be invoked here");
    }

    @Override
    public StreamProtocol getTransport() {
        // A new handler is created on every call, and all of them read this session's protocol
        // map.
        return new ProtocolStreamHandler(this);
    }

    @Override
    public PeerRouter getRouter() {
        return blockStore;
    }

    /**
     * Rejects ids that are empty, lack a leading slash or are already present. For example,
     * "/ping" is accepted once, but a second "/ping" or a bare "ping" throws. A null id throws
     * NullPointerException.
     */
    public void registerProtocol(Protocol protocol) throws Exception {

        if (isClosed()) {
            throw new IllegalStateException("Session is closed");
        }

        String name = protocol.getProtocolId();
        Objects.requireNonNull(name);
        if (name.isEmpty()) {
            throw new Exception("invalid protocol name");
        }
        if (!name.startsWith("/")) {
            throw new Exception("invalid protocol name");
        }
        if (protocols.containsKey(name)) {
            throw new Exception("protocol name already exists");
        }
        protocols.put(name, protocol);

    }

    @Override
    public void upgrade(Network network, WireMessage message) {
        throw sneakyThrow(new Exception("should not be invoked here"));
    }

    @Override
    public void findPeer(Cancellable cancellable, Consumer<PeerAddress> peerInfoConsumer, Cid cid) {
        throw new RuntimeException("should not be invoked here");
    }


    @Override
    public void close() {
        // The flag is set before the engine shuts down, so registerProtocol already refuses new
        // protocols during shutdown. A second close calls shutdown again.
        closed.set(true);
        manager.shutdown();
    }

    @Override
    public void findProviders(Cancellable cancellable, Consumer<PeerAddress> peerInfoConsumer, Cid cid) {
        throw new RuntimeException("should not be invoked here");
    }

    @Override
    public boolean isStarted() {
        // Always reports not started.
        return false;
    }

    public boolean isClosed() {
        return closed.get();
    }

    @Override
    public void putRecord(Cancellable cancellable, Consumer<PeerAddress> peerInfoConsumer,
                          byte[] key, byte[] value) {
        throw new RuntimeException("should not be invoked here");
    }

    @Override
    public BlockPresence dial(Cancellable cancellable, Cid cid) {
        throw sneakyThrow(new Exception("should not be invoked here"));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so the checked exception escapes without a wrapper. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) throwable;
    }
}
