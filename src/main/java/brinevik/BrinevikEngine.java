/*
 * Fetches blocks by content id from peers and handles incoming block-exchange messages. A caller's
 * dial returns a block already in the block store or enters fetchBlock, which adds the id to the
 * wantlist and repeatedly sends Have requests over session and own connections, while a background
 * provider search dials found peers through scheduleConnect and tryConnect. Incoming messages
 * reach upgrade, which hands delivered wanted blocks to the block store and schedules Block
 * requests to peers that report Have. The sets of unreachable and pending peer keys and the own
 * connections are shared across calls and threads, and close clears them.
 */
package brinevik;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import libp2p.tls.Host;

import proto.WireMessage;
import proto.WireMessage.Wantlist;

import encoding.MessageUtil;

import core.BlockPresence;
import core.Cid;
import core.PeerAddress;

import app.network.Cancellable;
import app.network.ConnectionList;
import app.network.Network;
import app.network.Node;
import app.network.PeerRouter;
import app.network.ResourceLimits;
import app.network.Stream;
import app.network.StreamHandler;
import app.network.StreamProtocol;

public class BrinevikEngine implements StreamHandler {
    private static final String TAG = "v";
    /**
     * Keys from hashPeer of peers whose dial failed with a ConnectException; scheduleConnect skips
     * them until close clears the set.
     */
    private final Set<Integer> unreachablePeers = ConcurrentHashMap.newKeySet();
    private final Set<Integer> pendingPeers = ConcurrentHashMap.newKeySet();
    /**
     * Connections opened by tryConnect; fetchBlock prunes stopped ones and sends Have requests
     * over the rest.
     */
    private final Set<Network> connections = ConcurrentHashMap.newKeySet();
    private final WantList wantlist;
    /**
     * Set by close; dial then refuses new work, and the cancellable that dial builds reports
     * cancelled.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final Host host;
    /**
     * Receives every incoming message after upgrade has processed it, and is shut down by close.
     */
    private final DecisionEngine engine;
    private final PeerRouter blockStore;
    /**
     * Supplies the block store, the session connections, the provider search and the started
     * state.
     */
    private final Node router;

    public BrinevikEngine(Host host, Node router) {
        this.wantlist = new WantList();
        this.host = host;
        this.router = router;
        this.blockStore = router.getRouter();
        this.engine = new DecisionEngine(blockStore, host);
    }

    /**
     * Callback for whenComplete that only logs a failure; a successful send is ignored.
     */
    private static void logError(Void result, Throwable throwable) {
        if (throwable != null) {
            Logger.error(TAG, throwable);
        }
    }

    /**
     * Runs one provider search on the scheduler of fetchBlock and logs any throwable by class name
     * only. Clearing loading only when not cancelled lets the next pass of fetchBlock's loop
     * schedule a fresh search; once cancelled, loading stays true and no further search is
     * scheduled.
     */
    private void runProviderLoad(Cancellable cancel,
                                 Cid cid, AtomicBoolean loading) {
        long start = System.currentTimeMillis();
        try {
            loadProviders(cancel, cid);
        } catch (Throwable throwable) {
            Logger.warn(TAG, throwable.getClass().getSimpleName());
        }
        Logger.info(TAG, "Load Provider Finish " + cid.asString() + " onStart [" + (System.currentTimeMillis() - start) + "]...");
        if (!cancel.isCancelled()) { // not cancelled
            loading.set(false); // continue load providers
        }
    }


    /**
     * Schedules one dial of a found provider unless its key is unreachable or already pending.
     * Relay addresses are dialed after 2 seconds, direct ones at once. Each future is mapped to
     * its key so loadProviders can release the keys of dials that never ran.
     */
    private void scheduleConnect(ScheduledExecutorService scheduler, Map<Future<?>, Integer> scheduled,
                                 Cancellable cancel, PeerAddress peerInfo) {

        // The key is pending while a connect is scheduled, running or connected; a skipped
        // connect releases it, so a later search can dial this peer.
        Integer key = hashPeer(peerInfo);
        if (unreachablePeers.contains(key)) {
            return;
        }

        if (pendingPeers.contains(key)) {
            return;
        }
        pendingPeers.add(key);

        if (cancel.isCancelled()) {
            pendingPeers.remove(key);
            return;
        }

        int wait = peerInfo.isRelay() ? 2 : 0;
        try {
            scheduled.put(scheduler.schedule(() -> tryConnect(cancel, peerInfo, key),
                    wait, TimeUnit.SECONDS), key);
        } catch (RejectedExecutionException rejected) {
            pendingPeers.remove(key);
        }
    }

