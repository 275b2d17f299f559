package core;

/**
 * A peer that a PeerStore remembers.
 */
public final class PeerEntry {
    private final PeerAddress address;

    public PeerEntry(PeerAddress address) {
        this.address = address;
    }

    public PeerAddress getAddress() {
        return address;
    }
}
