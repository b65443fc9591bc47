/*
 * Drives the client control screen's Skynet view over a document written straight into the SQLite
 * store, then checks the text the screen renders after clicks, typing, key presses, scrolls and
 * window resizes. document() builds a containers section and a positions map, and
 * SkynetDashboardSnapshot is also checked on that same document without the screen. Each test gets
 * a fresh client console. storeAndOpen writes the document and opens the view before every test,
 * and stop shuts the game down afterwards.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.client.screen.skynet.SkynetDashboardSnapshot;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetSqliteDocumentStore;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetStorageProfile;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetStorageService;
import fr.galbetix.bck.path.BCKPaths;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The control screen's Skynet view over a store document in the shape SkynetModule writes: Dev placed a chest, opened
 * it twice and closed it, lit a fire, then placed a listed barrel in the nether. GUI 1920x1080: panel tabs at y 120,
 * filter fields at y 145.
 */
class SkynetDashboardTest {
    private static final String DEV = "380df991-f603-344c-a090-369bad2a924a";
    private static final String OW = "minecraft:overworld";
    private static final String NE = "minecraft:the_nether";
    /**
     * Each event appends one digit to this prefix, so the digit orders the events: chest place 1,
     * opens 2 and 3, close 4, fire 5, barrel 7.
     */
    private static final String T = "2026-12-12 07:00:0";
    private final TestConsole game = TestConsole.fresh(true);

    /**
     * The containers section holds one chest with its placer, one opener with two open times and
     * one close. Positions are keyed "dimension|x|y|z" and repeat those chest events, plus the
     * fire and the nether barrel.
     */
    static JsonObject document() {
        JsonObject root = JsonParser.parseString("{containers:{minecraft:{chest:[{x:10,y:64,z:-5,dimension:'" + OW
                + "',placedBy:{author:'" + DEV + "',at:'" + T + "1'},opened:[{uuid:'" + DEV + "',ats:['" + T + "2','" + T
                + "3']}],closed:[{uuid:'" + DEV + "',at:'" + T + "4'}]}]}}}").getAsJsonObject();
        JsonObject positions = new JsonObject();
        positions.add(OW + "|10|64|-5", position(OW + " 10 64 -5", "minecraft:chest", "place 1", "open 2", "open 3", "close 4"));
        positions.add(OW + "|12|64|-5", position(OW + " 12 64 -5", "minecraft:fire", "fire_lit 5"));
        positions.add(NE + "|3|70|8", position(NE + " 3 70 8", "minecraft:barrel", "place 7"));
        root.add("positions", positions);
        return root;
    }

    /**
     * where is "dimension x y z", and each action is "name digit"; "place 7" at the nether barrel
     * becomes an entry with action place, time prefix plus 7, x 3, y 70, z 8, actor Dev.
     */
    private static JsonObject position(String where, String block, String... actions) {
        String[] p = where.split(" ");
        JsonArray history = new JsonArray();
        for (String action : actions) {
            String[] a = action.split(" ");
            history.add(JsonParser.parseString(String.format("{action:'%s',at:'%s%s',dimension:'%s',x:%s,y:%s,z:%s,block:'%s',actor_uuid:'%s',actor_name:'Dev'}",
                    a[0], T, a[1], p[0], p[1], p[2], p[3], block, DEV)));
        }
        JsonObject position = new JsonObject();
        // current is a deep copy of the last history entry, so the coords test can change
        // current's time without touching the history.
        position.add("current", history.get(history.size() - 1).deepCopy());
        position.add("history", history);
        return position;
    }

    @BeforeEach
    void storeAndOpen() throws Exception {
        store(document());
        // Opens the control screen, then clicks the spot that brings up the Skynet view.
        game.run("press open", "click 100 323");
    }

    private static void store(JsonObject document) throws Exception {
        SkynetStorageService.shutdown(); // whatever the module queued lands before the document
        SkynetStorageProfile profile = SkynetStorageProfile.from(BCKCoreAPI.getModuleConfigValues("bck_skynet"));
        String path = BCKPaths.resolveRuntimeDataFile("skynet.json").toString();
        // The schema is created before persisting, because the fresh game directory holds no store
        // yet.
        SkynetSqliteDocumentStore.initializeSchema(profile, path);
        SkynetSqliteDocumentStore.persistDocumentInDatabase(profile, path, document);
    }

