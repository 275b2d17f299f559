/*
 * Encodes a socket address as a binary multiaddr: a varint protocol code and the raw address
 * bytes, then the UDP code and a two-byte port.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetSocketAddress;

import encoding.MessageUtil;

/**
 * A binary multiaddr: /ip4 or /ip6, then /udp with the port.
 */
public final class Multiaddr {
    private static final int IP4 = 0x04;
    private static final int IP6 = 0x29;
    private static final int UDP = 0x0111;

    private final byte[] bytes;

    private Multiaddr(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Multiaddr create(InetSocketAddress address) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any address that is not IPv4 is written with the ip6 code.
        MessageUtil.writeUnsignedVarint(out, address.getAddress() instanceof Inet4Address ? IP4 : IP6);
        out.writeBytes(address.getAddress().getAddress());
        MessageUtil.writeUnsignedVarint(out, UDP);
        out.write(address.getPort() >> 8);
        out.write(address.getPort() & 0xFF);
        return new Multiaddr(out.toByteArray());
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
