/*
 * Keeps each Skynet JSON document as one row of a SQLite table, keyed by the SHA-256 hex of its
 * storage path. The database file sits next to that path unless an absolute file is configured.
 * initializeSchema must run first so the table exists. loadDocument and persistDocument wrap the
 * database methods, turning SQLException into IOException and refusing any profile whose backend
 * is not sqlite. Every call opens its own connection through createConnection and closes it when
 * done, so no connection is shared between calls.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HexFormat;

/**
 * SQLite document storage backend helpers for Skynet.
 */
public final class SkynetSqliteDocumentStore {
    public static final String DOCUMENT_TABLE = "skynet_documents";

    private SkynetSqliteDocumentStore() {
    }

    /**
     * Returns the stored object for this path, or a new empty object when no row exists or its
     * JSON is blank, so callers can apply changes without a null check.
     */
    public static JsonObject loadDocument(SkynetStorageProfile profile, String storageFilePath) throws IOException {
        if (profile == null || !profile.isSqliteEnabled()) {
            throw new IOException("Skynet requires SQLite backend");
        }
        try {
            JsonObject fromDatabase = loadDocumentFromDatabase(profile, storageFilePath);
            return fromDatabase == null ? new JsonObject() : fromDatabase;
        } catch (SQLException e) {
            throw new IOException("Failed to read Skynet document from SQLite", e);
        }
    }

    public static void persistDocument(SkynetStorageProfile profile, String storageFilePath, JsonObject root) throws IOException {
        if (profile == null || !profile.isSqliteEnabled()) {
            throw new IOException("Skynet requires SQLite backend");
        }
        try {
            persistDocumentInDatabase(profile, storageFilePath, root);
        } catch (SQLException e) {
            throw new IOException("Failed to persist Skynet document in SQLite", e);
        }
    }

