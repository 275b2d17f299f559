/*
 * Holds two byte arrays, first and second, as given, without copying them.
 */
package app.network;

public class SwappedKeys {
    private final byte[] first;
    private final byte[] second;

    public SwappedKeys(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }


    public byte[] getSecond() {
        return second;
    }

    public byte[] getFirst() {
        return first;
    }

}
