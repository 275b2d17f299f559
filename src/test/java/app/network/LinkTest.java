/*
 * Checks that two Links built from the same Cid, name and numbers count as one HashSet entry, so
 * Link's equals and hashCode agree on equal content.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import buffer.ByteSequence;
import core.BlockPresence;
import core.Cid;

public class LinkTest {

    @Test
    public void equalLinksAreOneSetEntry() throws Exception {
        Cid cid = BlockPresence.fromBytes(ByteSequence.wrap("file".getBytes())).getCid();
        assertEquals(1, new HashSet<>(Arrays.asList(Link.create(cid, "file", 4, 1),
                Link.create(cid, "file", 4, 1))).size());
    }
}
