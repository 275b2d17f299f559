/*
 * Holds five int limits set only in the constructor: a stream count, a one-way stream count,
 * memory, a time period and an idle timeout.
 */
package quic;

/**
 * Limits a peer's connection is opened with.
 */
public class ConnectionLimits {
    private final int maxStreams;
    private final int maxUnidirectionalStreams;
    private final int maxMemory;
    private final int timePeriod;
    private final int maxIdleTimeout;

    public ConnectionLimits(int maxStreams, int maxUnidirectionalStreams, int maxMemory,
                            int timePeriod, int maxIdleTimeout) {
        this.maxStreams = maxStreams;
        this.maxUnidirectionalStreams = maxUnidirectionalStreams;
        this.maxMemory = maxMemory;
        this.timePeriod = timePeriod;
        this.maxIdleTimeout = maxIdleTimeout;
    }
}
