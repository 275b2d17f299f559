package quic;

import java.time.Instant;

import app.packet.ZeroRttPacket;

/**
 * Receives each parsed packet by its type.
 */
public interface PacketVisitor {

    Result visit(ZeroRttPacket packet, Instant timeReceived);

    enum Result {
        PROCESSED,
        IGNORED
    }
}
