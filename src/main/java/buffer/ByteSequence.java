package buffer;

/**
 * An immutable run of bytes: a block's data.
 */
public final class ByteSequence {
    private final byte[] bytes;

    private ByteSequence(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteSequence wrap(byte[] bytes) {
        return new ByteSequence(bytes.clone());
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

}
