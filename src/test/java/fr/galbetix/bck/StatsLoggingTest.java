/*
 * Plays actions on one shared server console and checks that the stats module counts them per
 * player and honours its settings. It also checks that the stats module stops and resumes counting
 * when disabled and re-enabled, and that the logging module records each player action in order.
 * Both tests use the same static console, so Alice and Bob live in one game.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galbetix.bck.api.BCKCoreAPI;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Stats and logging hear the game from the start (their listener is registered before MODULE_ENABLED goes out). */
class StatsLoggingTest {
    private static final TestConsole game = TestConsole.fresh(false);

    /**
     * Picks the stats list line that holds the player's UUID, and returns "" when there is none,
     * as right after a reset.
     */
    private static String stats(String player) {
        String uuid = game.console.player(player).getStringUUID();
        return game.run("/bck stats list").lines().filter(l -> l.contains(uuid)).findFirst().orElse("");
    }

    @Test
    void statsCountWhatPlayersDoAndFollowTheirSettings() {
        game.run("join Alice", "as Alice place stone 0 64 0", "as Alice place dirt 1 64 0", "as Alice break 0 64 0",
                "as Alice break 1 64 0", "as Alice kill zombie", "as Alice die");
        // Two places, two breaks, one zombie kill and one death.
        assertTrue(stats("Alice").endsWith("blocksBroken=2 blocksPlaced=2 mobsKilled=1 deaths=1"), stats("Alice"));
        game.run("/bck stats reset Alice");
        assertEquals("", stats("Alice"));

        // getBoolean reads the stored setting
        game.run("/bck module config bck_stats track_blocks_broken false", "as Alice place stone 2 64 0", "as Alice break 2 64 0");
        // After the reset counts start again from zero. With broken-block tracking off, the break
        // at 2 64 0 is not counted, while the place is.
        assertTrue(stats("Alice").endsWith("blocksBroken=0 blocksPlaced=1 mobsKilled=0 deaths=0"), stats("Alice"));

        // The core_guard bundle is deactivated before the module is disabled. While the module is
        // off, neither the place nor the cow kill is counted, so placed stays 1 and kills stay 0.
        game.run("/bck bundle deactivate core_guard", "/bck module disable bck_stats", "as Alice place stone 3 64 0", "as Alice kill cow");
        assertTrue(stats("Alice").endsWith("blocksPlaced=1 mobsKilled=0 deaths=0"), stats("Alice"));
        game.run("/bck module enable bck_stats", "as Alice kill cow");
        // Only the kill made after re-enabling counts, giving 1.
        assertTrue(stats("Alice").endsWith("mobsKilled=1 deaths=0"), stats("Alice"));
    }

    @Test
    void loggingRecordsEachPlayerActionAndPlaytimeIsCountedAtLogout() throws InterruptedException {
        game.run("join Bob");
        // The sleep keeps Bob in the game at least 20 ms, which the playtime check at logout
        // relies on.
        Thread.sleep(20);
        String uuid = game.console.player("Bob").getStringUUID();
        game.run("as Bob place chest 5 64 5", "as Bob break 5 64 5", "as Bob chat hello there", "as Bob kill cow", "as Bob die", "leave Bob");
        // Keeps only PLAYER entries that mention Bob's UUID, so Alice's actions from the other
        // test are left out.
        List<String> logged = BCKCoreAPI.getLoggingModule().getLogs().stream()
                .filter(e -> e.category.equals("PLAYER") && e.message.contains(uuid)).map(e -> e.message).toList();
        // Each message is cut after its first ": ", so only the action text is compared, in the
        // order played.
        assertEquals(List.of("join - Bob", "block placed - minecraft:chest at 5, 64, 5", "block broken - minecraft:chest at 5, 64, 5",
                "chat - hello there", "mob killed - minecraft:cow", "death - died", "leave - Bob"), logged.stream().map(m -> m.substring(m.indexOf(": ") + 2)).toList());
        assertTrue(BCKCoreAPI.getPlayerStatsSnapshot(uuid).playtimeMs() >= 20);
    }
}
