/*
 * Dials a Cid under a Cancellable and returns a BlockPresence, upgrades a Network connection from
 * a WireMessage, and closes.
 */
package app.network;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import proto.WireMessage;
import core.BlockPresence;
import core.Cid;

public interface StreamHandler {

    BlockPresence dial(Cancellable cancellable, Cid cid);


    void upgrade(Network connection, WireMessage message
    ) throws IOException, NoSuchAlgorithmException;

    void close();
}
