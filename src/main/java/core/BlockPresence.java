package core;

import java.security.NoSuchAlgorithmException;

import buffer.ByteSequence;

/**
 * A block: its CID and its data.
 */
public final class BlockPresence {
    private final Cid cid;
    private final ByteSequence data;

    private BlockPresence(Cid cid, ByteSequence data) {
        this.cid = cid;
        this.data = data;
    }

    /**
     * A raw block of block-exchange 1.0: its CID is version 0, the sha2-256 of the data.
     */
    public static BlockPresence fromBytes(ByteSequence data) throws NoSuchAlgorithmException {
        CidFactory.Prefix prefix = new CidFactory.Prefix(0, Cid.DAG_PB, Multihash.SHA2_256, 32);
        return new BlockPresence(CidFactory.fromPrefix(prefix, data.toBytes()), data);
    }

    public static BlockPresence fromBlock(Cid cid, ByteSequence data) {
        return new BlockPresence(cid, data);
    }

    public Cid getCid() {
        return cid;
    }

    public ByteSequence getData() {
        return data;
    }
}
