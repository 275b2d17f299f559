package quic;

/**
 * A QUIC version, as the long header carries it.
 */
public final class Version {
    private final int id;

    public Version(int id) {
        this.id = id;
    }
}
