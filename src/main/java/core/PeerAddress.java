package core;

/**
 * Where a peer is reached: its id, its address, and whether that address goes through a relay.
 */
public final class PeerAddress {
    private final PeerId id;
    private final Multiaddr address;
    private final boolean relay;

    public PeerAddress(PeerId id, Multiaddr address, boolean relay) {
        this.id = id;
        this.address = address;
        this.relay = relay;
    }

    public boolean isRelay() {
        return relay;
    }

    public PeerId getId() {
        return id;
    }

    public Multiaddr getAddress() {
        return address;
    }
}
