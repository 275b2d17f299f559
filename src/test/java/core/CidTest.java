/*
 * Tests Cid encoding. A Cid built from a four-byte prefix and data survives round trips through
 * bytes, prefix and text, as does a Cid made by BlockPresence.fromBytes. An unknown hash prefix
 * and malformed bytes are refused.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.NoSuchAlgorithmException;

import org.junit.Test;

import buffer.ByteSequence;

public class CidTest {
    private static final byte[] DATA = "block".getBytes();

    @Test
    public void versionOneRoundTripsThroughBytesPrefixAndText() throws Exception {
        Cid cid = CidFactory.fromPrefix(CidFactory.parsePrefix(new byte[]{1, 0x55, 0x12, 32}), DATA);
        // toBytes followed by fromBytes must give an equal Cid, and so must rebuilding from the
        // extracted prefix with the same data.
        assertEquals(cid, Cid.fromBytes(cid.toBytes()));
        assertArrayEquals(new byte[]{1, 0x55, 0x12, 32}, cid.getPrefix());
        assertEquals(cid, CidFactory.fromPrefix(CidFactory.parsePrefix(cid.getPrefix()), DATA));
        // Only the start of the text form is checked, so the assertion does not depend on the
        // digest.
        assertTrue(cid.asString().startsWith("bafkrei"));
        assertEquals(32, cid.multihash().digest().length);
    }

    @Test
    public void rawBlockHasVersionZeroCid() throws Exception {
        Cid cid = BlockPresence.fromBytes(ByteSequence.wrap(DATA)).getCid();
        // The whole encoding is expected to be 34 bytes, and it must still round-trip and be
        // rebuilt from its own prefix.
        assertEquals(34, cid.toBytes().length);
        assertEquals(cid, Cid.fromBytes(cid.toBytes()));
        assertEquals(cid, CidFactory.fromPrefix(CidFactory.parsePrefix(cid.getPrefix()), DATA));
        assertTrue(cid.asString().startsWith("Qm"));
    }

    @Test
    public void unknownHashAndBadBytesAreRefused() {
        // A prefix differing from the valid one in its last two bytes names a hash the factory
        // lacks, so building fails with NoSuchAlgorithmException.
        assertThrows(NoSuchAlgorithmException.class,
                () -> CidFactory.fromPrefix(CidFactory.parsePrefix(new byte[]{1, 0x55, 0x13, 64}), DATA));
        // The valid prefix followed by one stray byte is refused.
        assertThrows(IllegalArgumentException.class, () -> Cid.fromBytes(new byte[]{1, 0x55, 0x12, 32, 1}));
        // A first byte of 2 followed by three more bytes is refused as well.
        assertThrows(IllegalArgumentException.class, () -> Cid.fromBytes(new byte[]{2, 0x55, 0x12, 0}));
    }
}
