/*
 * Starts a fresh server-only console and checks what /bck status reports about runtime mode,
 * client UI and module count. It then checks that each of the five modules is ON, that an unknown
 * subcommand gets the dispatcher's error, and that stopping leaves the config files on disk.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void consoleStartsTheModAndAnswersStatusThenSavesOnStop() {
        TestConsole game = TestConsole.fresh(false);
        String status = game.run("/bck status");
        assertTrue(status.contains("Runtime Mode: server + client optional"), status);
        assertTrue(status.contains("Client UI: Not Available"), status);
        assertTrue(status.contains("Modules Loaded: 5"), status);

        String modules = game.run("/bck module list");
        for (String id : new String[]{"bck_stats", "bck_permissions", "bck_skynet", "bck_blackout", "bck_logging"}) {
            assertTrue(modules.contains(id + " -> ON"), modules);
        }
        // bck itself is read, so the unknown word is not the first one, and the dispatcher answers
        // "Incorrect argument for command" rather than "Unknown command".
        assertTrue(game.run("/bck bckfoo").contains("[error] Incorrect argument"));

        game.run("stop");
        // Both files are checked only after stop, which is expected to save them.
        assertTrue(Files.exists(Path.of("config/bck.properties")));
        assertTrue(Files.exists(Path.of("world/bck/config.json")));
    }
}
