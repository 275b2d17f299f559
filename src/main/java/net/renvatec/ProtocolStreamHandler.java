/*
 * Dispatches stream traffic to the protocols registered on a ProtocolSession. negotiate stores the
 * agreed protocol id as the stream's PROTOCOL attribute and lets that protocol finish the
 * handshake, or answers "na" when the id is unknown. handleStream later reads that attribute to
 * route each data buffer to the same protocol. Errors are logged and close the stream, and
 * connections are wrapped in a TlsTransport.
 */
package net.renvatec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.text.ParseException;

import logging.Logger;

import encoding.MessageUtil;

import quic.Connection;

import app.network.Protocol;
import app.network.Stream;
import app.network.StreamProtocol;
import app.network.Transport;

import transport.TlsTransport;

public final class ProtocolStreamHandler implements StreamProtocol {
    private static final String TAG = "a";
    private final ProtocolSession session;

    public ProtocolStreamHandler(ProtocolSession session) {
        this.session = session;
    }


    @Override
    public void handleStream(Stream stream, ByteBuffer data)
            throws IOException, GeneralSecurityException, ParseException {

        // negotiate sets this attribute; if it is missing or names an unknown protocol, the stream
        // is closed through onError.
        String protocol = (String) stream.getAttribute("PROTOCOL");
        if (protocol != null) {
            Protocol protocolInstance = session.getProtocol(protocol);
            if (protocolInstance != null) {
                protocolInstance.process(stream, data);
                return;
            }
        }
        onError(stream, new Exception("StreamHandler invalid protocol"));
    }

    @Override
    public Transport getTransport(Connection connection) {
        return new TlsTransport(connection);
    }

    @Override
    public void negotiate(Stream stream, String protocol)
            throws IOException, GeneralSecurityException {
        // The id is stored before the lookup, so even a refused id stays on the stream, and data
        // arriving later then fails in handleStream.
        stream.setAttribute("PROTOCOL", protocol);
        Protocol protocolInstance = session.getProtocol(protocol);

        if (protocolInstance != null) {
            protocolInstance.finish(stream);
        } else {
            Logger.debug(TAG, "Ignore " + protocol);
            stream.sendAsync(MessageUtil.encode("na"));
        }
    }

    @Override
    public void onError(Stream stream, Throwable throwable) {
        Logger.debug(TAG, throwable.getMessage());
        stream.close();
    }

    @Override
    public void onTerminated(Connection connection) {

    }


}
