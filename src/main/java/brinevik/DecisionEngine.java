/*
 * Turns each incoming wantlist into replies queued per connection. For each entry,
 * BrinevikMessage.dispatchEntries decides which of four callbacks runs. Three of them queue a
 * block, DontHave or Have reply through answer, and the fourth cancels a queued reply. Replies run
 * one at a time on a single thread, and each stays in pending until it starts.
 */
package brinevik;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import app.network.Network;
import app.network.PeerRouter;
import core.Cid;
import libp2p.tls.Host;
import logging.Logger;
import proto.WireMessage;

/**
 * Answers the wantlists that peers send: the block, Have or DontHave, each sent back over the
 * connection the wantlist came on. A cancel drops that CID's answer while it is still pending.
 */
public final class DecisionEngine {
    private static final String TAG = "DecisionEngine";
    private final PeerRouter blockStore;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * For each connection, the reply queued for each CID that has not started yet.
     */
    private final Map<Network, Map<Cid, Future<?>>> pending = new ConcurrentHashMap<>();

    public DecisionEngine(PeerRouter blockStore, Host host) {
        this.blockStore = blockStore;
    }

    public void handleMessage(Network connection, WireMessage message) {
        Map<Cid, Future<?>> answers = pending.computeIfAbsent(connection, key -> new ConcurrentHashMap<>());
        BrinevikMessage.dispatchEntries(blockStore, message,
                cid -> {
                    Future<?> answer = answers.remove(cid);
                    if (answer != null) {
                        // cancel(false) does not interrupt a reply that is already sending; a task
                        // cancelled before it runs sends nothing.
                        answer.cancel(false);
                    }
                },
                cid -> answer(answers, connection, cid, BrinevikMessage.buildBlockMessage(blockStore, cid)),
                cid -> answer(answers, connection, cid, BrinevikMessage.buildDontHave(cid)),
                cid -> answer(answers, connection, cid, BrinevikMessage.buildHave(cid)));
    }

    private void answer(Map<Cid, Future<?>> answers, Network connection, Cid cid, WireMessage message) {
        FutureTask<Void> task = new FutureTask<>(() -> BrinevikEngine.sendMessage(message, connection)
                .whenComplete((result, throwable) -> {
                    if (throwable != null) {
                        Logger.error(TAG, throwable);
                    }
                }), null);
        // Registered before it is queued, so a cancel arriving in between still finds it. A second
        // reply for the same CID replaces the entry, and a later cancel reaches only that newer
        // one.
        answers.put(cid, task);
        executor.execute(() -> {
            // The two-argument remove drops the entry only if it still holds this task, so a newer
            // reply for the CID stays cancellable.
            answers.remove(cid, task);
            task.run();
        });
    }

    public void shutdown() {
        // Replies still queued are dropped unsent.
        executor.shutdownNow();
        pending.clear();
    }
}
