/*
 * Holds one record: the owning PeerId, an expiry Date, an opaque payload and a sequence number.
 * RecordSelector parses such records from raw bytes and orders them.
 */
package app.network;

import java.util.Date;

import core.PeerId;

public class PeerRecord {
    private final byte[] payload;
    private final PeerId peerId;
    private final Date expiry;
    private final long sequence;

    /**
     * The argument order is peerId, expiry, payload, sequence, which differs from the order of the
     * field declarations.
     */
    public PeerRecord(PeerId peerId, Date expiry, byte[] payload, long sequence) {
        this.peerId = peerId;
        this.expiry = expiry;
        this.sequence = sequence;
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Date getExpiry() {
        return expiry;
    }

    public PeerId getPeerId() {
        return peerId;
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        // Leaves out the payload, so log output shows only identity, sequence and expiry, with
        // expiry labelled eol.
        return "Entry{" +
                "peerId=" + peerId +
                ", sequence=" + sequence +
                ", eol=" + expiry +
                '}';
    }
}
