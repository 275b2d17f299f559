/*
 * Node contract that combines peer lookup, stream handling and closing with access to its router,
 * transport, session list supplier and a protocol map keyed by protocol id.
 */
package app.network;

import java.io.Closeable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public interface Node extends Closeable, PeerLookup, StreamHandler {

    PeerRouter getRouter();

    Supplier<ConnectionList> getSessionSupplier();

    StreamProtocol getTransport();

    Map<String, Protocol> getProtocols();

    boolean isStarted();

    default Protocol getProtocol(String protocol) {
        // Returns null when no protocol is registered under that id.
        return getProtocols().get(protocol);
    }

    default Set<String> getProtocolIds() {
        // Copies the key set, so callers can change the result without touching the protocol map.
        return new HashSet<>(getProtocols().keySet());
    }


}
