package host;

import java.nio.ByteBuffer;

import app.network.Protocol;
import app.network.Stream;
import encoding.MessageUtil;
import libp2p.tls.Host;

/**
 * Stand-in for libp2p's Kademlia DHT protocol
 * (/ipfs/kad/1.0.0): it accepts the protocol and serves nothing else.
 */
public final class KadProtocol implements Protocol {

    public KadProtocol(Host host) {
    }

    @Override
    public String getProtocolId() {
        return "/ipfs/kad/1.0.0";
    }

    @Override
    public void process(Stream stream, ByteBuffer data) {
    }

    @Override
    public void finish(Stream stream) {
        stream.sendAsync(MessageUtil.encode(getProtocolId()));
    }
}