    /**
     * Unlike the load and persist wrappers, a null or non-sqlite profile returns quietly here
     * instead of throwing. The directory is created before connecting so the database file can be
     * opened inside it, and CREATE TABLE IF NOT EXISTS leaves an existing table and its rows
     * untouched.
     */
    public static void initializeSchema(SkynetStorageProfile profile, String storageFilePath) throws Exception {
        if (profile == null || !profile.isSqliteEnabled()) {
            return;
        }
        ensureParentDirectory(profile, storageFilePath);
        try (Connection connection = createConnection(profile, storageFilePath);
             Statement statement = connection.createStatement()) {
            // The updated_at text from strftime has fixed-width fields down to milliseconds (%f),
            // so sorting it as text orders rows by write time, which
            // loadLatestDocumentFromDatabase relies on.
            statement.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + DOCUMENT_TABLE + " ("
                            + "document_key TEXT NOT NULL PRIMARY KEY, "
                            + "document_path TEXT NOT NULL, "
                            + "document_json TEXT NOT NULL, "
                            + "updated_at TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%f','now'))"
                            + ")");
        }
    }

    /**
     * Returns null, not an empty object, when the profile is not sqlite, no row matches, or the
     * stored text is blank; a stored value that is not a JSON object makes getAsJsonObject throw
     * IllegalStateException, which is not caught here.
     */
    public static JsonObject loadDocumentFromDatabase(SkynetStorageProfile profile, String storageFilePath) throws SQLException {
        if (profile == null || !profile.isSqliteEnabled()) {
            return null;
        }

        String sql = "SELECT document_json FROM " + DOCUMENT_TABLE + " WHERE document_key = ? LIMIT 1";
        try (Connection connection = createConnection(profile, storageFilePath);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, documentKey(storageFilePath));
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    String json = rs.getString(1);
                    if (json != null && !json.isBlank()) {
                        return JsonParser.parseString(json).getAsJsonObject();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Does not filter by the path's key and returns the most recently written document of any
     * path; storageFilePath only picks which database file to open.
     */
    public static JsonObject loadLatestDocumentFromDatabase(SkynetStorageProfile profile, String storageFilePath) throws SQLException {
        if (profile == null || !profile.isSqliteEnabled()) {
            return null;
        }

        String sql = "SELECT document_json FROM " + DOCUMENT_TABLE + " ORDER BY updated_at DESC LIMIT 1";
        try (Connection connection = createConnection(profile, storageFilePath);
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet rs = statement.executeQuery()) {
            if (rs.next()) {
                String json = rs.getString(1);
                if (json != null && !json.isBlank()) {
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }

        return null;
    }

    public static void persistDocumentInDatabase(SkynetStorageProfile profile, String storageFilePath, JsonObject root) throws SQLException {
        if (profile == null || !profile.isSqliteEnabled()) {
            return;
        }

        // Upsert: the first write for a key inserts a row, and later writes replace path, JSON and
        // timestamp on that same row, so a path never has more than one row.
        String sql = "INSERT INTO " + DOCUMENT_TABLE + " (document_key, document_path, document_json, updated_at) "
                + "VALUES (?, ?, ?, strftime('%Y-%m-%d %H:%M:%f','now')) "
                + "ON CONFLICT(document_key) DO UPDATE SET "
                + "document_path = excluded.document_path, "
                + "document_json = excluded.document_json, "
                + "updated_at = strftime('%Y-%m-%d %H:%M:%f','now')";

        try (Connection connection = createConnection(profile, storageFilePath);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, documentKey(storageFilePath));
            // String.valueOf stores a null path as the text "null", the same text documentKey
            // hashes, so neither NOT NULL column receives null; a null root likewise becomes "{}".
            statement.setString(2, String.valueOf(storageFilePath));
            statement.setString(3, root == null ? "{}" : root.toString());
            statement.executeUpdate();
        }
    }

    /**
     * Hashes the UTF-8 bytes of the path with SHA-256 and returns 64 lowercase hex characters,
     * with a null path hashed as the text "null"; any digest failure becomes an unchecked
     * IllegalStateException.
     */
    public static String documentKey(String storageFilePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashed = digest.digest(String.valueOf(storageFilePath).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hashed);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to hash storage path", e);
        }
    }

    /**
     * Loading org.sqlite.JDBC registers the driver with DriverManager; a missing driver is
     * reported as SQLException so callers handle it with the other database errors.
     */
    public static Connection createConnection(SkynetStorageProfile profile, String storageFilePath) throws SQLException {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new SQLException("SQLite JDBC driver not found on classpath", e);
        }
        return DriverManager.getConnection(buildJdbcUrl(profile, storageFilePath));
    }

    public static String buildJdbcUrl(SkynetStorageProfile profile, String storageFilePath) {
        File dbFile = resolveSqliteFile(profile, storageFilePath);
        return "jdbc:sqlite:" + dbFile.getAbsolutePath();
    }

    /**
     * A null or blank setting falls back to skynet.db, an absolute setting is used as is, and a
     * relative one goes in the storage path's parent, e.g. skynet.db with data/skynet/store.json
     * gives data/skynet/skynet.db; without a parent it stays relative to the working directory.
     */
    private static File resolveSqliteFile(SkynetStorageProfile profile, String storageFilePath) {
        String configured = profile == null ? null : profile.sqliteFile();
        if (configured == null || configured.isBlank()) {
            configured = "skynet.db";
        }
        File configuredFile = new File(configured);
        if (configuredFile.isAbsolute()) {
            return configuredFile;
        }
        if (storageFilePath != null && !storageFilePath.isBlank()) {
            File parent = new File(storageFilePath).getParentFile();
            if (parent != null) {
                return new File(parent, configured);
            }
        }
        return configuredFile;
    }

    /**
     * Creates any missing parent directories of the resolved database file; mkdirs returning false
     * becomes an IOException naming the directory.
     */
    private static void ensureParentDirectory(SkynetStorageProfile profile, String storageFilePath) throws IOException {
        File dbFile = resolveSqliteFile(profile, storageFilePath);
        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("Unable to create SQLite directory: " + parent.getAbsolutePath());
            }
        }
    }
}
