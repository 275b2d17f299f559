/*
 * Holds a hash code and a digest, and converts them to and from the form varint code, varint
 * length, digest bytes; read and write mirror each other.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import encoding.MessageUtil;

/**
 * A self-describing digest: varint hash code, varint digest length, digest.
 */
public final class Multihash {
    public static final int SHA2_256 = 0x12;

    final int code;
    private final byte[] digest;

    Multihash(int code, byte[] digest) {
        this.code = code;
        this.digest = digest;
    }

    static Multihash read(ByteBuffer buffer) {
        int code = MessageUtil.readUnsignedVarint(buffer);
        int length = MessageUtil.readUnsignedVarint(buffer);
        // Rejects a failed varint, and a length that runs past the buffer, before allocating the
        // digest.
        if (code < 0 || length < 0 || length > buffer.remaining()) {
            throw new IllegalArgumentException("invalid multihash");
        }
        byte[] digest = new byte[length];
        buffer.get(digest);
        return new Multihash(code, digest);
    }

    void write(ByteArrayOutputStream out) {
        MessageUtil.writeUnsignedVarint(out, code);
        MessageUtil.writeUnsignedVarint(out, digest.length);
        out.writeBytes(digest);
    }

    public byte[] digest() {
        // Returns a copy, so callers cannot change the digest that Cid bytes and equality are
        // built from.
        return digest.clone();
    }
}