    @AfterEach
    void stop() {
        game.run("stop");
    }

    @Test
    void snapshotCountsEachEventOnceAndEachOpenTime() {
        SkynetDashboardSnapshot snap = SkynetDashboardSnapshot.from(document(), "test");
        // Positions: current + history (chest 5, fire 2, barrel 2); chest container: place, 2 opens, close.
        assertEquals(List.of(new SkynetDashboardSnapshot.PlayerStat(DEV, "Dev", 13, 4, 0, 4, 3, 2, T + "7")), snap.players());
        assertEquals(13, snap.eventsCount());
        assertEquals(3, snap.positionsCount());
        assertEquals(1, snap.containersCount());
        // Overworld 11 = chest position 5 + fire 2 + the 4 container events, over 2 positions;
        // nether is only the barrel's 2 events at 1 position.
        assertEquals(List.of(new SkynetDashboardSnapshot.DimensionStat(OW, 11, 2), new SkynetDashboardSnapshot.DimensionStat(NE, 2, 1)), snap.dimensions());
        // Chest 9 = 5 position events + 4 container events; barrel and fire tie at 2, and barrel
        // is expected first.
        assertEquals(List.of(new SkynetDashboardSnapshot.BlockStat("minecraft:chest", 9), new SkynetDashboardSnapshot.BlockStat("minecraft:barrel", 2),
                new SkynetDashboardSnapshot.BlockStat("minecraft:fire", 2)), snap.topBlocks());
        // One container_open event with a time per entry in the opener's ats list, so the two open
        // times give two events.
        assertEquals(2, snap.recentEvents().stream().filter(e -> e.action().equals("container_open") && e.at() != null).count());
        // A key in the "dim|x,y,z" form gives its dimension to an entry that has none.
        JsonObject comma = JsonParser.parseString("{positions:{'" + NE + "|3,70,8':{current:{action:'place',block:'minecraft:barrel'}}}}").getAsJsonObject();
        assertEquals(NE, SkynetDashboardSnapshot.from(comma, "test").positions().get(0).dimension());
    }

    @Test
    void playersTabShowsCountsAndNarrowsByTypedFilter() {
        String shown = game.run("screen");
        // The top line shows the store, then the totals and Dev's row, whose event count matches
        // the snapshot's 13 and whose last time is the barrel's.
        for (String text : new String[]{"✓  sqlite://skynet.db", "13 EV", "3 POS", "1 JOUEURS", ") Dev", "13 éV", "P=4", "O=4", "F=3", T + "7"}) {
            assertTrue(shown.contains(text), text + " in " + shown);
        }
        // The filter field keeps its focus, so the later "type zz" appends to give "Dezz", which
        // matches no player.
        assertTrue(game.run("click 400 145", "type De", "screen").contains(") Dev"));
        assertTrue(game.run("type zz", "screen").contains("Aucun joueur"));
    }

    @Test
    void blocksTabSortsFiltersSelectsAndQueries() {
        // The blocks tab lists by count first: chest with 9 comes before barrel with 2.
        String byCount = game.run("click 700 120", "screen");
        assertTrue(byCount.indexOf(") chest") < byCount.indexOf(") barrel"), byCount);
        // This click switches the order to A-Z. Clicking it again below restores count order
        // before "fi" is typed into the second filter field.
        String byName = game.run("click 250 145", "screen");
        assertTrue(byName.contains("A-Z") && byName.indexOf(") barrel") < byName.indexOf(") chest"), byName);
        String filtered = game.run("click 250 145", "click 500 145", "type fi", "screen");
        assertTrue(filtered.contains(") fire") && !filtered.contains(") chest"), filtered);
        // Key 259 is GLFW's backspace; two presses erase "fi", and the click then selects the
        // first row, chest, which lists its position.
        String selected = game.run("key 259", "key 259", "click 250 220", "screen");
        assertTrue(selected.contains("Positions pour: chest") && selected.contains("10, 64, -5  overworld"), selected);

        // The fields at y 170 take a block and a player before the button at x 1770 runs the
        // query. Its result shows the chest's position without the ×9 total, which only the button
        // at x 1860 shows.
        String query = game.run("click 400 170", "type minecraft:chest", "click 1000 170", "type dev", "click 1770 170", "screen");
        assertTrue(query.contains("10, 64, -5  overworld") && !query.contains("×9"), query);
        assertTrue(game.run("click 1860 170", "screen").contains("×9"));

        // A 290 px high window: the chest's detail list and the third of Dev's result cards are not drawn, nor clicked.
        Minecraft mc = Minecraft.getInstance();
        mc.screen.init(mc, 1920, 290);
        assertFalse(game.run("click 1780 305", "screen").contains("Historique:"));
        assertFalse(game.run("click 1000 170", "type dev", "click 1770 170", "click 1780 275", "screen").contains("Historique:"));
    }

