/*
 * Reachability query plus the NAT types it distinguishes: symmetric, three cone variants and
 * unknown.
 */
package app.network;

public interface NatInfo {
    boolean isReachable();

    enum NatType {
        SYMMETRIC,
        FULL_CONE,
        RESTRICTED_CONE,
        PORT_RESTRICTED_CONE,
        UNKNOWN,
    }
}
