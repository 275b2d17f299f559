package encoding;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import proto.WireMessage;

/**
 * Stream framing: each frame is an unsigned-varint length, then its bytes. A multistream-select
 * token is a frame holding the text and a trailing newline.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void writeUnsignedVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Returns -1 when the buffer ends inside the varint or the value does not fit an int.
     */
    public static int readUnsignedVarint(ByteBuffer buffer) {
        long value = 0;
        for (int shift = 0; shift < 35 && buffer.hasRemaining(); shift += 7) {
            int b = buffer.get() & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value > Integer.MAX_VALUE ? -1 : (int) value;
            }
        }
        return -1;
    }

    public static int readUnsignedShort(ByteBuffer buffer) {
        return buffer.getShort() & 0xFFFF;
    }

    public static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeUnsignedVarint(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    public static byte[] encode(String token) {
        return encode((token + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] encode(WireMessage message) {
        return encode(message.toByteArray());
    }

    public static byte[] handshake(String... tokens) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String token : tokens) {
            out.writeBytes(encode(token));
        }
        return out.toByteArray();
    }
}
