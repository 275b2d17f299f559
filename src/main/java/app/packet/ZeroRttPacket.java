/*
 * Represents a QUIC 0-RTT packet on top of Packet. It reports the ZeroRTT type and the App
 * encryption level, dispatches itself to a PacketVisitor, and builds its header mask from the
 * 0-RTT base byte. The two constructors mirror Packet's: one takes only a version, the other a
 * packet number, payload, associated data and keys.
 */
package app.packet;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.stream.Collectors;

import quic.PacketVisitor;
import quic.EncryptionLevel;
import quic.PacketType;
import quic.Version;

import crypto.Keys;

/**
 * QUIC 0-RTT packet (long header, 0-RTT packet type).
 */
public class ZeroRttPacket extends Packet {

    public ZeroRttPacket(Version version) {
        super(version);
    }

    public ZeroRttPacket(Version version, long packetNumber, byte[] payload, byte[] associatedData, Keys keys) {
        super(version, packetNumber, payload, associatedData, keys);
    }

    @Override
    protected void setHeaderByte(byte b) {
    }

    @Override
    protected int getPacketNumberLength() {
        return 0;
    }

    @Override
    protected void writeHeader(ByteBuffer payload) {
    }

    @Override
    protected byte headerMask() {
        // 0xD0: long header, fixed bit, 0-RTT packet type
        return HeaderProtection.encodePacketNumberLength(
                (byte) 0xD0, packetNumber);
    }

    @Override
    protected void writeBody(ByteBuffer payload) {
    }

    @Override
    public PacketVisitor.Result accept(PacketVisitor visitor, Instant timeReceived) {
        // Because this has the static type ZeroRttPacket, overload resolution picks the visitor's
        // most specific visit method for it.
        return visitor.visit(this, timeReceived);
    }

    @Override
    public PacketType getType() {
        return PacketType.ZeroRTT;
    }

    @Override
    public String toString() {
        // Fields are separated by a bar: the type initial Z, the packet number or '.' if it is
        // negative, the Z marker, the size or '.', and the frame count, followed by each frame;
        // for example, number 5, size 1200 and two frames give "Packet Z|5|Z|1200|2  f1 f2".
        return "Packet " + getType().name().charAt(0) + "|" +
                (packetNumber >= 0? packetNumber : ".") + "|Z|" +
                (packetSize >= 0 ? packetSize : ".") + '|' +
                frames.size() + "  " +
                frames.stream().map(Object::toString).collect(Collectors.joining(" "));
    }

    @Override
    public EncryptionLevel getEncryptionLevel() {
        // Reported at the App level rather than at a separate 0-RTT level.
        return EncryptionLevel.App;
    }
}
