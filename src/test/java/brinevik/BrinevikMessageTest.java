/*
 * Round-trips BrinevikMessage's builders and parsers through the WireMessage protobuf. It covers
 * wantlists, block messages read from a MemoryBlockStore, have and don't-have presences with raw
 * blocks, and the routing of wantlist entries to four callbacks. The cid helper gives equal Cids
 * for equal strings, which lets assertions rebuild expected values by calling it again.
 */
package brinevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import buffer.ByteSequence;
import core.BlockPresence;
import core.Cid;
import core.CidFactory;
import example.FetchBlock.MemoryBlockStore;
import proto.WireMessage;
import proto.WireMessage.Wantlist;

public class BrinevikMessageTest {

    static Cid cid(String data) throws Exception {
        // Hashes the string's bytes under one fixed four-byte prefix, so a given string yields
        // equal Cids on every call.
        return CidFactory.fromPrefix(CidFactory.parsePrefix(new byte[]{1, 0x55, 0x12, 32}), data.getBytes());
    }

    /**
     * Builds one entry from the Cid's bytes and the given want type, cancel flag and sendDontHave
     * flag; priority keeps its protobuf default.
     */
    static Wantlist.Entry entry(Cid cid, Wantlist.WantType type, boolean cancel, boolean sendDontHave) {
        return Wantlist.Entry.newBuilder().setCid(ByteString.copyFrom(cid.toBytes())).setWantType(type)
                .setCancel(cancel).setSendDontHave(sendDontHave).build();
    }

    @Test
    public void wantlistCarriesCidsInPriorityOrder() throws Exception {
        // Serialized and parsed again, so the checks see what goes on the wire.
        WireMessage message = WireMessage.parseFrom(BrinevikMessage.buildWantlist(
                Wantlist.WantType.Have, Arrays.asList(cid("a"), cid("b"))).toByteArray());
        List<Wantlist.Entry> entries = message.getWantlist().getEntriesList();
        assertEquals(cid("a"), Cid.fromBytes(entries.get(0).getCid().toByteArray()));
        assertEquals(Wantlist.WantType.Have, entries.get(1).getWantType());
        // Only the second entry's priority is pinned: one below Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE - 1, entries.get(1).getPriority());
        // An empty Cid list is refused instead of producing an empty wantlist.
        assertThrows(Exception.class,
                () -> BrinevikMessage.buildWantlist(Wantlist.WantType.Have, Collections.emptyList()));
    }

    @Test
    public void blockMessageParsesBackToTheBlock() throws Exception {
        MemoryBlockStore store = new MemoryBlockStore();
        Cid cid = cid("data");
        // The block is put into the store through removeConnection, and buildBlockMessage then
        // reads it back by Cid.
        store.removeConnection(BlockPresence.fromBlock(cid, ByteSequence.wrap("data".getBytes())));

        BrinevikMessage parsed = BrinevikMessage.parseMessage(BrinevikMessage.buildBlockMessage(store, cid));
        // The single parsed presence must carry both the same Cid and the same bytes.
        BlockPresence block = parsed.getPresences().iterator().next();
        assertEquals(cid, block.getCid());
        assertArrayEquals("data".getBytes(), block.getData().toBytes());
    }

    @Test
    public void rawBlocksAndPresencesParse() throws Exception {
        Cid held = cid("x");
        // mergeFrom on a protobuf builder appends repeated fields, so the have and don't-have
        // presences end up in one message, plus a raw block given only as bytes.
        WireMessage message = BrinevikMessage.buildHave(held).toBuilder()
                .mergeFrom(BrinevikMessage.buildDontHave(cid("y")))
                .addBlocks(ByteString.copyFromUtf8("raw")).build();
        BrinevikMessage parsed = BrinevikMessage.parseMessage(message);
        // Only the have Cid is listed among the haves; the don't-have for y is not.
        assertEquals(Collections.singletonList(held), parsed.getHaves());
        // The raw block is sent as bare bytes, so the parser must derive the same Cid that
        // BlockPresence.fromBytes computes from them.
        assertEquals(BlockPresence.fromBytes(ByteSequence.wrap("raw".getBytes())).getCid(),
                parsed.getPresences().iterator().next().getCid());
    }

    @Test
    public void entriesRouteByCancelHoldingAndDontHave() throws Exception {
        MemoryBlockStore store = new MemoryBlockStore();
        Cid held = cid("held");
        store.removeConnection(BlockPresence.fromBlock(held, ByteSequence.wrap("held".getBytes())));
        // Five entries: one for each route, plus one that matches none.
        WireMessage message = WireMessage.newBuilder().setWantlist(Wantlist.newBuilder()
                .addEntries(entry(cid("gone"), Wantlist.WantType.Block, true, true))
                .addEntries(entry(held, Wantlist.WantType.Block, false, false))
                .addEntries(entry(held, Wantlist.WantType.Have, false, false))
                .addEntries(entry(cid("missing"), Wantlist.WantType.Have, false, true))
                .addEntries(entry(cid("quiet"), Wantlist.WantType.Block, false, false))).build();
        List<String> routed = new ArrayList<>();
        // Callbacks in order are cancel, block, don't-have and have; each records its route and
        // Cid.
        BrinevikMessage.dispatchEntries(store, message,
                cid -> routed.add("cancel " + cid), cid -> routed.add("block " + cid),
                cid -> routed.add("dontHave " + cid), cid -> routed.add("have " + cid));
        // The cancel flag wins over sendDontHave for gone. The held Cid routes to block or have by
        // its want type, and missing with sendDontHave routes to dontHave. quiet, neither held nor
        // asking for a don't-have, is dropped, and entry order is kept.
        assertEquals(Arrays.asList("cancel " + cid("gone"), "block " + held, "have " + held,
                "dontHave " + cid("missing")), routed);
    }
}
