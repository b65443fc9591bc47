/*
 * Static logging entry point whose methods pass the tag, message and optional throwable unchanged
 * to the Core method of the same level, from info through fatal, so callers need not reference
 * Core directly.
 */
package fr.galbetix.bck.log;

import fr.galbetix.bck.Core;

/**
 * Public centralized logging facade for BCK.
 */
public final class BCKLog {
    /**
     * Private constructor: the class holds only static forwarders and is never instantiated.
     */
    private BCKLog() {
    }

    /**
     * The two overloads at each level differ only in the throwable, which Core receives as given.
     */
    public static void info(String tag, Object message) {
        Core.info(tag, message);
    }

    public static void info(String tag, Object message, Throwable throwable) {
        Core.info(tag, message, throwable);
    }

    public static void debug(String tag, Object message) {
        Core.debug(tag, message);
    }

    public static void debug(String tag, Object message, Throwable throwable) {
        Core.debug(tag, message, throwable);
    }

    public static void warn(String tag, Object message) {
        Core.warn(tag, message);
    }

    public static void warn(String tag, Object message, Throwable throwable) {
        Core.warn(tag, message, throwable);
    }

    public static void error(String tag, Object message) {
        Core.error(tag, message);
    }

    public static void error(String tag, Object message, Throwable throwable) {
        Core.error(tag, message, throwable);
    }

    public static void fatal(String tag, Object message) {
        Core.fatal(tag, message);
    }

    public static void fatal(String tag, Object message, Throwable throwable) {
        Core.fatal(tag, message, throwable);
    }
}
