/*
 * Cancellable that also accepts a priority and reports readiness, which defaults to true.
 */
package app.network;

public interface Deadline extends Cancellable {

    void setPriority(int concurrency);

    default boolean isReady() {
        return true;
    }


}
