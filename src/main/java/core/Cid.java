/*
 * Parses, encodes and prints content identifiers in both versions. fromBytes tells the versions
 * apart by shape. The constructor accepts only version 1, or a version 0 that is dag-pb with
 * sha2-256. toBytes writes the matching binary form, and asString prints it as base58 or prefixed
 * base32. Equality and hashing compare that binary form.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;

import encoding.MessageUtil;

/**
 * A content identifier. Version 1: varint version, varint codec, multihash; text form base32
 * lower case with the prefix "b". Version 0: a bare sha2-256 multihash of a dag-pb block; text
 * form base58btc.
 */
public final class Cid {
    public static final int DAG_PB = 0x70;
    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final String BASE32 = "abcdefghijklmnopqrstuvwxyz234567";

    private final int version;
    private final int codec;
    private final Multihash multihash;

    Cid(int version, int codec, Multihash multihash) {
        if (version > 1 || (version == 0 && (codec != DAG_PB || multihash.code != Multihash.SHA2_256))) {
            throw new IllegalArgumentException("unsupported CID version " + version);
        }
        this.version = version;
        this.codec = codec;
        this.multihash = multihash;
    }

    public static Cid fromBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Cid cid;
        // 34 bytes starting with 0x12 then 32 form a bare sha2-256 multihash: code, digest length,
        // then 32 digest bytes.
        if (bytes.length == 34 && bytes[0] == Multihash.SHA2_256 && bytes[1] == 32) {
            cid = new Cid(0, DAG_PB, Multihash.read(buffer));
        } else {
            int version = MessageUtil.readUnsignedVarint(buffer);
            int codec = MessageUtil.readUnsignedVarint(buffer);
            // A -1 from readUnsignedVarint marks a truncated or oversized varint.
            if (version != 1 || codec < 0) {
                throw new IllegalArgumentException("invalid CID");
            }
            cid = new Cid(version, codec, Multihash.read(buffer));
        }
        // Trailing bytes after the multihash make the whole input invalid.
        if (buffer.hasRemaining()) {
            throw new IllegalArgumentException("invalid CID");
        }
        return cid;
    }

    static String base58(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        BigInteger value = new BigInteger(1, bytes);
        BigInteger radix = BigInteger.valueOf(58);
        // Repeated division by 58 yields digits lowest first; the reverse at the end puts them in
        // order.
        while (value.signum() > 0) {
            BigInteger[] division = value.divideAndRemainder(radix);
            text.append(BASE58.charAt(division[1].intValue()));
            value = division[0];
        }
        // Leading zero bytes vanish from the number, so each one adds a '1'. Example: bytes 00 39
        // give the value 57, the digit 'z', then one '1', reversed to "1z".
        for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
            text.append('1');
        }
        return text.reverse().toString();
    }

    private static String base32(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            // Only the low bits not yet written are read, so older bits pushed off the top of the
            // int do not change the output.
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                text.append(BASE32.charAt((buffer >> (bits - 5)) & 0x1F));
                bits -= 5;
            }
        }
        // Leftover bits are padded with zeros on the right, and no '=' is added. Example: byte FF
        // gives '7' from its top five bits, then 111 padded to 11100 = 28, '4', for "74".
        if (bits > 0) {
            text.append(BASE32.charAt((buffer << (5 - bits)) & 0x1F));
        }
        return text.toString();
    }

    public Multihash multihash() {
        return multihash;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A version 0 CID is written as the bare multihash, with no version or codec.
        if (version == 1) {
            MessageUtil.writeUnsignedVarint(out, version);
            MessageUtil.writeUnsignedVarint(out, codec);
        }
        multihash.write(out);
        return out.toByteArray();
    }

    /**
     * varint version, codec, hash code and digest length: what CidFactory.parsePrefix reads.
     */
    public byte[] getPrefix() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written for both versions, unlike toBytes.
        MessageUtil.writeUnsignedVarint(out, version);
        MessageUtil.writeUnsignedVarint(out, codec);
        MessageUtil.writeUnsignedVarint(out, multihash.code);
        MessageUtil.writeUnsignedVarint(out, multihash.digest().length);
        return out.toByteArray();
    }

    public String asString() {
        return version == 0 ? base58(toBytes()) : "b" + base32(toBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cid && Arrays.equals(toBytes(), ((Cid) o).toBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toBytes());
    }

    @Override
    public String toString() {
        return asString();
    }
}
