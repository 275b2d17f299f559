/*
 * Handler contract for streams: negotiate a protocol id on a stream, handle incoming data, and
 * react to errors and connection termination. getTransport reuses a Transport stored on the
 * connection under the TRANSPORT attribute and falls back to a new TlsTransport when none is set.
 */
package app.network;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import logging.Logger;
import transport.TlsTransport;
import quic.Connection;

public interface StreamProtocol {

    /**
     * Log tag used by this interface's default methods.
     */
    String TAG = beginTag();

    static String beginTag() {
        return "x";
    }

    void negotiate(Stream stream, String protocolId)
            throws IOException, InterruptedException, GeneralSecurityException, ExecutionException, TimeoutException;

    void handleStream(Stream stream, ByteBuffer data)
            throws IOException, InterruptedException, GeneralSecurityException, ParseException, ExecutionException, TimeoutException;

    default void onTerminated(Connection endPoint) {
        Logger.debug(TAG, "stream terminated");
    }

    void onError(Stream stream, Throwable throwable);


    default Transport getTransport(Connection endPoint) {
        // Throws ClassCastException if the attribute holds something other than a Transport.
        Transport transport = (Transport) endPoint.getAttribute("TRANSPORT");
        if (transport != null) {
            return transport;
        }
        // The new transport is not stored back on the connection, so each call without the
        // attribute builds its own instance.
        return new TlsTransport(endPoint);
    }
}
