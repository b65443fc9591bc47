/*
 * Keeps an in-memory log of categorized messages with a size cap, a per-player history, and a
 * repeat counter that keeps most duplicate messages out of storage. Each public log call builds a
 * timestamped LogEntry and passes it through appendEntry for roll-up and trimming. It then prints
 * the entry to the console, colored by level. executeAction exposes the same calls by action name.
 * Lifecycle overrides register the event listener before the parent's initialize and remove it
 * after the parent's unload. Read methods return copies, so callers can hold them while logging
 * continues.
 */
package fr.galbetix.bck.module.modules.logging;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.AbstractModule;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BCK Core - Logging Module
 * Handle logging of all BCK Core events
 */
public class LoggingModule extends AbstractModule {
    
    private static final String MODULE_ID = "bck_logging";
    private static final String MODULE_NAME = "BCK Logging";
    private static final String MODULE_VERSION = "1.0.0";
    private static final String MODULE_DESC = "Comprehensive logging system for BCK Core events";
    
    /**
     * Oldest first; trimmed from the front in appendEntry once it exceeds max_logs.
     */
    private final List<LogEntry> logs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by whatever string callers pass as the player id; each list is synchronized and is not
     * trimmed by max_logs.
     */
    private final Map<String, List<LogEntry>> playerLogs = new ConcurrentHashMap<>();
    /**
     * Counts per level|category|message signature; entries stay until clearLogs, so a message's
     * count keeps growing.
     */
    private final Map<String, AtomicInteger> duplicateCounter = new ConcurrentHashMap<>();
    
    /**
     * Single instance, so the object that is registered is the same one later unregistered.
     */
    private final LoggingEventListener eventListener = new LoggingEventListener();
    
    public LoggingModule() {
        super(MODULE_ID, MODULE_NAME, MODULE_VERSION, MODULE_DESC);
    }

    @Override
    public BCKRuntimeMode getRequiredRuntimeMode() {
        return BCKRuntimeMode.SERVER_ONLY;
    }
    
    @Override
    public void loadConfig() {
        // Set default config values
        config.set("max_logs", 10000);
        // Where these keys are read in this class, the fallback passed to the read matches the
        // default set here.
        config.set("log_player_actions", true);
        config.set("log_module_events", true);
        config.set("log_anticheat_events", true);
        config.set("log_permission_changes", true);
        config.set("retention_days", 30);
    }
    
    @Override
    public void initialize() {
        // Register event listener first, so it reacts to the lifecycle events the parent publishes
        eventBus.registerModuleListener(MODULE_ID, eventListener);
        super.initialize();
        
        // Initialization logging will be done by event listener
    }
    
    @Override
    public void unload() {
        super.unload();
        
        // Unregister event listener last, so it hears the MODULE_DISABLED and MODULE_UNLOADED above
        eventBus.unregisterModuleListener(MODULE_ID, eventListener);
    }
    
    @Override
    public void saveConfig() {
        Core.info("§dLogging", "§7Saving logging configuration");
        super.saveConfig();
    }
    
    // ===== PUBLIC API =====
    
    /**
     * Log a message with specific category
     */
    public void log(final String category, final String message, final LogLevel level) {
        // Printed to the console even when appendEntry rolled the entry up and did not store it.
        final LogEntry entry = new LogEntry(category, message, level);
        appendEntry(entry);
        logToConsole(entry);
    }
    
    /**
     * Log player action
     */
    public void logPlayerAction(final String playerUuid, final String action, final String details) {
        if (!config.getBoolean("log_player_actions", true)) {
            return;
        }
        
        // Stored under the PLAYER category at INFO, so getLogsByCategory("PLAYER") finds these
        // entries.
        final String message = String.format("Player %s: %s - %s", playerUuid, action, details);
        final LogEntry entry = new LogEntry("PLAYER", message, LogLevel.INFO);
        
        appendEntry(entry);
        // Added to the player's list every time, including entries the duplicate roll-up kept out
        // of logs.
        playerLogs.computeIfAbsent(playerUuid, k -> Collections.synchronizedList(new ArrayList<>()))
                  .add(entry);
        
        logToConsole(entry);
    }
    
    /**
     * Log module event
     */
    public void logModuleEvent(final String moduleId, final String event, final LogLevel level) {
        if (!config.getBoolean("log_module_events", true)) {
            return;
        }
        
        final String message = String.format("Module %s: %s", moduleId, event);
        // Goes through log, so it shares the roll-up and console output under the MODULE category.
        log("MODULE", message, level);
    }
    
    /**
     * Get all logs
     */
    public List<LogEntry> getLogs() {
        // A copy: later appends and trims don't change the returned list.
        return new ArrayList<>(logs);
    }
    
