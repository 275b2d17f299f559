/*
 * Cancellation check with a timeout that defaults to Long.MAX_VALUE unless overridden.
 */
package app.network;

public interface Cancellable {

    default long getTimeout() {
        return Long.MAX_VALUE;
    }

    boolean isCancelled();
}
