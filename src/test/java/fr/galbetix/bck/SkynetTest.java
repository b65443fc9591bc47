/*
 * Plays short sessions for Alice on fresh servers, stops each one so the Skynet queue is written,
 * then reads the stored JSON document over JDBC. Each test checks container records, block events,
 * fire, portals, travel and per-position histories. play runs one session, and mysql puts the
 * MySQL backend config lines ahead of a session's lines. stored reads the document row, at walks a
 * dotted path to one array element, and history lists an overworld position's actions. Without
 * backend settings the document lands in world/bck/skynet.db.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.galbetix.bck.module.modules.skynet.SkynetModule;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetStorageService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Skynet through the bus: each test plays a fresh server from the console, stops it (the queue flushes) and reads the stored document. */
class SkynetTest {
    /**
     * The id the tests expect for Alice in the author, player and uuid fields of stored events.
     */
    private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";
    /**
     * A relative path into the world directory that TestConsole.fresh empties before each session.
     */
    private static final String SQLITE = "jdbc:sqlite:world/bck/skynet.db";
    // The MariaDB that .ci/run starts on loopback, with the database, user and password it creates.
    private static final String MYSQL_HOST = Objects.requireNonNullElse(System.getenv("BCK_MYSQL_HOST"), "127.0.0.1");
    private static final String MYSQL_PORT = Objects.requireNonNullElse(System.getenv("BCK_MYSQL_PORT"), "3306");
    /**
     * The database name matches the mysql_database line that mysql() sends.
     */
    private static final String MYSQL = "jdbc:mysql://" + MYSQL_HOST + ":" + MYSQL_PORT + "/bck_skynet";

    @Test
    void containersArePlacedOpenedClosedAndBrokenWithTheirNbtAndHistoryInSqliteByDefault() throws SQLException {
        // Two open and close rounds between the place and the break.
        play("as Alice place minecraft:chest 0 64 0", "as Alice open 0 64 0", "as Alice close", "as Alice open 0 64 0", "as Alice close",
                "as Alice break 0 64 0");
        JsonObject document = stored(SQLITE);
        JsonObject chest = at(document, "containers.minecraft.chest", 0);
        assertEquals(ALICE, chest.getAsJsonObject("placedBy").get("author").getAsString());
        assertEquals(ALICE, chest.getAsJsonObject("brokenBy").get("author").getAsString());
        // The opener has one entry holding both open times in ats, so the two opens give size 2,
        // not two entries.
        assertEquals(2, at(chest, "opened", 0).getAsJsonArray("ats").size());
        assertEquals(2, at(chest, "closed", 0).getAsJsonArray("ats").size());
        // The chest's NBT is expected to include an Items list whose first item is a diamond.
        assertEquals("minecraft:diamond", at(chest.getAsJsonObject("nbt"), "Items", 0).get("id").getAsString());
        // The position history keeps every action in the order it was played.
        assertEquals("[\"place\",\"open\",\"close\",\"open\",\"close\",\"break\"]", history(document, "0|64|0").toString());
    }

    @Test
    void onlyBlocksListedInTrackBlocksArePlacedAndBroken() throws SQLException {
        // track_blocks is set to a JSON list holding only stone, so the dirt placed and broken at
        // 2 64 2 leaves no key. Block events name the actor under "player", where container events
        // use "author".
        play("/bck module config bck_skynet track_blocks [\"minecraft:stone\"]", "as Alice place minecraft:stone 1 64 1", "as Alice break 1 64 1",
                "as Alice place minecraft:dirt 2 64 2", "as Alice break 2 64 2");
        JsonObject blocks = stored(SQLITE).getAsJsonObject("events").getAsJsonObject("blocks").getAsJsonObject("minecraft");
        assertEquals("[stone]", blocks.keySet().toString());
        JsonObject stone = at(blocks, "stone", 0);
        assertEquals(ALICE, stone.getAsJsonObject("placedBy").get("player").getAsString());
        assertEquals(ALICE, stone.getAsJsonObject("brokenBy").get("player").getAsString());
    }

