/*
 * Tests the 0-RTT packet's first-byte mask and its text form, using version 1 and empty byte
 * arrays.
 */
package app.packet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import quic.Version;

public class ZeroRttPacketTest {

    @Test
    public void firstByteCarriesPacketNumberLength() {
        // Each number pairs with the mask at the same index. The low two bits rise by one each
        // time the number needs another byte: 0 and 0xFF give 0xD0, and 0x1000000 gives 0xD3.
        long[] numbers = {0, 0xFF, 0x100, 0xFFFF, 0x10000, 0x1000000};
        int[] firstBytes = {0xD0, 0xD0, 0xD1, 0xD1, 0xD2, 0xD3};
        for (int i = 0; i < numbers.length; i++) {
            ZeroRttPacket packet = new ZeroRttPacket(new Version(1), numbers[i], new byte[0], new byte[0], null);
            assertEquals((byte) firstBytes[i], packet.headerMask());
        }
    }

    @Test
    public void textShowsUnknownNumberAndSize() {
        // With no packet number, the number field shows "."; the second assertion, with number 7,
        // differs only in that field.
        assertEquals("Packet Z|.|Z|.|0  ", new ZeroRttPacket(new Version(1)).toString());
        assertEquals("Packet Z|7|Z|.|0  ",
                new ZeroRttPacket(new Version(1), 7, new byte[0], new byte[0], null).toString());
    }
}
