/*
 * Checks that Transport.readerFor reads a frame's length prefix according to the transport's type,
 * with the returned buffer's capacity equal to the length read. PLAIN reads a varint, while the
 * TLS transport and MUXED read a big-endian unsigned short.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

import quic.Connection;
import transport.TlsTransport;

public class TransportTest {

    /**
     * Builds a bare Transport of the given type with no stream, which is enough for readerFor to
     * choose by type.
     */
    private static Transport of(Transport.TransportType type) {
        return new Transport() {
            @Override
            public TransportType getType() {
                return type;
            }

            @Override
            public Stream getStream() {
                return null;
            }
        };
    }

    @Test
    public void readerTakesLengthByTransportType() throws IOException {
        byte[] frame = {(byte) 0xAC, 0x02};
        // As a varint, 0xAC gives its low seven bits, 44, and sets the continue bit; then 0x02
        // adds 2 × 128 = 256, for 300.
        assertEquals(300, Transport.readerFor(of(Transport.TransportType.PLAIN))
                .read(ByteBuffer.wrap(frame)).capacity());
        // Read as one big-endian unsigned short, the same two bytes give 0xAC02 = 44034.
        assertEquals(0xAC02, Transport.readerFor(new TlsTransport(new Connection()))
                .read(ByteBuffer.wrap(frame)).capacity());
        assertEquals(0xAC02, Transport.readerFor(of(Transport.TransportType.MUXED))
                .read(ByteBuffer.wrap(frame)).capacity());
        // A lone byte with its continue bit set ends before the length does.
        assertThrows(IOException.class, () -> Transport.readerFor(of(Transport.TransportType.PLAIN))
                .read(ByteBuffer.wrap(new byte[]{(byte) 0x80})));
        // Four continuing bytes followed by a fifth give a length the reader refuses.
        assertThrows(IOException.class, () -> Transport.readerFor(of(Transport.TransportType.PLAIN))
                .read(ByteBuffer.wrap(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 1})));
    }
}
