package app.network;

import java.util.List;

import core.BlockPresence;
import core.Cid;

/**
 * The block store that the library's caller hands in: getConnection gives the block held for a
 * CID or null, canDial tells whether it is held, and removeConnection stores a block.
 */
public interface PeerRouter {

    BlockPresence getConnection(Cid cid);


    boolean canDial(Cid cid);

    void removeConnection(BlockPresence block);

    void addPeers(List<Cid> peers);


}
