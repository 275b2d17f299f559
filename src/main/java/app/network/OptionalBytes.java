/*
 * Wraps a byte array so that its absence is expressed by a null wrapper. The methods of and
 * toBytes map null to null in both directions, while the constructor accepts a null array as is.
 */
package app.network;

public class OptionalBytes {
    private final byte[] bytes;

    public OptionalBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static OptionalBytes of(byte[] bytes){
        if(bytes==null){
            return null;
        }
        return new OptionalBytes(bytes);
    }

    public static byte[] toBytes(OptionalBytes optionalBytes){
        if(optionalBytes==null) {
            return null;
        }
        return optionalBytes.getBytes();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
