/*
 * Immutable storage settings read from a module config map, each key falling back to a default
 * when absent. The static from methods parse loosely, so a wrong type or an unparseable number
 * yields a default or false instead of an exception. The backend name is normalized so
 * isMysqlEnabled and isSqliteEnabled can compare against the lowercase constants. The service, the
 * backend factory and the SQLite store branch on those checks.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import fr.galbetix.bck.module.ModuleConfig;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class SkynetStorageProfile {
    public static final String BACKEND_MYSQL = "mysql";
    public static final String BACKEND_SQLITE = "sqlite";
    /**
     * No check in this class recognizes this name: a json backend makes both isMysqlEnabled and
     * isSqliteEnabled false.
     */
    public static final String BACKEND_JSON = "json";

    private final String backend;
    private final boolean captureNbt;
    private final boolean captureBlockEntityNbt;
    private final int maxNbtBytes;
    private final int historyLimitPerPosition;
    private final int batchSize;
    private final int flushIntervalMs;
    private final String mysqlHost;
    private final int mysqlPort;
    private final String mysqlDatabase;
    private final String mysqlUsername;
    private final String mysqlPassword;
    private final boolean mysqlUseSsl;
    private final String sqliteFile;

    private SkynetStorageProfile(
            String backend,
            boolean captureNbt,
            boolean captureBlockEntityNbt,
            int maxNbtBytes,
            int historyLimitPerPosition,
            int batchSize,
            int flushIntervalMs,
            String mysqlHost,
            int mysqlPort,
            String mysqlDatabase,
            String mysqlUsername,
            String mysqlPassword,
            boolean mysqlUseSsl,
            String sqliteFile
    ) {
        this.backend = backend;
        this.captureNbt = captureNbt;
        this.captureBlockEntityNbt = captureBlockEntityNbt;
        this.maxNbtBytes = maxNbtBytes;
        this.historyLimitPerPosition = historyLimitPerPosition;
        this.batchSize = batchSize;
        this.flushIntervalMs = flushIntervalMs;
        this.mysqlHost = mysqlHost;
        this.mysqlPort = mysqlPort;
        this.mysqlDatabase = mysqlDatabase;
        this.mysqlUsername = mysqlUsername;
        this.mysqlPassword = mysqlPassword;
        this.mysqlUseSsl = mysqlUseSsl;
        this.sqliteFile = sqliteFile;
    }

    /**
     * A null config gives the same all-default profile as an empty map.
     */
    public static SkynetStorageProfile from(ModuleConfig config) {
        return from(config == null ? Collections.emptyMap() : config.getAllValues());
    }

    public static SkynetStorageProfile from(Map<String, Object> config) {
        Map<String, Object> values = config == null ? Collections.emptyMap() : config;
        // storage_backend defaults to sqlite; the value passes through String.valueOf, so a
        // non-string setting is compared by its text.
        String backend = normalizeBackend(String.valueOf(values.getOrDefault("storage_backend", BACKEND_SQLITE)));
        boolean captureNbt = readBoolean(values, "capture_nbt", true);
        boolean captureBlockEntityNbt = readBoolean(values, "capture_block_entity_nbt", true);
        int maxNbtBytes = readInt(values, "max_nbt_bytes", 32768);
        int historyLimitPerPosition = readInt(values, "history_limit_per_position", 32);
        // batchSize and flushIntervalMs drive SkynetStorageService: its timer fires every
        // flushIntervalMs, and a flush is posted early once batchSize operations are pending.
        int batchSize = readInt(values, "storage_batch_size", 200);
        int flushIntervalMs = readInt(values, "storage_flush_interval_ms", 250);
        String mysqlHost = String.valueOf(values.getOrDefault("mysql_host", "localhost"));
        int mysqlPort = readInt(values, "mysql_port", 3306);
        String mysqlDatabase = String.valueOf(values.getOrDefault("mysql_database", "bck"));
        String mysqlUsername = String.valueOf(values.getOrDefault("mysql_username", "root"));
        String mysqlPassword = String.valueOf(values.getOrDefault("mysql_password", ""));
        boolean mysqlUseSsl = readBoolean(values, "mysql_use_ssl", false);
        String sqliteFile = String.valueOf(values.getOrDefault("sqlite_file", "skynet.db"));
        return new SkynetStorageProfile(
                backend,
                captureNbt,
                captureBlockEntityNbt,
                maxNbtBytes,
                historyLimitPerPosition,
                batchSize,
                flushIntervalMs,
                mysqlHost,
                mysqlPort,
                mysqlDatabase,
                mysqlUsername,
                mysqlPassword,
                mysqlUseSsl,
                sqliteFile
        );
    }

    /**
     * Trims and lowercases with Locale.ROOT so " MySQL " becomes mysql whatever the system locale;
     * a blank value falls back to sqlite.
     */
    private static String normalizeBackend(String backend) {
        if (backend == null || backend.isBlank()) {
            return BACKEND_SQLITE;
        }
        return backend.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A Boolean is returned as is; anything else goes through Boolean.parseBoolean, so only "true"
     * in any case counts as true, and "yes" or "1" give false even when the default is true.
     */
    private static boolean readBoolean(Map<String, Object> config, String key, boolean defaultValue) {
        Object value = config.getOrDefault(key, defaultValue);
        if (value instanceof Boolean bool) {
            return bool;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * A Number is truncated with intValue, so 2.9 becomes 2; other values are parsed as decimal
     * text, and anything unparseable such as "250.0" or "abc" returns the default.
     */
    private static int readInt(Map<String, Object> config, String key, int defaultValue) {
        Object value = config.getOrDefault(key, defaultValue);
        if (value instanceof Number number) {
            return number.intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public String backend() {
        return backend;
    }

    public boolean captureNbt() {
        return captureNbt;
    }

    public boolean captureBlockEntityNbt() {
        return captureBlockEntityNbt;
    }

    public int maxNbtBytes() {
        return maxNbtBytes;
    }

    public int historyLimitPerPosition() {
        return historyLimitPerPosition;
    }

    public int batchSize() {
        return batchSize;
    }

    public int flushIntervalMs() {
        return flushIntervalMs;
    }

    public String mysqlHost() {
        return mysqlHost;
    }

    public int mysqlPort() {
        return mysqlPort;
    }

    public String mysqlDatabase() {
        return mysqlDatabase;
    }

    public String mysqlUsername() {
        return mysqlUsername;
    }

    public String mysqlPassword() {
        return mysqlPassword;
    }

    public boolean mysqlUseSsl() {
        return mysqlUseSsl;
    }

    public String sqliteFile() {
        return sqliteFile;
    }

    public boolean isMysqlEnabled() {
        return BACKEND_MYSQL.equals(backend);
    }

    public boolean isSqliteEnabled() {
        return BACKEND_SQLITE.equals(backend);
    }
}
