/*
 * Transport contract plus the frame-length reading that all transports share. For each call,
 * readerFor produces a BufferReader that reads a length prefix from the buffer and returns a newly
 * allocated buffer of that capacity for the frame body. The prefix format depends on the transport
 * type, and the returned buffer has the right size but holds no data.
 */
package app.network;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import logging.Logger;
import encoding.MessageUtil;

public interface Transport {
    String TAG = beginTag();
    TransportType getType();
    Stream getStream();

    private static String beginTag() {
        return "a0";
    }
    static BufferReader readerFor(Transport transport) {
        // The type is looked up on every read, so a transport whose type changes switches prefix
        // format on its next read.
        return buffer -> readWithTransport(transport, buffer);
    }


    private static ByteBuffer readUnsignedVarint(ByteBuffer buffer) throws IOException {
        Objects.requireNonNull(buffer);
        int length = MessageUtil.readUnsignedVarint(buffer);
        Logger.debug(TAG, "unsignedVarintReader Length " + length);
        // A frame is at most the default per-peer memory, 4 MiB (ResourceLimits.defaults).
        if (length < 0 || length > 4 * 1024 * 1024) {
            throw new IOException("invalid length " + length);
        }
        // For example, a prefix of 300 gives a 300-byte buffer at position 0 with limit 300.
        return ByteBuffer.allocate(length);
    }

    private static ByteBuffer readBigEndianShort(ByteBuffer buffer) {
        Objects.requireNonNull(buffer);
        int length = MessageUtil.readUnsignedShort(buffer);
        // Unlike the varint path, no upper bound is checked here.
        Logger.debug(TAG, "bigEndianUnsignedShortReader Length " + length);
        return ByteBuffer.allocate(length);
    }

    // Plain transports use a varint length prefix, all others a big-endian unsigned short.
    private static ByteBuffer readWithTransport(Transport transport, ByteBuffer buffer)
            throws IOException {
        switch (transport.getType()) {
            case SECURED:
            case HANDSHAKE:
            case MUXED:
                return readBigEndianShort(buffer);
            case PLAIN:
                return readUnsignedVarint(buffer);
            // Guards against any enum constant without a case above; all four current constants
            // are handled.
            default:
                throw new IllegalStateException("not supported transport reader");
        }
    }

    enum TransportType {
        PLAIN,
        HANDSHAKE,
        SECURED,
        MUXED
    }
}