    /**
     * Get player logs
     */
    public List<LogEntry> getPlayerLogs(final String playerUuid) {
        // Unknown ids give an empty list, never null.
        return new ArrayList<>(playerLogs.getOrDefault(playerUuid, Collections.emptyList()));
    }
    
    /**
     * Get logs by category
     */
    public List<LogEntry> getLogsByCategory(final String category) {
        final List<LogEntry> result = new ArrayList<>();
        // The list's lock is held while iterating, so an append from another thread waits instead
        // of throwing ConcurrentModificationException.
        synchronized (logs) {
            for (final LogEntry entry : logs) {
                // Exact, case-sensitive category match.
                if (entry.category.equals(category)) {
                    result.add(entry);
                }
            }
        }
        return result;
    }
    
    /**
     * Clear all logs
     */
    public void clearLogs() {
        // Also resets the duplicate counts, so the next occurrence of any message is stored again.
        logs.clear();
        playerLogs.clear();
        duplicateCounter.clear();
        Core.info("§dLogging", "§dAll logs cleared");
    }
    
    /**
     * Clear player logs
     */
    public void clearPlayerLogs(final String playerUuid) {
        // Removes only the per-player history; the same entries remain in the main list.
        playerLogs.remove(playerUuid);
    }
    
    // ===== INTERNAL METHODS =====
    
    private void logToConsole(final LogEntry entry) {
        final String logMessage = "[" + entry.timestamp + "] [" + entry.category + "] " + entry.message;
        
        // Category title is always shown in red
        final String categoryTitle = "§c" + entry.category;
        
        switch (entry.level) {
            case DEBUG:
                Core.debug(categoryTitle, "§8" + logMessage);
                break;
            case INFO:
                Core.info(categoryTitle, "§7" + logMessage);
                break;
            case WARN:
                Core.warn(categoryTitle, "§6" + logMessage);
                break;
            case ERROR:
                Core.error(categoryTitle, "§4" + logMessage);
                break;
        }
    }
    
    private void appendEntry(final LogEntry entry) {
        // The timestamp is left out, so identical messages at different times count as repeats.
        final String signature = entry.level + "|" + entry.category + "|" + entry.message;
        final int repeats = duplicateCounter.computeIfAbsent(signature, k -> new AtomicInteger()).incrementAndGet();

        // Roll-up repeated messages instead of flooding storage/console.
        if (repeats > 1 && (repeats % 25) != 0) {
            // Stores the 1st, 25th, 50th occurrence and so on; occurrences 2 to 24 are dropped
            // here.
            return;
        }

        logs.add(entry);

        // Limit logs to prevent memory overflow
        final int maxLogs = config.getInt("max_logs", 10000);
        // Only one entry is dropped per append, so a lowered max_logs is reached gradually as new
        // entries arrive.
        if (logs.size() > maxLogs) {
            logs.remove(0);
        }
    }
    
    // ===== MODULE ACTIONS =====
    
    @Override
    public Object executeAction(final String action, final Object... args) {
        return switch (action) {
            case "log" -> {
                if (args.length >= 3) {
                    // Level names are case-insensitive here ("warn" gives WARN); an unknown name
                    // makes valueOf throw IllegalArgumentException. Fewer than three args yields
                    // false.
                    final LogLevel level = LogLevel.valueOf(args[2].toString().toUpperCase());
                    log(args[0].toString(), args[1].toString(), level);
                    yield true;
                }
                yield false;
            }
            case "log_player" -> {
                if (args.length >= 3) {
                    logPlayerAction(args[0].toString(), args[1].toString(), args[2].toString());
                    yield true;
                }
                yield false;
            }
            case "get_logs" -> getLogs();
            case "get_player_logs" -> {
                // A missing id returns an empty list rather than false.
                yield args.length >= 1 ? getPlayerLogs(args[0].toString()) : Collections.emptyList();
            }
            // Unknown actions are handed to AbstractModule.
            default -> super.executeAction(action, args);
        };
    }
    
    // ===== INNER CLASSES =====
    
    /**
     * Log entry structure
     */
    public static class LogEntry {
        public final String category;
        public final String message;
        public final LogLevel level;
        public final String timestamp;
        
        public LogEntry(final String category, final String message, final LogLevel level) {
            this.category = category;
            this.message = message;
            this.level = level;
            // Local time to the second, captured when the entry is created.
            this.timestamp = LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            );
        }
        
        @Override
        public String toString() {
            return "[" + timestamp + "] [" + category + "] [" + level + "] " + message;
        }
    }
    
    /**
     * Log levels
     */
    public enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
