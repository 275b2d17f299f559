/*
 * Converts between wire protobuf messages and block-exchange data. Static builders create outgoing
 * wantlist, block, Have and DontHave messages, and parseMessage turns an incoming message into
 * delivered blocks keyed by cid plus the cids the peer reports having. dispatchEntries routes the
 * wantlist entries of an incoming message to callbacks, depending on what the block store can
 * serve.
 */
package brinevik;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import proto.WireMessage;
import proto.WireMessage.BlockPresenceType;
import proto.WireMessage.Wantlist;

import com.google.protobuf.ByteString;

import buffer.ByteSequence;

import core.BlockPresence;
import core.Cid;
import core.CidFactory;

import app.network.PeerRouter;

public final class BrinevikMessage {
    /**
     * Delivered blocks keyed by cid; a cid delivered twice keeps the last parsed copy.
     */
    private final HashMap<Cid, BlockPresence> presences = new HashMap<>();

    /**
     * Cids reported as Have that were not also delivered as blocks in the same message.
     */
    private final List<Cid> haves = new ArrayList<>();

    /**
     * Builds a partial wantlist (full is false) with one entry per cid in list order and
     * priorities counting down from Integer.MAX_VALUE, so two cids get MAX_VALUE and MAX_VALUE -
     * 1. Entries never cancel and never ask for DontHave replies. An empty list throws.
     */
    public static WireMessage buildWantlist(
            Wantlist.WantType wantType, List<Cid> cids) throws Exception {
        if (cids.isEmpty()) {
            throw new Exception("no cids defined");
        }
        List<Wantlist.Entry> wants = new ArrayList<>();
        int priority = Integer.MAX_VALUE;
        for (Cid cid : cids) {
            Wantlist.Entry entry = Wantlist.Entry.newBuilder()
                    .setCid(ByteString.copyFrom(cid.toBytes()))
                    .setPriority(priority)
                    .setCancel(false)
                    .setWantType(wantType)
                    .setSendDontHave(false).build();
            wants.add(entry);
            priority--;
        }

        WireMessage.Builder builder = WireMessage.newBuilder();
        Wantlist.Builder wantlistBuilder = Wantlist.newBuilder();
        for (Wantlist.Entry entry : wants) {
            wantlistBuilder.addEntries(entry);
        }
        wantlistBuilder.setFull(false);
        builder.setWantlist(wantlistBuilder.build());
        builder.setPendingBytes(0);
        return builder.build();
    }

    /**
     * Reads blocks from both the raw blocks field and the payload field, where the cid is built
     * from the prefix and the data. Presence entries come last, so the containsKey check sees
     * every delivered block; DontHave entries are dropped.
     */
    public static BrinevikMessage parseMessage(WireMessage msg) throws IOException, NoSuchAlgorithmException {

        BrinevikMessage message = new BrinevikMessage();
        for (ByteString data : msg.getBlocksList()) {
            BlockPresence presence = BlockPresence.fromBytes(ByteSequence.wrap(data.toByteArray()));
            message.presences.put(presence.getCid(), presence);
        }

        List<WireMessage.Block> blocks = msg.getPayloadList();
        for (WireMessage.Block block : blocks) {
            Cid cid = CidFactory.fromPrefix(CidFactory.parsePrefix(block.getPrefix().toByteArray()),
                    block.getData().toByteArray());
            BlockPresence presence = BlockPresence.fromBlock(cid, ByteSequence.wrap(block.getData().toByteArray()));
            message.presences.put(presence.getCid(), presence);
        }

        List<WireMessage.BlockPresence> presences = msg.getBlockPresencesList();
        for (WireMessage.BlockPresence presence : presences) {
            Cid cid = Cid.fromBytes(presence.getCid().toByteArray());
            Objects.requireNonNull(cid);
            if (!message.presences.containsKey(cid)) {
                if (presence.getType() == BlockPresenceType.Have) {
                    message.haves.add(cid);
                }
            }
        }
        return message;
    }

    /**
     * Builds a payload message that carries the stored block for cid as prefix and data; throws
     * NullPointerException when the store has no block for cid.
     */
    public static WireMessage buildBlockMessage(PeerRouter blockStore, Cid cid) {

        WireMessage.Builder builder = WireMessage.newBuilder();
        BlockPresence presence = blockStore.getConnection(cid);
        Objects.requireNonNull(presence);
        builder.addPayload(WireMessage.Block.newBuilder()
                .setPrefix(ByteString.copyFrom(presence.getCid().getPrefix()))
                .setData(ByteString.copyFrom(presence.getData().toBytes())).build());
        builder.setPendingBytes(0);
        return builder.build();
    }

    public static WireMessage buildDontHave(Cid cid) {

        WireMessage.Builder builder = WireMessage.newBuilder();
        builder.addBlockPresences(WireMessage.BlockPresence.newBuilder()
                .setType(BlockPresenceType.DontHave)
                .setCid(ByteString.copyFrom(cid.toBytes())));
        builder.setPendingBytes(0);
        return builder.build();
    }

    /**
     * For each non-cancel entry whose block the store can serve, a Block want goes to onBlock and
     * any other want type to onHave. An entry for a block the store cannot serve reaches
     * onDontHave only when the peer asked for DontHave replies, and cancel entries go to onCancel.
     */
    public static void dispatchEntries(PeerRouter blockStore,
                                       WireMessage received,
                                       Consumer<Cid> onCancel,
                                       Consumer<Cid> onBlock,
                                       Consumer<Cid> onDontHave,
                                       Consumer<Cid> onHave) {
        Wantlist wantlist = received.getWantlist();
        List<Wantlist.Entry> entries = wantlist.getEntriesList();
        for (Wantlist.Entry entry : entries) {
            if (!entry.getCancel()) {
                Cid cid = Cid.fromBytes(entry.getCid().toByteArray());
                Objects.requireNonNull(cid);
                if (blockStore.canDial(cid)) {
                    boolean wantBlock = entry.getWantType() == Wantlist.WantType.Block;
                    if (wantBlock) {
                        onBlock.accept(cid);
                    } else {
                        onHave.accept(cid);
                    }
                } else {
                    if (entry.getSendDontHave()) {
                        onDontHave.accept(cid);
                    }
                }
            } else {
                onCancel.accept(Cid.fromBytes(entry.getCid().toByteArray()));
            }
        }
    }

    public static WireMessage buildHave(Cid cid) {

        WireMessage.Builder builder = WireMessage.newBuilder();
        builder.addBlockPresences(WireMessage.BlockPresence.newBuilder()
                .setType(BlockPresenceType.Have)
                .setCid(ByteString.copyFrom(cid.toBytes())));
        builder.setPendingBytes(0);
        return builder.build();
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<BlockPresence> getPresences() {
        return presences.values();
    }

    public List<Cid> getHaves() {
        return haves;
    }
}
