/*
 * Tests ProtocolSession as the server end of two in-process hosts. The server Host hands incoming
 * streams to the session's transport and a client Host dials it. Each test either runs a
 * BrinevikEngine fetch end to end or sends raw wantlist messages and reads the replies that a
 * StreamHandler puts in a queue. JUnit builds a new instance for each test, so every test gets
 * fresh hosts, store and session, and close shuts the session before both hosts.
 */
package net.renvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import app.network.Cancellable;
import app.network.Network;
import app.network.Protocol;
import app.network.ResourceLimits;
import app.network.Stream;
import app.network.StreamHandler;
import app.network.StreamProtocol;
import brinevik.BrinevikEngine;
import buffer.ByteSequence;
import core.BlockPresence;
import core.Cid;
import encoding.MessageUtil;
import example.FetchBlock;
import example.FetchBlock.MemoryBlockStore;
import libp2p.tls.Host;
import proto.WireMessage;
import proto.WireMessage.Wantlist;

public class ProtocolSessionTest {
    private final Host serverHost = new Host();
    private final Host clientHost = new Host();
    private final MemoryBlockStore store = new MemoryBlockStore();
    private final ProtocolSession session = new ProtocolSession(store, serverHost);
    /**
     * Filled by the handler's upgrade in sessionAnswersHaveBlockAndDontHave and drained by ask,
     * one reply per request.
     */
    private final BlockingQueue<WireMessage> answers = new LinkedBlockingQueue<>();
    private final BlockPresence block;

    public ProtocolSessionTest() throws Exception {
        block = BlockPresence.fromBytes(ByteSequence.wrap("served".getBytes()));
        // The tests below expect the session to answer Have for this block and to send its bytes,
        // so after this call the block is in the store the session serves.
        store.removeConnection(block);
        // Must come before any stream is opened: connect on a Connection fails with
        // ConnectException while the server Host has no protocol.
        serverHost.start(session.getTransport());
    }

    @After
    public void close() {
        session.close();
        serverHost.close();
        clientHost.close();
    }

    private Network connect(StreamProtocol incoming) throws Exception {
        // The client's protocol only takes streams that the server opens towards it;
        // unknownProtocolGetsNa passes null because it only dials out.
        clientHost.start(incoming);
        return clientHost.dialPeer(null, serverHost.getSelfRecord(), ResourceLimits.defaults(), false);
    }

    private WireMessage ask(Network network, Cid cid, Wantlist.WantType type, boolean sendDontHave)
            throws Exception {
        BrinevikEngine.sendMessage(WireMessage.newBuilder().setWantlist(Wantlist.newBuilder().addEntries(
                Wantlist.Entry.newBuilder().setCid(ByteString.copyFrom(cid.toBytes())).setWantType(type)
                        .setSendDontHave(sendDontHave))).build(), network);
        // poll gives null after five seconds without a reply, so a missing answer fails the
        // caller's next line instead of blocking the test.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test(timeout = 30000)
    public void engineFetchesBlockFromSession() throws Exception {
        // The client needs its own session over an empty store; its engine's replies arrive on
        // streams the server opens, which FetchBlock.incoming handles.
        ProtocolSession client = new ProtocolSession(new MemoryBlockStore(), clientHost);
        BrinevikEngine engine = new BrinevikEngine(clientHost, client);
        Network network = connect(FetchBlock.incoming(engine));
        BlockPresence fetched = FetchBlock.fetch(engine, network, block.getCid());
        assertArrayEquals("served".getBytes(), fetched.getData().toBytes());
        engine.close();
        client.close();
    }

    @Test
    public void sessionAnswersHaveBlockAndDontHave() throws Exception {
        Network network = connect(FetchBlock.incoming(new StreamHandler() {
            @Override
            public BlockPresence dial(Cancellable cancellable, Cid peer) {
                return null;
            }

            @Override
            public void upgrade(Network stream, WireMessage message) {
                // Each message the session sends back lands here for ask to poll.
                answers.add(message);
            }

            @Override
            public void close() {
            }
        }));
        // A Have want is answered with a presence entry, not with the block data.
        WireMessage have = ask(network, block.getCid(), Wantlist.WantType.Have, false);
        assertEquals(WireMessage.BlockPresenceType.Have, have.getBlockPresences(0).getType());

        WireMessage sent = ask(network, block.getCid(), Wantlist.WantType.Block, false);
        // A Block want returns the bytes themselves as the first payload entry.
        assertEquals(ByteString.copyFromUtf8("served"), sent.getPayload(0).getData());

        Cid missing = BlockPresence.fromBytes(ByteSequence.wrap("missing".getBytes())).getCid();
        // With sendDontHave set, a block the store lacks is answered with a DontHave presence that
        // carries the CID that was asked for.
        WireMessage dontHave = ask(network, missing, Wantlist.WantType.Block, true);
        assertEquals(WireMessage.BlockPresenceType.DontHave, dontHave.getBlockPresences(0).getType());
        assertArrayEquals(missing.toBytes(), dontHave.getBlockPresences(0).getCid().toByteArray());
    }

    @Test
    public void unknownProtocolGetsNa() throws Exception {
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        Network network = connect(null);
        // The handler only records each token passed to negotiate; get() returns at once because
        // the loopback completes the future immediately.
        Stream stream = network.connect(new StreamProtocol() {
            @Override
            public void negotiate(Stream stream, String protocolId) {
                tokens.add(protocolId);
            }

            @Override
            public void handleStream(Stream stream, ByteBuffer data) {
            }

            @Override
            public void onError(Stream stream, Throwable throwable) {
            }
        }).get();
        // The accepting Host answers the multistream header itself, then hands /unknown/1.0.0 to
        // the session's transport, which replies na; both tokens reach negotiate in that order.
        stream.sendAsync(MessageUtil.handshake("/multistream/1.0.0", "/unknown/1.0.0"));
        assertEquals("/multistream/1.0.0", tokens.poll(5, TimeUnit.SECONDS));
        assertEquals("na", tokens.poll(5, TimeUnit.SECONDS));
    }

    /**
     * An id with no-op handlers is enough for registration checks.
     */
    private static Protocol named(String id) {
        return new Protocol() {
            @Override
            public String getProtocolId() {
                return id;
            }

            @Override
            public void process(Stream stream, ByteBuffer data) {
            }

            @Override
            public void finish(Stream stream) {
            }
        };
    }

    @Test
    public void registrationRules() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("/ipfs/ping/1.0.0", "/ipfs/id/1.0.0", "/ipfs/kad/1.0.0",
                "/libp2p/circuit/relay/0.2.0/hop", "/ipfs/brinevik/1.2.0")), session.getProtocolIds());
        assertThrows(NullPointerException.class, () -> session.registerProtocol(named(null)));
        // An empty id, one without a leading slash and one already registered are each rejected.
        for (String bad : new String[]{"", "x/1.0.0", "/ipfs/ping/1.0.0"}) {
            assertThrows(Exception.class, () -> session.registerProtocol(named(bad)));
        }
        session.registerProtocol(named("/custom/1.0.0"));
        // The five defaults plus /custom/1.0.0.
        assertEquals(6, session.getProtocols().size());
        session.close();
        // Once closed, the session refuses new protocols; the @After method closes it a second
        // time.
        assertThrows(IllegalStateException.class, () -> session.registerProtocol(named("/late/1.0.0")));
    }
}
