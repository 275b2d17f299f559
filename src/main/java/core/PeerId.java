/*
 * Wraps a peer's id bytes, compares them by content and prints them in base58.
 */
package core;

import java.util.Arrays;

/**
 * A peer's identity: the multihash of its public key.
 */
public final class PeerId {
    private final byte[] bytes;

    public PeerId(byte[] bytes) {
        // The bytes are copied here and in toBytes, so outside code cannot alter the stored bytes.
        this.bytes = bytes.clone();
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerId && Arrays.equals(bytes, ((PeerId) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return Cid.base58(bytes);
    }
}
