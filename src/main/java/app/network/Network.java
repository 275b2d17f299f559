/*
 * Contract for one network endpoint: lifecycle, identity and address queries, and connect, which
 * completes asynchronously with a Stream served by the given StreamProtocol.
 */
package app.network;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;

import core.PeerAddress;
import core.PeerId;

public interface Network {
    void setPort(int port);


    boolean isRunning();

    void close();

    PeerAddress getSelfRecord();

    OptionalBytes getKey();

    InetSocketAddress getLocalAddress();

    CompletableFuture<Stream> connect(StreamProtocol streamHandler);

    PeerId getPeerId();

}
