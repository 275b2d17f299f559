package app.network;

import java.util.Date;

import core.PeerId;

public class PeerRecord {
    private final byte[] peerId;
    private final PeerId payload;
    private final Date expiry;
    private final long sequence;

    public PeerRecord(PeerId payload, Date expiry, byte[] peerId, long sequence) {
        this.payload = payload;
        this.expiry = expiry;
        this.sequence = sequence;
        this.peerId = peerId;
    }

    public byte[] getPayload() {
        return peerId;
    }

    public Date getExpiry() {
        return expiry;
    }

    public PeerId getPeerId() {
        return payload;
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return "Entry{" +
                "peerId=" + payload +
                ", sequence=" + sequence +
                ", eol=" + expiry +
                '}';
    }
}
