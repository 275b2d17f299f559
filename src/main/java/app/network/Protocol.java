/*
 * Handler for one protocol id: process receives a stream together with a data buffer, and finish
 * receives the stream alone. Both may throw IO or security exceptions.
 */
package app.network;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.text.ParseException;

public interface Protocol {


    String getProtocolId();

    void process(Stream stream, ByteBuffer data)
            throws IOException, GeneralSecurityException, ParseException;


    void finish(Stream stream) throws IOException, GeneralSecurityException;

}
