package relay;

import java.nio.ByteBuffer;

import app.network.Node;
import app.network.Protocol;
import app.network.Stream;
import encoding.MessageUtil;
import libp2p.tls.Host;

/**
 * Stand-in for libp2p's circuit relay v2 hop protocol
 * (/libp2p/circuit/relay/0.2.0/hop): it accepts the protocol and serves nothing else.
 */
public final class RelayProtocol implements Protocol {

    public RelayProtocol(Host host, Node node) {
    }

    @Override
    public String getProtocolId() {
        return "/libp2p/circuit/relay/0.2.0/hop";
    }

    @Override
    public void process(Stream stream, ByteBuffer data) {
    }

    @Override
    public void finish(Stream stream) {
        stream.sendAsync(MessageUtil.encode(getProtocolId()));
    }
}
