/*
 * Holds two byte arrays, left and right, as given; they are stored and returned without copying,
 * so callers share them.
 */
package app.network;

public class KeyPair2 {
    private final byte[] left;
    private final byte[] right;

    public KeyPair2(byte[] left, byte[] right) {
        this.left = left;
        this.right = right;
    }

    public byte[] getLeft() {
        return left;
    }


    public byte[] getRight() {
        return right;
    }


}
