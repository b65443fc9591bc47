/*
 * Keeps JSON documents in one MySQL table, one row per file path, keyed by the SHA-256 hex of that
 * path. initializeSchema has to run before any load or persist so that the table exists. Each
 * operation opens and closes its own connection through createConnection, which builds its URL
 * with buildJdbcUrl. The public loadDocument and persistDocument throw an IOException for a null
 * or non-MySQL profile and wrap SQL failures in one. Their FromDatabase and InDatabase
 * counterparts instead return null, or do nothing, for such a profile.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

public final class SkynetMySqlDocumentStore {

    /**
     * The table name is concatenated into every SQL statement below, so the schema, load and
     * persist queries all use the same table.
     */
    public static final String DOCUMENT_TABLE = "skynet_documents";

    private SkynetMySqlDocumentStore() {
    }

    /**
     * Returns an empty JsonObject rather than null when no row exists or the stored text is blank,
     * so callers can write into the result directly.
     */
    public static JsonObject loadDocument(SkynetStorageProfile profile, String filePath) throws IOException {
        if (profile == null || !profile.isMysqlEnabled()) {
            throw new IOException("Skynet requires MySQL backend");
        }
        try {
            JsonObject fromDatabase = loadDocumentFromDatabase(profile, filePath);
            return fromDatabase == null ? new JsonObject() : fromDatabase;
        } catch (SQLException e) {
            throw new IOException("Failed to read Skynet document from MySQL", e);
        }
    }

    public static void persistDocument(SkynetStorageProfile profile, String filePath, JsonObject root) throws IOException {
        if (profile == null || !profile.isMysqlEnabled()) {
            throw new IOException("Skynet requires MySQL backend");
        }
        try {
            persistDocumentInDatabase(profile, filePath, root);
        } catch (SQLException e) {
            throw new IOException("Failed to persist Skynet document in MySQL", e);
        }
    }

    /**
     * Does nothing for a null or non-MySQL profile. Because it uses CREATE TABLE IF NOT EXISTS,
     * repeated calls leave an existing table and its rows as they are.
     */
    public static void initializeSchema(SkynetStorageProfile profile) throws Exception {
        if (profile == null || !profile.isMysqlEnabled()) {
            return;
        }
        try (Connection connection = createConnection(profile); Statement statement = connection.createStatement()) {
            // document_key is CHAR(64) because documentKey yields 64 hex characters for a 32-byte
            // SHA-256 digest. updated_at refreshes itself on every update, which
            // loadLatestDocumentFromDatabase relies on for ordering.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + DOCUMENT_TABLE + " ("
                    + "document_key CHAR(64) NOT NULL PRIMARY KEY, "
                    + "document_path VARCHAR(512) NOT NULL, "
                    + "document_json LONGTEXT NOT NULL, "
                    + "updated_at TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
        }
    }

    /**
     * Returns null for a disabled profile, a missing row, or a null or blank column. Stored text
     * that is not a JSON object makes getAsJsonObject throw.
     */
    public static JsonObject loadDocumentFromDatabase(SkynetStorageProfile profile, String filePath) throws SQLException {
        if (profile == null || !profile.isMysqlEnabled()) {
            return null;
        }
        String sql = "SELECT document_json FROM " + DOCUMENT_TABLE + " WHERE document_key = ? LIMIT 1";
        try (Connection connection = createConnection(profile); PreparedStatement statement = connection.prepareStatement(sql)) {
            // The path is hashed the same way as in persistDocumentInDatabase, so a read finds
            // exactly the row that a write to the same path created.
            statement.setString(1, documentKey(filePath));
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    String json = rs.getString(1);
                    if (json == null || json.isBlank()) {
                        return null;
                    }
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Ignores paths entirely and returns the document whose row was most recently inserted or
     * updated, or null if the table is empty.
     */
    public static JsonObject loadLatestDocumentFromDatabase(SkynetStorageProfile profile) throws SQLException {
        if (profile == null || !profile.isMysqlEnabled()) {
            return null;
        }
        String sql = "SELECT document_json FROM " + DOCUMENT_TABLE + " ORDER BY updated_at DESC LIMIT 1";
        try (Connection connection = createConnection(profile)) {
            try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    String json = rs.getString(1);
                    if (json == null || json.isBlank()) {
                        return null;
                    }
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Performs an upsert: a new key inserts a row, and an existing key overwrites its path and
     * JSON and sets updated_at explicitly. A disabled profile makes this a no-op.
     */
    public static void persistDocumentInDatabase(SkynetStorageProfile profile, String filePath, JsonObject root) throws SQLException {
        if (profile == null || !profile.isMysqlEnabled()) {
            return;
        }
        String sql = "INSERT INTO " + DOCUMENT_TABLE + " (document_key, document_path, document_json) VALUES (?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE document_path = VALUES(document_path), document_json = VALUES(document_json), updated_at = CURRENT_TIMESTAMP(3)";
        try (Connection connection = createConnection(profile); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, documentKey(filePath));
            // document_path is VARCHAR(512); a longer path is stored cut, as rows are found by key.
            statement.setString(2, filePath.length() > 512 ? filePath.substring(0, 512) : filePath);
            // A null root is stored as "{}", which satisfies the NOT NULL column and loads back as
            // an empty object.
            statement.setString(3, root == null ? "{}" : root.toString());
            statement.executeUpdate();
        }
    }

    /**
     * String.valueOf turns a null path into the text "null", so a null path and the literal path
     * "null" share one key. HexFormat.of() produces lowercase hex, always 64 characters long.
     */
    public static String documentKey(String filePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashed = digest.digest(String.valueOf(filePath).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hashed);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to hash storage path", e);
        }
    }

    /**
     * Class.forName loads the MySQL driver class so that DriverManager can resolve the mysql URL.
     * Every caller closes the returned connection in try-with-resources.
     */
    public static Connection createConnection(SkynetStorageProfile profile) throws SQLException {
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("MySQL JDBC driver not found on classpath", e);
        }
        return DriverManager.getConnection(buildJdbcUrl(profile), profile.mysqlUsername(), profile.mysqlPassword());
    }

    public static String buildJdbcUrl(SkynetStorageProfile profile) {
        StringBuilder builder = new StringBuilder("jdbc:mysql://")
                .append(profile.mysqlHost())
                .append(":")
                .append(profile.mysqlPort())
                .append("/")
                .append(profile.mysqlDatabase())
                .append("?useUnicode=true&characterEncoding=utf8&connectionTimeZone=SERVER&allowPublicKeyRetrieval=true");
        if (profile.mysqlUseSsl()) {
            builder.append("&useSSL=true");
        } else {
            builder.append("&useSSL=false");
        }
        return builder.toString();
    }
}
