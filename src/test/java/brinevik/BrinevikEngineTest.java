/*
 * Tests BrinevikEngine.dial against an in-memory block store. A block already in the store comes
 * back at once, a wanted block arrives once a peer's block message is passed to upgrade, and a
 * cancelled or closed engine refuses to dial. The boolean supplier given to dial acts as the
 * cancel check, with true failing the call.
 */
package brinevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;

import app.network.Network;
import app.network.ResourceLimits;
import buffer.ByteSequence;
import core.BlockPresence;
import core.Cid;
import example.FetchBlock.MemoryBlockStore;
import libp2p.tls.Host;
import net.renvatec.ProtocolSession;

public class BrinevikEngineTest {
    private final Host host = new Host();
    private final MemoryBlockStore store = new MemoryBlockStore();
    private final ProtocolSession node = new ProtocolSession(store, host);
    private final BrinevikEngine engine = new BrinevikEngine(host, node);

    @After
    public void close() {
        engine.close();
        node.close();
        host.close();
    }

    @Test
    public void heldBlockComesWithoutNetwork() throws Exception {
        BlockPresence block = BlockPresence.fromBytes(ByteSequence.wrap("held".getBytes()));
        // The store is given the block through removeConnection, so dial finds it locally and
        // needs no connected peer.
        store.removeConnection(block);
        // assertSame shows that the stored object itself comes back.
        assertSame(block, engine.dial(() -> false, block.getCid()));
    }

    @Test
    public void dialWaitsForUpgradeToBringTheBlock() throws Exception {
        Cid cid = BrinevikMessageTest.cid("wanted");
        // A second store holds the block, so only the block message built from it can bring the
        // data.
        MemoryBlockStore peer = new MemoryBlockStore();
        peer.removeConnection(BlockPresence.fromBlock(cid, ByteSequence.wrap("wanted".getBytes())));
        // dial blocks, so it runs on another thread while this one feeds it messages.
        CompletableFuture<BlockPresence> dial = CompletableFuture.supplyAsync(() -> engine.dial(() -> false, cid));
        // A connection from the host to its own record; upgrade takes it along with the message.
        Network connection = host.dialPeer(node, host.getSelfRecord(), ResourceLimits.defaults(), false);
        BlockPresence block = null;
        // Resends the message every 100 ms until dial completes, so the test does not depend on
        // when dial starts waiting.
        while (block == null) {
            engine.upgrade(connection, BrinevikMessage.buildBlockMessage(peer, cid));
            try {
                block = dial.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException notYetWanted) {
                // dial has not put the CID on its wantlist yet
            }
        }
        assertEquals(cid, block.getCid());
        assertArrayEquals("wanted".getBytes(), block.getData().toBytes());
    }

    @Test
    public void cancelledOrClosedDialThrows() throws Exception {
        Cid cid = BrinevikMessageTest.cid("missing");
        // A cancel check that is true at once makes dial fail for a Cid nobody holds, with the
        // exact message asserted below.
        Exception cancelled = assertThrows(Exception.class, () -> engine.dial(() -> true, cid));
        assertEquals("canceled operation", cancelled.getMessage());
        // Once the engine is closed, dial throws IllegalStateException. The @After method then
        // runs close on an already closed engine.
        engine.close();
        assertThrows(IllegalStateException.class, () -> engine.dial(() -> false, cid));
    }
}
