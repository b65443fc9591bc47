package fr.galbetix.bck;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging facade used across BCK. Tags and messages may carry Minecraft colour codes;
 * they are stripped before reaching SLF4J and printed as "[Tag] message".
 */
public final class Core {
    /**
     * Every message goes out under the one logger name "BCK", whatever the tag.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("BCK");
    // A section sign and the single code character that follows it, e.g. "§a" or "§l".
    private static final Pattern COLOR_CODE = Pattern.compile("§.");

    private Core() {
    }

    public static void info(String tag, Object message) {
        LOGGER.info(format(tag, message));
    }

    public static void info(String tag, Object message, Throwable throwable) {
        LOGGER.info(format(tag, message), throwable);
    }

    public static void debug(String tag, Object message) {
        // Checked first so the message is not built and stripped when debug output is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(format(tag, message));
        }
    }

    public static void debug(String tag, Object message, Throwable throwable) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(format(tag, message), throwable);
        }
    }

    public static void warn(String tag, Object message) {
        LOGGER.warn(format(tag, message));
    }

    public static void warn(String tag, Object message, Throwable throwable) {
        LOGGER.warn(format(tag, message), throwable);
    }

    public static void error(String tag, Object message) {
        LOGGER.error(format(tag, message));
    }

    public static void error(String tag, Object message, Throwable throwable) {
        LOGGER.error(format(tag, message), throwable);
    }

    /**
     * SLF4J has no fatal level, so fatal is logged at error level with a "FATAL" prefix. It does
     * not stop anything.
     */
    public static void fatal(String tag, Object message) {
        LOGGER.error("FATAL " + format(tag, message));
    }

    public static void fatal(String tag, Object message, Throwable throwable) {
        LOGGER.error("FATAL " + format(tag, message), throwable);
    }

    private static String format(String tag, Object message) {
        // A null message turns into "null" here and a null tag in strip. For example, tag "§aBCK"
        // with message "§lready" logs "[BCK] ready".
        return "[" + strip(tag) + "] " + strip(String.valueOf(message));
    }

    private static String strip(String text) {
        // The code character is removed with the sign. A lone "§" at the end, or one before a line
        // break, stays, because "." needs one character other than a line terminator.
        return text == null ? "null" : COLOR_CODE.matcher(text).replaceAll("");
    }
}
