/*
 * Callback that reads from a given buffer and returns a new one; Transport.readerFor builds one.
 */
package app.network;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BufferReader {

    ByteBuffer read(ByteBuffer buffer) throws IOException;


}
