/*
 * Immutable snapshot of what a peer reports about itself: its id, agent, version, a Multiaddr, the
 * protocol ids it supports and an observed PeerAddress. The capability checks are exact string
 * lookups in that protocol list.
 */
package app.network;

import java.util.List;

import core.Multiaddr;
import core.PeerAddress;
import core.PeerId;

public class PeerInfo {
    private final PeerId peerId;
    private final String agent;
    private final String version;
    private final Multiaddr addresses;
    /**
     * Must not be null: supportsProtocol calls contains on it, so a null list makes every
     * capability check throw NullPointerException.
     */
    private final List<String> protocols;
    private final PeerAddress observed;

    public PeerInfo(PeerId peerId, String agent, String version, Multiaddr addresses,
                    List<String> protocols, PeerAddress observed) {
        this.agent = agent;
        this.version = version;
        this.addresses = addresses;
        this.protocols = protocols;
        this.peerId = peerId;
        this.observed = observed;
    }

    public Multiaddr getAddresses() {
        return addresses;
    }

    public PeerAddress getObserved() {
        return observed;
    }

    public boolean supportsHolePunch() {
        // Matches this id exactly with no version suffix, whereas supportsRelay requires a
        // versioned id.
        return supportsProtocol("/libp2p/dcutr");
    }

    public boolean supportsProtocol(String proto) {
        // Uses case-sensitive string equality through List.contains; a duplicate entry makes no
        // difference.
        return protocols.contains(proto);
    }

    public boolean supportsRelay() {
        // Only the 0.2.0 hop id counts, so a peer that lists another relay version returns false.
        return supportsProtocol("/libp2p/circuit/relay/0.2.0/hop");
    }

    @Override
    public String toString() {
        return "PeerInfo{" +
                " peerId='" + peerId +'\'' +
                ", agent='" + agent + '\'' +
                ", version='" + version + '\'' +
                ", addresses=" + addresses +
                ", protocols=" + protocols +
                ", observed=" + observed +
                '}';
    }
}