    @Test
    void dimensionsTabListsBoth() {
        // The dimension cards carry the same numbers as the snapshot: 11 events in the overworld
        // and 1 position in the nether.
        String shown = game.run("click 1000 120", "screen");
        assertTrue(shown.contains("OVERWORLD") && shown.contains("11 éV.") && shown.contains("THE NETHER") && shown.contains("1 pos."), shown);
    }

    @Test
    void eventsTabListsRecentEventsAndFilters() {
        // Actions appear as short labels: the fire's action cut to FIRE_L, and place and close in
        // French.
        String all = game.run("click 1300 120", "screen");
        assertTrue(all.contains("FIRE_L") && all.contains("POSÉ") && all.contains("FERM."), all);
        // Typing into the events filter leaves only the open events, so the fire and the place
        // disappear.
        String opens = game.run("click 400 145", "type open", "screen");
        assertTrue(opens.contains("OUVR.") && !opens.contains("FIRE_L") && !opens.contains("POSÉ"), opens);
    }

    @Test
    void coordsTabFindsWithinTwoOrExactlyAndCardButtonsAct() throws Exception {
        // Opens the coords tab, types 12 into the x field and searches.
        game.run("click 1700 120", "click 240 160", "type 12", "click 250 185");
        assertTrue(game.run("screen").contains("2 résultat(s)")); // chest at x 10 and fire at x 12
        JsonObject doc = document(); // the fire's last time in minutes with a zone letter
        doc.getAsJsonObject("positions").getAsJsonObject(OW + "|12|64|-5").getAsJsonObject("current").addProperty("at", "2026-12-12 07:05Z");
        store(doc);
        // The scroll comes before searching again, and the fire's card then shows its new time
        // text exactly as stored.
        assertTrue(game.run("scroll 500 500 1", "click 250 185", "screen").contains("| 2026-12-12 07:05Z"));
        // A 290 px high window shows the first card only; the second is not clicked.
        Minecraft mc = Minecraft.getInstance();
        mc.screen.init(mc, 1920, 290);
        assertFalse(game.run("click 1780 253", "screen").contains("Historique:"));
        mc.screen.init(mc, 1920, 1080);
        // With y, z and dimension filled in as well as x 12, the search matches exactly, so only
        // the fire at 12 64 -5 remains and the chest at x 10 drops out.
        game.run("click 300 160", "type 64", "click 360 160", "type -5", "click 500 160", "type " + OW, "click 250 185");
        assertTrue(game.run("screen").contains("1 résultat(s)"));

        // The card's first button opens the position's history, named by its key. Both the FERMER
        // button and key 256 (GLFW's escape) close it again.
        assertTrue(game.run("click 1780 220", "screen").contains("Historique: " + OW + "|12|64|-5"));
        assertFalse(game.run("click 1230 345", "screen").contains("Historique:")); // FERMER
        game.run("click 1780 220");
        assertFalse(game.run("key 256", "screen").contains("Historique:"));
        // The two remaining card buttons copy the coordinates and a teleport command. Both notes
        // must still be on screen after 20 ticks.
        String notes = game.run("click 1820 220", "click 1860 220", "tick 20", "screen");
        assertTrue(notes.contains("Coords copiees: 12,64,-5") && notes.contains("Teleport: commande copiee"), notes);
    }
}
