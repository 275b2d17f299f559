package messaging;

import java.nio.ByteBuffer;

import app.network.Protocol;
import app.network.Stream;
import encoding.MessageUtil;

/**
 * Stand-in for libp2p's ping protocol: it echoes each message it gets.
 */
public final class PingProtocol implements Protocol {

    @Override
    public String getProtocolId() {
        return "/ipfs/ping/1.0.0";
    }

    @Override
    public void process(Stream stream, ByteBuffer data) {
        // Echoes data of any length here, whereas libp2p ping echoes fixed 32-byte payloads.
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        stream.sendAsync(MessageUtil.encode(bytes));
    }

    @Override
    public void finish(Stream stream) {
        stream.sendAsync(MessageUtil.encode(getProtocolId()));
    }
}
