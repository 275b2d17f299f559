package app.packet;

public final class HeaderProtection {

    private HeaderProtection() {
    }

    /**
     * Puts the packet number's encoded length, 1 to 4 bytes, minus one into the low two bits.
     */
    public static byte encodePacketNumberLength(byte firstByte, long packetNumber) {
        int length = 1;
        while (length < 4 && (packetNumber >>> (8 * length)) != 0) {
            length++;
        }
        return (byte) (firstByte | (length - 1));
    }
}
