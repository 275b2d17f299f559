/*
 * ConnectionLimits preset that always passes Integer.MAX_VALUE as the second argument and 0 as the
 * fifth.
 */
package app.network;

import quic.ConnectionLimits;

public class ResourceLimits extends ConnectionLimits {

    public ResourceLimits(int maxStreams, int maxMemoryPeer, int timePeriod) {
        super(maxStreams, Integer.MAX_VALUE, maxMemoryPeer, timePeriod, 0);
    }


    public static ResourceLimits defaults() {
        // 15 streams, 4 * 1024 * 1024 = 4194304 bytes of per-peer memory and a time period of
        // 10000.
        return new ResourceLimits(15, 4 * 1024 * 1024, 10000);
    }

    public static ResourceLimits of(int maxStreams, int maxMemory) {
        // Passes 0 as the time period.
        return new ResourceLimits(maxStreams, maxMemory, 0);
    }
}
