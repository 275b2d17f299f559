/*
 * Has a single packet type, ZeroRTT, and nothing attached to it.
 */
package quic;

public enum PacketType {
    ZeroRTT
}
