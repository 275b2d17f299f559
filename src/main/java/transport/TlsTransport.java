package transport;

import app.network.Stream;
import app.network.Transport;
import quic.Connection;

/**
 * The secured transport of a connection: its records carry a big-endian unsigned short length.
 */
public class TlsTransport implements Transport {
    private final Connection connection;

    public TlsTransport(Connection connection) {
        this.connection = connection;
    }

    @Override
    public TransportType getType() {
        return TransportType.SECURED;
    }

    /**
     * It belongs to the whole connection, not to one stream.
     */
    @Override
    public Stream getStream() {
        return null;
    }
}
