/*
 * One stream on a Network: string-keyed attributes, an asynchronous send and a half-close that
 * both complete with a Stream, plus an id, an open state and close.
 */
package app.network;

import java.util.concurrent.CompletableFuture;

public interface Stream {

    Object getAttribute(String key);

    void setAttribute(String key, Object value);

    CompletableFuture<Stream> sendAsync(byte[] data);

    void close();

    int getId();

    Network getNetwork();

    boolean isOpen();

    CompletableFuture<Stream> halfClose();


}
