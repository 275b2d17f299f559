/*
 * Base type for QUIC packets. It holds the version, the frames, the packet number and size, and
 * the payload, associated data and keys used to protect the packet. Subclasses supply the header
 * byte, packet-number length, header and body writing, header mask, visitor dispatch, packet type
 * and encryption level.
 */
package app.packet;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import crypto.Keys;
import quic.EncryptionLevel;
import quic.PacketType;
import quic.PacketVisitor;
import quic.Version;

/**
 * A QUIC packet. Packet number and size are -1 while unknown.
 */
public abstract class Packet {
    protected final Version version;
    protected final List<Object> frames = new ArrayList<>();
    protected long packetNumber = -1;
    protected int packetSize = -1;
    protected byte[] payload;
    protected byte[] associatedData;
    protected Keys keys;

    /**
     * For a packet whose number is not yet known: packetNumber and packetSize both stay -1.
     */
    protected Packet(Version version) {
        this.version = version;
    }

    /**
     * Takes a known packet number with its payload, associated data and keys; packetSize still
     * stays -1.
     */
    protected Packet(Version version, long packetNumber, byte[] payload, byte[] associatedData, Keys keys) {
        this.version = version;
        this.packetNumber = packetNumber;
        this.payload = payload;
        this.associatedData = associatedData;
        this.keys = keys;
    }

    protected abstract void setHeaderByte(byte b);

    protected abstract int getPacketNumberLength();

    protected abstract void writeHeader(ByteBuffer payload);

    protected abstract byte headerMask();

    protected abstract void writeBody(ByteBuffer payload);

    public abstract PacketVisitor.Result accept(PacketVisitor visitor, Instant timeReceived);

    public abstract PacketType getType();

    public abstract EncryptionLevel getEncryptionLevel();
}
