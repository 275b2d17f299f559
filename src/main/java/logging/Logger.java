/*
 * Each call looks up the java.util.logging logger named by the tag and logs at a fixed level:
 * trace FINER, debug FINE, info INFO, warn WARNING, error SEVERE.
 */
package logging;

import java.util.logging.Level;

/**
 * Tagged logging over java.util.logging, so it runs on Android and on a plain JVM alike.
 */
public final class Logger {

    private Logger() {
    }

    private static void log(String tag, Level level, String text, Throwable throwable) {
        java.util.logging.Logger.getLogger(tag).log(level, text, throwable);
    }

    public static void trace(String tag, String text) {
        log(tag, Level.FINER, text, null);
    }

    public static void debug(String tag, String text) {
        log(tag, Level.FINE, text, null);
    }

    public static void info(String tag, String text) {
        log(tag, Level.INFO, text, null);
    }

    public static void warn(String tag, String text) {
        log(tag, Level.WARNING, text, null);
    }

    public static void error(String tag, Throwable throwable) {
        // The message is the throwable's toString, or "null" for a null throwable. The throwable
        // itself is passed along so its stack trace is kept.
        log(tag, Level.SEVERE, String.valueOf(throwable), throwable);
    }
}
