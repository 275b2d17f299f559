/*
 * Binds the block-exchange protocol id to a DecisionEngine. Each received message is parsed and
 * passed to the engine together with the stream's connection. finish writes the id back as a
 * framed multistream token.
 */
package brinevik;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.network.Protocol;
import app.network.Stream;
import encoding.MessageUtil;
import proto.WireMessage;

/**
 * The block-exchange protocol of a session: each message received goes to the decision engine.
 */
public final class BrinevikProtocol implements Protocol {
    private final DecisionEngine engine;

    public BrinevikProtocol(DecisionEngine engine) {
        this.engine = engine;
    }

    @Override
    public String getProtocolId() {
        // The same id that FetchBlock negotiates on the client side.
        return "/ipfs/brinevik/1.2.0";
    }

    @Override
    public void process(Stream stream, ByteBuffer data) throws IOException {
        engine.handleMessage(stream.getNetwork(), WireMessage.parseFrom(data));
    }

    @Override
    public void finish(Stream stream) {
        stream.sendAsync(MessageUtil.encode(getProtocolId()));
    }
}
