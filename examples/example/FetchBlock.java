/*
 * Runs a complete block fetch between two hosts in one process. The server puts one block in a
 * MemoryBlockStore and serves it through a ProtocolSession. The client runs a BrinevikEngine,
 * whose dial fetch starts on another thread while the main thread keeps sending want-Have messages
 * over the dialed Network. Replies on client streams pass through the StreamProtocol from
 * incoming, which prints them and hands each parsed message to the engine. Once the dial returns,
 * everything is closed.
 */
package example;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.network.Network;
import app.network.PeerRouter;
import app.network.ResourceLimits;
import app.network.Stream;
import app.network.StreamHandler;
import app.network.StreamProtocol;
import brinevik.BrinevikEngine;
import brinevik.BrinevikMessage;
import buffer.ByteSequence;
import core.BlockPresence;
import core.Cid;
import encoding.MessageUtil;
import libp2p.tls.Host;
import net.renvatec.ProtocolSession;
import proto.WireMessage;

/**
 * Two loopback hosts: a session serving a block from its store, and an engine that fetches it.
 * The example does the host's part and the caller's: it sends the server a want-Have and hands
 * what comes back on the client's incoming streams to the engine.
 */
public final class FetchBlock {
    /**
     * The protocol id matched during negotiation; BrinevikProtocol reports the same string.
     */
    private static final String BRINEVIK = "/ipfs/brinevik/1.2.0";

    public static void main(String[] args) throws Exception {
        Host serverHost = new Host();
        MemoryBlockStore serverStore = new MemoryBlockStore();
        // fromBytes hashes the data into a version-0 CID, so the client can ask for the block by
        // CID alone.
        BlockPresence block = BlockPresence.fromBytes(
                ByteSequence.wrap("hello from the server".getBytes(StandardCharsets.UTF_8)));
        // In MemoryBlockStore this call puts the block into the map under its CID.
        serverStore.removeConnection(block);
        Cid cid = block.getCid();
        ProtocolSession server = new ProtocolSession(serverStore, serverHost);
        serverHost.start(server.getTransport());
        System.out.println("1. server stores block " + cid.asString());

        Host clientHost = new Host();
        ProtocolSession client = new ProtocolSession(new MemoryBlockStore(), clientHost);
        BrinevikEngine engine = new BrinevikEngine(clientHost, client);
        // Client streams go through incoming, so every message the server sends back reaches
        // engine.upgrade.
        clientHost.start(incoming(engine));
        System.out.println("2. client engine dials " + cid.asString());
        // Connects the client to the server's self record with default limits; fetch sends its
        // wants over this Network.
        Network network = clientHost.dialPeer(client, serverHost.getSelfRecord(), ResourceLimits.defaults(), false);
        BlockPresence result = fetch(engine, network, cid);
        System.out.println("4. dial returned " + result.getCid().asString() + ": "
                + new String(result.getData().toBytes(), StandardCharsets.UTF_8));

        engine.close();
        client.close();
        server.close();
        clientHost.close();
        serverHost.close();
    }

    /**
     * Dials the CID on the engine and sends the peer a want-Have until the dial returns.
     */
    public static BlockPresence fetch(BrinevikEngine engine, Network network, Cid cid) throws Exception {
        // dial does not return until it has the block, so it runs on the common pool while this
        // thread keeps sending wants; the supplier handed to it always answers false.
        CompletableFuture<BlockPresence> fetched = CompletableFuture.supplyAsync(() -> engine.dial(() -> false, cid));
        // Each pass sends one want-Have and then waits up to one second; the loop ends only by
        // returning the block or by an exception.
        while (true) {
            System.out.println("3. client sends the server a want-Have");
            BrinevikEngine.sendMessage(BrinevikMessage.buildWantlist(WireMessage.Wantlist.WantType.Have,
                    Collections.singletonList(cid)), network);
            try {
                // A failed dial surfaces here as an ExecutionException and leaves fetch; only a
                // timeout leads to another round.
                return fetched.get(1, TimeUnit.SECONDS);
            } catch (TimeoutException noAnswerYet) {
                // the dial had not put the CID on its wantlist yet: ask again
            }
        }
    }

    /**
     * Accepts the block-exchange protocol and hands each message to the handler.
     */
    public static StreamProtocol incoming(StreamHandler handler) {
        return new StreamProtocol() {
            @Override
            public void negotiate(Stream stream, String protocolId) {
                // Answers with the requested id when it is the block-exchange one and with "na"
                // otherwise, framed as a multistream token by MessageUtil.encode.
                stream.sendAsync(MessageUtil.encode(protocolId.equals(BRINEVIK) ? BRINEVIK : "na"));
            }

            @Override
            public void handleStream(Stream stream, ByteBuffer data)
                    throws IOException, GeneralSecurityException {
                WireMessage message = WireMessage.parseFrom(data);
                // Presences and payloads are printed only for the trace; the whole message still
                // goes to the handler.
                for (WireMessage.BlockPresence presence : message.getBlockPresencesList()) {
                    System.out.println("   client receives " + presence.getType() + " for "
                            + Cid.fromBytes(presence.getCid().toByteArray()).asString());
                }
                for (WireMessage.Block payload : message.getPayloadList()) {
                    System.out.println("   client receives a block of " + payload.getData().size() + " bytes");
                }
                handler.upgrade(stream.getNetwork(), message);
            }

            @Override
            public void onError(Stream stream, Throwable throwable) {
                // A stream that reports an error is closed, not retried.
                stream.close();
            }
        };
    }

    /**
     * An in-memory block store: the PeerRouter that the library's caller hands in.
     */
    public static final class MemoryBlockStore implements PeerRouter {
        /**
         * Cid equality and hash come from its byte form, so two Cid objects for the same block
         * find the same entry.
         */
        private final Map<Cid, BlockPresence> blocks = new ConcurrentHashMap<>();

        @Override
        public BlockPresence getConnection(Cid cid) {
            // Returns null when the CID is not stored.
            return blocks.get(cid);
        }

        @Override
        public boolean canDial(Cid cid) {
            return blocks.containsKey(cid);
        }

        @Override
        public void removeConnection(BlockPresence block) {
            // Stores the block, replacing any earlier one under the same CID.
            blocks.put(block.getCid(), block);
        }

        @Override
        public void addPeers(List<Cid> peers) {
        }
    }
}