    /**
     * Builds an int key for a peer. A relay address hashes the peer id bytes followed by the
     * address bytes, any other address only its address bytes, so one relay address used for
     * different peers gives different keys. Any failure is rethrown as a RuntimeException.
     */
    public static Integer hashPeer(PeerAddress peerInfo) {
        try (ByteArrayOutputStream data = new ByteArrayOutputStream()) {
            if (peerInfo.isRelay()) {
                data.write(peerInfo.getId().toBytes());
            }
            data.write(peerInfo.getAddress().toBytes());
            return Arrays.hashCode(data.toByteArray());
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }


    private void onProvider(ScheduledExecutorService scheduler, Map<Future<?>, Integer> scheduled,
                            Cancellable cancel, PeerAddress peerInfo) {
        scheduleConnect(scheduler, scheduled, cancel, peerInfo);
    }

    /**
     * Blocks while router.findPeer runs, which reports each provider it finds through onProvider.
     * Connects run on a pool sized to the processor count.
     */
    private void loadProviders(Cancellable cancel, Cid cid) {

        ScheduledExecutorService scheduler =
                Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        Map<Future<?>, Integer> scheduled = new ConcurrentHashMap<>();
        try {
            router.findPeer(cancel, (info) ->
                    onProvider(scheduler, scheduled, cancel, info), cid);
            scheduler.shutdown();
        } finally {
            // shutdownNow discards connect attempts not yet started, such as delayed relay dials,
            // and interrupts running ones, so none outlives this call. A discarded attempt releases
            // its key, so a later search can dial that peer.
            for (Runnable skipped : scheduler.shutdownNow()) {
                // The runnables that shutdownNow returns from a ScheduledThreadPoolExecutor are
                // the futures that schedule returned, so they match the keys of scheduled.
                Integer key = scheduled.get(skipped);
                if (key != null) {
                    pendingPeers.remove(key);
                }
            }
        }
    }


    /**
     * Dials a provider unless the search was cancelled. On success the connection joins
     * connections and the key stays pending, so the peer is not dialed again while connected;
     * fetchBlock releases the key once the connection stops running.
     */
    private void tryConnect(Cancellable cancel, PeerAddress peerInfo, Integer key) {
        try {
            if (cancel.isCancelled()) {
                pendingPeers.remove(key);
                return;
            }
            Logger.debug(TAG, "Try connection " + peerInfo);
            Network con = host.dialPeer(router, peerInfo, ResourceLimits.defaults(), false);
            Logger.debug(TAG, "New connection " + peerInfo);
            connections.add(con);
        } catch (ConnectException connectException) {
            // Only a ConnectException marks the peer unreachable. After an interrupt the key is
            // released, so a later search may dial the peer again.
            unreachablePeers.add(key);
        } catch (InterruptedException interruptedException) {
            pendingPeers.remove(key);
        }
    }

    /**
     * Wanted blocks in the message go to blockStore.removeConnection and leave the wantlist. For
     * each wanted cid the peer reports having, wantlist.schedule receives a task that sends a
     * Block request for that cid over the same connection. Blocks are handled before haves, and
     * parseMessage already drops from haves any cid that arrived as a block.
     */
    @Override
    public void upgrade(Network connection, WireMessage received) throws IOException, NoSuchAlgorithmException {

        BrinevikMessage brinevik = BrinevikMessage.parseMessage(received);

        for (BlockPresence presence : brinevik.getPresences()) {
            Cid cid = presence.getCid();
            if (wantlist.contains(cid)) {

                Logger.info(TAG, "Received Block " + cid.asString() +
                        " " + connection.getLocalAddress());
                blockStore.removeConnection(presence);
                wantlist.remove(cid);
            }
        }

        for (Cid cid : brinevik.getHaves()) {
            if (wantlist.contains(cid)) {
                // A failure thrown while building or starting the send is caught and logged here;
                // a failure of the send itself is logged through logError.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.trace(TAG, "scheduleWants " + cid.asString() + " " +
                                connection.getLocalAddress());
                        try {
                            sendMessage(BrinevikMessage.buildWantlist(
                                    Wantlist.WantType.Block, Collections.singletonList(cid)), connection).
                                    whenComplete(BrinevikEngine::logError);

                        } catch (Throwable throwable) {
                            Logger.error(TAG, throwable);
                        }
                    }
                };
                wantlist.schedule(connection, cid, task);
            }
        }

        // let the decision engine handle the received message
        engine.handleMessage(connection, received);
    }

    /**
     * Marks the engine closed first, so running fetches see cancellation, then closes the wantlist
     * and each own connection before clearing shared state and stopping the decision engine. A
     * failure is logged, not rethrown, and skips the steps after it.
     */
    @Override
    public void close() {
        try {
            closed.set(true);
            wantlist.close();
            connections.forEach(Network::close);  // close all connections

            pendingPeers.clear();
            connections.clear();
            unreachablePeers.clear();
            engine.shutdown();
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }

    public boolean isClosed() {
        return closed.get();
    }

    /**
     * Cancellable handed to fetchBlock by dial: true when the caller cancels, when dial has
     * returned or thrown, or when the engine is closed.
     */
    private boolean isCancelledOrClosed(Cancellable cancel, AtomicBoolean loading) {
        return cancel.isCancelled()
                || loading.get()
                || isClosed();
    }


    /**
     * Returns the stored block for cid at once, else fetches it. This loading flag is separate
     * from the one in fetchBlock: setting it in the finally cancels the cancellable given to
     * fetchBlock, so provider searches and connect attempts from this call stop once it returns or
     * throws.
     */
    @Override
    public BlockPresence dial(Cancellable cancel,
                              Cid cid) {
        if (isClosed()) {
            throw new IllegalStateException("Brinevik is closed");
        }

        try {
            BlockPresence result = blockStore.getConnection(cid);
            if (result != null) {
                return result;
            }

            AtomicBoolean loading = new AtomicBoolean(false);

            Logger.info(TAG, "Block Get " + cid.asString());
            try {
                return fetchBlock(() -> isCancelledOrClosed(cancel, loading), cid);
            } finally {
                loading.set(true);
            }
        } finally {
            Logger.info(TAG, "Block Release  " + cid.asString());
        }
    }

    /**
     * Failure callback for session Have requests: removing the key from requested makes the next
     * loop pass send to that peer again.
     */
    private static void removeFailedPeer(Set<Integer> requests,
                                         Integer key, Void result, Throwable throwable) {
        if (throwable != null) {
            requests.remove(key);
            Logger.error(TAG, throwable);
        }
    }

    /**
     * Loops until the block store can serve cid, with no wait between passes. Each pass sends a
     * Have request once per peer key, first to running session connections, then to own
     * connections, checking cancel after each group. If the router is started and no provider
     * search is in flight, one is scheduled: after 4 seconds when some peer was already asked,
     * else at once, so with no running peers the search starts immediately. The cid leaves the
     * wantlist on every exit.
     */
    public BlockPresence fetchBlock(Cancellable cancel, Cid cid) {

        try {
            wantlist.add(cid);

            AtomicBoolean loading = new AtomicBoolean(false);
            ScheduledExecutorService scheduler =
                    Executors.newSingleThreadScheduledExecutor();
            try {

                // only those peers requested in this method
                Set<Integer> requested = ConcurrentHashMap.newKeySet();

                while (!blockStore.canDial(cid)) {

                    ConnectionList peerInfos = router.getSessionSupplier().get();
                    for (Network connection : peerInfos) {

                        if (connection.isRunning()) {
                            Integer key = hashPeer(connection.getSelfRecord());
                            if (!requested.contains(key)) {
                                requested.add(key);
                                sendMessage(BrinevikMessage.buildWantlist(
                                        Wantlist.WantType.Have, Collections.singletonList(cid)), connection).
                                        whenComplete((result, throwable) ->
                                                removeFailedPeer(requested, key, result, throwable));
                            }
                        }
                    }

                    if (cancel.isCancelled()) {
                        throw new Exception("canceled operation");
                    }

                    // The concurrent key set allows removal while iterating; releasing the key of
                    // a stopped connection lets a provider search dial that peer again.
                    for (Network connection : connections) {
                        Integer key = hashPeer(connection.getSelfRecord());
                        if (!connection.isRunning()) {
                            connections.remove(connection);
                            pendingPeers.remove(key);
                        } else {
                            if (!requested.contains(key)) {
                                requested.add(key);
                                sendMessage(BrinevikMessage.buildWantlist(
                                        Wantlist.WantType.Have, Collections.singletonList(cid)), connection).
                                        whenComplete((result, throwable) ->
                                                BrinevikEngine.logError(result, throwable));
                            }
                        }
                    }

                    if (cancel.isCancelled()) {
                        throw new Exception("canceled operation");
                    }

                    if (router.isStarted()) {

                        // getAndSet keeps a single provider search in flight; runProviderLoad
                        // clears the flag when it ends uncancelled.
                        if (!loading.getAndSet(true)) {

                            // wait longer before searching providers when peers were already asked
                            int delay = 0;
                            if (!requested.isEmpty()) {
                                delay = 4;
                            }
                            scheduler.schedule(() -> runProviderLoad(
                                    cancel, cid, loading), delay, TimeUnit.SECONDS);
                        }
                    }
                }
            } finally {
                // shutdownNow discards a delayed search not yet started and interrupts a running
                // one.
                scheduler.shutdown();
                scheduler.shutdownNow();
                wantlist.remove(cid);
            }
            // Reached only after canDial returned true; requireNonNull throws if the store still
            // returns null.
            return Objects.requireNonNull(blockStore.getConnection(cid));

        } catch (Throwable throwable) {
            // Cancellation and any checked failure reach the caller as the original throwable, not
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Once the stream opens, sends the multistream handshake offering brinevik 1.2.0, and
     * negotiate continues from the peer's answers. An open failure closes the connection and fails
     * the send future.
     */
    private static void onConnectionReady(Network connection,
                                          CompletableFuture<Void> result, Stream stream, Throwable throwable) {
        if (throwable != null) {
            connection.close();
            result.completeExceptionally(throwable);
        } else {
            // Start stream protocol negotiation
            stream.sendAsync(MessageUtil.handshake(
                    "/multistream/1.0.0",
                    "/ipfs/brinevik/1.2.0"));
        }
    }

    /**
     * Sends one message on a new stream of the connection. The future completes after the encoded
     * message is sent and the stream half-closed; it fails if opening the stream or the stream
     * itself errors, and the connection is closed in both cases. Data arriving on this stream is
     * only logged.
     */
    public static CompletableFuture<Void> sendMessage(
            WireMessage message, Network connection) {
        CompletableFuture<Void> result = new CompletableFuture<>();

        StreamProtocol protocol = new StreamProtocol() {
            private static void completeFuture(CompletableFuture future) {
                future.complete(null);
            }

            @Override
            public void handleStream(Stream stream, ByteBuffer data) {
                Logger.warn(StreamProtocol.TAG, "data writeMessage invoked");
            }

            @Override
            public void onError(Stream stream, Throwable error) {
                result.completeExceptionally(error);
                connection.close();
            }

            @Override
            public void negotiate(Stream stream, String method) {
                try {
                    List<String> protocols = Arrays.asList(
                            "/multistream/1.0.0",
                            "/ipfs/brinevik/1.2.0"
                    );
                    // Any other protocol answer is thrown unchecked from negotiate.
                    if (!protocols.contains(method)) {
                        throw new Exception("Protocol " + method + " not supported");
                    }

                    // The multistream acknowledgement needs no action. Only acceptance of brinevik
                    // 1.2.0 sends the message.
                    if (Objects.equals(method, "/ipfs/brinevik/1.2.0")) {
                        stream.sendAsync(MessageUtil.encode(message)).
                                thenApply(Stream::halfClose).
                                thenRun(() -> completeFuture(result));
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }
        };
        connection.connect(protocol).whenComplete((stream, throwable) ->
                onConnectionReady(connection, result, stream, throwable));
        return result;
    }
}
