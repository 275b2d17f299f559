/*
 * Every Host built in the JVM is put in a shared map under a random 34-byte peer id, whose first
 * two bytes are a SHA2-256 multihash header, and gets a loopback port counted up from 4001. close
 * removes the Host from the map and stops its inbound thread, after which dials to it throw
 * ConnectException and sends to it fail with IOException. A dial links two Connection objects
 * through back, so closing one closes both. connect pairs two LoopbackStream objects through
 * other, and each sent array is copied before it is queued on the receiving Host.
 */
package libp2p.tls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.network.Network;
import app.network.Node;
import app.network.OptionalBytes;
import app.network.ResourceLimits;
import app.network.Stream;
import app.network.StreamProtocol;
import core.Multiaddr;
import core.Multihash;
import core.PeerAddress;
import core.PeerId;
import encoding.MessageUtil;

/**
 * Stand-in for the libp2p host: its QUIC/TLS transport and real peers are not rebuilt. It is an
 * in-JVM loopback between the Host objects of this process. dialPeer gives a Network to the Host
 * of that peer id; connect opens a stream to the other Host, whose protocol set by start takes it.
 * Each write is a run of varint-delimited frames. The accepting end answers /multistream/1.0.0
 * itself, hands the next token to negotiate and every later frame to handleStream; the dialling
 * end hands each token that comes back to negotiate, and the frames after its protocol's token to
 * handleStream. Each Host handles what it receives on one thread, in order.
 */
public final class Host {
    private static final String MULTISTREAM = "/multistream/1.0.0";
    private static final Map<PeerId, Host> HOSTS = new ConcurrentHashMap<>();
    private static final AtomicInteger PORTS = new AtomicInteger(4001);

    private final PeerAddress self;
    private final InetSocketAddress address;
    private final AtomicInteger streamIds = new AtomicInteger();
    private final ExecutorService inbound = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "host");
        thread.setDaemon(true);
        return thread;
    });
    private volatile StreamProtocol protocol;

    public Host() {
        byte[] id = new byte[34];
        new SecureRandom().nextBytes(id);
        id[0] = Multihash.SHA2_256;
        id[1] = 32;
        address = new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTS.getAndIncrement());
        self = new PeerAddress(new PeerId(id), Multiaddr.create(address), false);
        HOSTS.put(self.getId(), this);
    }

    public PeerAddress getSelfRecord() {
        return self;
    }

    /**
     * The streams that other hosts open to this one go to this protocol.
     */
    public void start(StreamProtocol protocol) {
        this.protocol = protocol;
    }

    public Network dialPeer(Node node, PeerAddress peer, ResourceLimits limits, boolean keepAlive)
            throws ConnectException, InterruptedException {
        Host remote = HOSTS.get(peer.getId());
        if (remote == null) {
            throw new ConnectException("no host for peer " + peer.getId());
        }
        Connection there = new Connection(this, remote);
        Connection back = new Connection(remote, this);
        there.back = back;
        back.back = there;
        return there;
    }

    public void close() {
        HOSTS.remove(self.getId());
        inbound.shutdownNow();
    }

    private static final class Connection implements Network {
        private final Host local;
        private final Host remote;
        private final AtomicBoolean open = new AtomicBoolean(true);
        private Connection back;

        Connection(Host local, Host remote) {
            this.local = local;
            this.remote = remote;
        }

        @Override
        public void setPort(int port) {
        }

        @Override
        public boolean isRunning() {
            return open.get() && HOSTS.get(remote.self.getId()) == remote;
        }

        @Override
        public void close() {
            open.set(false);
            back.open.set(false);
        }

        @Override
        public PeerAddress getSelfRecord() {
            return remote.self;
        }

        /**
         * The loopback has no session key.
         */
        @Override
        public OptionalBytes getKey() {
            return null;
        }

        @Override
        public InetSocketAddress getLocalAddress() {
            return local.address;
        }

        @Override
        public CompletableFuture<Stream> connect(StreamProtocol streamHandler) {
            StreamProtocol accepting = remote.protocol;
            if (!isRunning() || accepting == null) {
                return CompletableFuture.failedFuture(new ConnectException("peer not reachable"));
            }
            int id = local.streamIds.incrementAndGet();
            LoopbackStream dialling = new LoopbackStream(this, streamHandler, true, id);
            LoopbackStream accepted = new LoopbackStream(back, accepting, false, id);
            dialling.other = accepted;
            accepted.other = dialling;
            return CompletableFuture.completedFuture(dialling);
        }

        @Override
        public PeerId getPeerId() {
            return remote.self.getId();
        }
    }

    private static final class LoopbackStream implements Stream {
        private final Map<String, Object> attributes = new ConcurrentHashMap<>();
        private final Connection network;
        private final StreamProtocol protocol;
        private final boolean dialling;
        private final int id;
        private volatile boolean open = true;
        private volatile boolean writable = true;
        private boolean negotiating = true;
        private LoopbackStream other;

        LoopbackStream(Connection network, StreamProtocol protocol, boolean dialling, int id) {
            this.network = network;
            this.protocol = protocol;
            this.dialling = dialling;
            this.id = id;
        }

        @Override
        public Object getAttribute(String key) {
            return attributes.get(key);
        }

        @Override
        public void setAttribute(String key, Object value) {
            attributes.put(key, value);
        }

        @Override
        public CompletableFuture<Stream> sendAsync(byte[] data) {
            if (!open || !writable || !network.isRunning()) {
                return CompletableFuture.failedFuture(new IOException("stream closed"));
            }
            byte[] copy = data.clone();
            try {
                other.network.local.inbound.execute(() -> other.receive(copy));
            } catch (RejectedExecutionException closed) {
                return CompletableFuture.failedFuture(new IOException("host closed"));
            }
            return CompletableFuture.completedFuture(this);
        }

        private void receive(byte[] data) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                while (buffer.hasRemaining()) {
                    int length = MessageUtil.readUnsignedVarint(buffer);
                    if (length < 0 || length > buffer.remaining()) {
                        throw new IOException("invalid frame");
                    }
                    byte[] frame = new byte[length];
                    buffer.get(frame);
                    onFrame(frame);
                }
            } catch (Throwable throwable) {
                protocol.onError(this, throwable);
            }
        }

        private void onFrame(byte[] frame) throws Exception {
            if (!negotiating) {
                protocol.handleStream(this, ByteBuffer.wrap(frame));
                return;
            }
            String token = new String(frame, StandardCharsets.UTF_8).trim();
            if (!dialling && token.equals(MULTISTREAM)) {
                sendAsync(MessageUtil.encode(MULTISTREAM));
                return;
            }
            negotiating = dialling && (token.equals(MULTISTREAM) || token.equals("na"));
            protocol.negotiate(this, token);
        }

        @Override
        public void close() {
            open = false;
            other.open = false;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Network getNetwork() {
            return network;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public CompletableFuture<Stream> halfClose() {
            writable = false;
            return CompletableFuture.completedFuture(this);
        }
    }
}
