/*
 * Builds CIDs by hashing data the way a prefix says. parsePrefix reads the four varints that
 * Cid.getPrefix writes. fromPrefix hashes the data and wraps the digest in a Multihash inside a
 * new Cid, whose constructor applies the version checks.
 */
package core;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import encoding.MessageUtil;

/**
 * Builds CIDs from a block's data and the prefix that says how to hash it.
 */
public final class CidFactory {

    private CidFactory() {
    }

    public static Prefix parsePrefix(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int version = MessageUtil.readUnsignedVarint(buffer);
        int codec = MessageUtil.readUnsignedVarint(buffer);
        int type = MessageUtil.readUnsignedVarint(buffer);
        int length = MessageUtil.readUnsignedVarint(buffer);
        // A field of -1 means its varint was truncated or did not fit an int.
        if (version < 0 || codec < 0 || type < 0 || length < 0) {
            throw new IllegalArgumentException("invalid prefix");
        }
        return new Prefix(version, codec, type, length);
    }

    public static Cid fromPrefix(Prefix prefix, byte[] data) throws NoSuchAlgorithmException {
        // Only sha2-256 can be computed; any other code throws before hashing.
        if (prefix.type != Multihash.SHA2_256) {
            throw new NoSuchAlgorithmException("unsupported hash code " + prefix.type);
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        // The prefix length must equal the 32 bytes that SHA-256 produces.
        if (prefix.length != digest.length) {
            throw new IllegalArgumentException("invalid digest length " + prefix.length);
        }
        return new Cid(prefix.version, prefix.codec, new Multihash(prefix.type, digest));
    }

    public static final class Prefix {
        private final int version;
        private final int codec;
        private final int type;
        private final int length;

        Prefix(int version, int codec, int type, int length) {
            this.version = version;
            this.codec = codec;
            this.type = type;
            this.length = length;
        }
    }
}
