/*
 * Thread-safe list of Network connections that closes each one when the list itself is closed.
 */
package app.network;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionList extends CopyOnWriteArrayList<Network>
        implements AutoCloseable {


    @Override
    public void close() {
        // Iterates a snapshot of the copy-on-write array, so concurrent adds or removes do not
        // disturb the loop.
        forEach(Network::close);
    }

}
