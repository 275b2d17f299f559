package app.network;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import proto.WireMessage;
import core.BlockPresence;
import core.Cid;

public interface StreamHandler {

    BlockPresence dial(Cancellable cancellable, Cid peer);


    void upgrade(Network stream, WireMessage outMsg
    ) throws IOException, NoSuchAlgorithmException;

    void close();
}
