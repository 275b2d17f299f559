package quic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A QUIC connection as the stream protocols see it: attributes set on it by the layers above.
 */
public class Connection {
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