    @Test
    void fireIsLitByFlintAndSteelAndPutOutByWater() throws SQLException {
        // The lighter is used on the dirt at y 63, but the fire is recorded one block above, at y
        // 64, where the water bucket is then used.
        play("as Alice place minecraft:dirt 5 63 5", "as Alice use minecraft:flint_and_steel 5 63 5", "as Alice use minecraft:water_bucket 5 64 5");
        JsonObject fire = at(stored(SQLITE), "events.blocks.minecraft.fire", 0);
        assertEquals(64, fire.get("y").getAsInt());
        assertEquals("flint_and_steel", fire.getAsJsonObject("litBy").get("cause").getAsString());
        assertEquals("water_bucket", fire.getAsJsonObject("extinguishedBy").get("cause").getAsString());
    }

    @Test
    void aPortalIsLitOnItsFrameByThePlayerAndBrokenWithIt() throws SQLException {
        // Unlike fire, the portal is recorded on the obsidian the lighter was used on, at y 63,
        // and breaking that block records the destruction.
        play("as Alice place minecraft:obsidian 9 63 9", "as Alice use minecraft:flint_and_steel 9 63 9", "as Alice break 9 63 9");
        JsonObject frame = at(stored(SQLITE), "events.blocks.minecraft.obsidian", 0);
        assertEquals(63, frame.get("y").getAsInt());
        assertEquals(ALICE, frame.getAsJsonObject("portalCreatedBy").get("uuid").getAsString());
        assertEquals(ALICE, frame.getAsJsonObject("portalDestroyedBy").get("uuid").getAsString());
    }

    @Test
    void storageStoppedWithMoreThanOneBatchQueuedWritesThemAll() throws SQLException {
        // Runs without play, so no player joins; it only needs the module and its storage.
        TestConsole game = TestConsole.fresh(false);
        // With a batch size of 1, the twenty writes below sit in the queue as more than one batch
        // when shutdown is called.
        game.run("/bck module config bck_skynet storage_batch_size 1");
        for (int i = 0; i < 20; i++) {
            SkynetModule.data("events.queued" + i, SkynetModule.DATA_MODE.SET, i);
        }
        SkynetStorageService.shutdown();
        game.run("stop");
        // The last value written, 19, must be in the stored document, so no batch was lost at
        // shutdown.
        assertEquals(19, stored(SQLITE).getAsJsonObject("events").get("queued19").getAsInt());
    }

    @Test
    void mysqlBackendStoresATravelInMariaDb() throws SQLException {
        // The table is dropped first, so any row read afterwards comes from this session. The
        // credentials match those sent by mysql().
        try (Connection c = DriverManager.getConnection(MYSQL, "bck", "skynet-pw")) {
            c.createStatement().execute("DROP TABLE IF EXISTS skynet_documents");
        }
        play(mysql(MYSQL_PORT, "as Alice travel minecraft:the_nether"));
        JsonObject travel = at(stored(MYSQL, "bck", "skynet-pw"), "events.dimensions", 0);
        assertEquals(ALICE, travel.get("uuid").getAsString());
        assertEquals("minecraft:the_nether", travel.get("to").getAsString());
        // No SQLite file may exist, which shows the session wrote only to MySQL.
        assertFalse(Files.exists(Path.of("world/bck/skynet.db")));
    }

