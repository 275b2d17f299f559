package app.network;

import java.util.List;

import core.BlockPresence;
import core.Cid;

public interface PeerRouter {

    BlockPresence getConnection(Cid peer);


    boolean canDial(Cid peerId);

    void removeConnection(BlockPresence conn);

    void addPeers(List<Cid> peers);


}