    @Test
    void unreachableMysqlFallsBackToSqliteAndSaysSoInTheConfigUnlessTheFallbackIsForTheRunOnly() throws SQLException {
        // Port 1 is used so the MySQL connection fails. The last line prints the backend the
        // config holds after the fallback, and the TNT lit at 2 64 2 must still be stored in
        // SQLite.
        String out = play(mysql("1", "as Alice place minecraft:tnt 2 64 2", "as Alice use minecraft:flint_and_steel 2 64 2",
                "/bck module config bck_skynet storage_backend"));
        assertTrue(out.contains("[bck_skynet] storage_backend = sqlite"), out);
        JsonObject tnt = at(stored(SQLITE), "events.tnt", 0);
        assertEquals(ALICE, tnt.get("uuid").getAsString());
        assertEquals(2, tnt.get("x").getAsInt());

        // A fresh session wipes the earlier config and SQLite file, so the document read next
        // holds only this session's events. With storage_auto_fallback_persist false, the config
        // keeps mysql while the data still goes to SQLite.
        out = play(mysql("1", "/bck module config bck_skynet storage_auto_fallback_persist false", "as Alice place minecraft:chest 0 64 0",
                "as Alice open 0 64 0", "as Alice close", "as Alice open 0 64 0", "as Alice close", "as Alice travel minecraft:the_nether",
                "/bck module config bck_skynet storage_backend"));
        assertTrue(out.contains("[bck_skynet] storage_backend = mysql"), out);
        JsonObject document = stored(SQLITE);
        assertEquals(2, at(at(document, "containers.minecraft.chest", 0), "opened", 0).getAsJsonArray("ats").size());
        assertEquals("[\"place\",\"open\",\"close\",\"open\",\"close\"]", history(document, "0|64|0").toString());
        assertEquals(ALICE, at(document, "events.dimensions", 0).get("uuid").getAsString());
    }

    /** Alice joins, the lines run, the server stops; returns what the lines printed. */
    private static String play(String... lines) {
        // fresh deletes config, world and saves, so each session starts empty. The stop at the end
        // is what writes the queued events.
        TestConsole game = TestConsole.fresh(false);
        game.run("join Alice");
        String out = game.run(lines);
        game.run("stop");
        return out;
    }

    /** The module config lines for the MySQL backend at that port, then the lines. */
    private static String[] mysql(String port, String... lines) {
        // Six config lines, for backend, host, port, database, user and password, come before the
        // caller's lines, so the backend is set before Alice acts.
        String set = "/bck module config bck_skynet ";
        return Stream.concat(Stream.of(set + "storage_backend mysql", set + "mysql_host " + MYSQL_HOST, set + "mysql_port " + port,
                set + "mysql_database bck_skynet", set + "mysql_username bck", set + "mysql_password skynet-pw"), Stream.of(lines)).toArray(String[]::new);
    }

    private static JsonObject stored(String url, String... userAndPassword) throws SQLException {
        // Without credentials the url is opened as given, which the SQLite url needs; with them,
        // the first is the user and the second the password.
        try (Connection c = userAndPassword.length == 0 ? DriverManager.getConnection(url) : DriverManager.getConnection(url, userAndPassword[0], userAndPassword[1]);
             ResultSet rs = c.createStatement().executeQuery("SELECT document_json FROM skynet_documents")) {
            // Only the first row is read; the assertion fails when the table is empty.
            assertTrue(rs.next(), "a document is stored");
            return JsonParser.parseString(rs.getString(1)).getAsJsonObject();
        }
    }

    /**
     * Every key except the last names a nested object, and the last names an array. For
     * "events.blocks.minecraft.fire" with index 0, it walks events, blocks and minecraft, then
     * returns element 0 of fire.
     */
    private static JsonObject at(JsonObject document, String dottedPath, int index) {
        JsonObject node = document;
        String[] keys = dottedPath.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.getAsJsonObject(keys[i]);
        }
        return node.getAsJsonArray(keys[keys.length - 1]).get(index).getAsJsonObject();
    }

    /**
     * Looks up only overworld keys; position is "x|y|z", and the actions are returned in history
     * order.
     */
    private static JsonArray history(JsonObject document, String position) {
        JsonArray actions = new JsonArray();
        document.getAsJsonObject("positions").getAsJsonObject("minecraft:overworld|" + position).getAsJsonArray("history")
                .forEach(e -> actions.add(e.getAsJsonObject().get("action")));
        return actions;
    }
}
