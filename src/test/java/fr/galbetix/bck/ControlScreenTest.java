package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galbetix.bck.client.BCKKeyBindings;
import fr.galbetix.bck.client.screen.BCKControlScreen;
import fr.galbetix.bck.module.AbstractBCKModule;
import fr.galbetix.bck.module.BCKModules;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The control screen in a --client run, driven as the player does (GUI 1920x1080: config widgets drawn at x 934, width 954;
 * the clicks near their right edge miss where the widgets were placed 8 px off). */
class ControlScreenTest {
    /**
     * true is a --client run whose own player is Dev.
     */
    private final TestConsole game = TestConsole.fresh(true);

    /** An addon's enum whose first constant has its own body. */
    enum Level { LOW { }, HIGH }

    @AfterEach
    void stop() {
        game.run("stop");
    }

    @Test
    void ownerGetsBypassAndOpensTheScreenByCommandAndKey() {
        // Dev, the client's player, gets bypass; Alice, who joins later, does not.
        String dev = game.console.player("Dev").getStringUUID();
        game.run("join Alice");
        String alice = game.console.player("Alice").getStringUUID();
        String checks = game.run("/bck perms check " + dev + " bck.permissions.bypass", "/bck perms check " + alice + " bck.permissions.bypass");
        assertTrue(checks.contains(dev + "] bck.permissions.bypass -> ALLOW") && checks.contains(alice + "] bck.permissions.bypass -> DENY"), checks);
        assertTrue(game.run("as Dev /bck status").contains("[to Dev] BCK Status"));

        assertTrue(game.run("as Dev /bck open").contains("Screen: BCKControlScreen"));
        // 256 is GLFW Escape, which closes the screen.
        assertTrue(game.run("key 256").contains("Screen: none"));
        // Opening through the key binding, not the command.
        assertTrue(game.run("press open").contains("Screen: BCKControlScreen"));
    }

    @Test
    void filterSelectReadInfoAndToggleModules() {
        // A 260 px high window draws 4 of the 5 module rows: bck_stats is not clicked below them, and the wheel brings it up.
        Minecraft mc = Minecraft.getInstance();
        game.run("press open");
        // Re-laid out at 260 px high; the next click is below the drawn rows.
        mc.screen.init(mc, 1920, 260);
        assertFalse(game.run("click 300 235", "screen").contains("- BCK_STATS"));
        assertTrue(game.run("scroll 300 150 -1", "click 300 200", "screen").contains("- BCK_STATS"));
        // Back to full size before the next clicks.
        mc.screen.init(mc, 1920, 1080);

        // Scroll back up, focus the filter field, type.
        game.run("scroll 300 150 1", "click 300 60", "type sky");
        String list = game.run("screen");
        assertTrue(list.contains("bck_skynet") && !list.contains("bck_stats"), list);
        String info = game.run("click 300 110", "click 1150 115", "screen");
        assertTrue(info.contains("- BCK_SKYNET") && info.contains("ID Module:") && info.contains("Version:"), info);

        game.run("click 1850 50");
        assertTrue(game.run("/bck module list").contains("bck_skynet -> OFF"));
        // The status line appears after 20 ticks.
        assertTrue(game.run("tick 20", "screen").contains("Module desactive"));
        game.run("click 1850 50");
        assertTrue(game.run("/bck module list").contains("bck_skynet -> ON"));

        // bck_stats is in the active core_guard bundle: the toggle refuses it.
        game.run("click 300 60", "key 259", "key 259", "key 259", "type stats", "click 300 110", "click 1850 50");
        assertTrue(game.run("/bck module list").contains("bck_stats -> ON"));
    }

    @Test
    void configTabEditsEachValueType() {
        game.run("press open", "click 300 60", "type skynet", "click 300 110");
        game.run("click 1840 240");                     // capture_nbt toggle
        game.run("click 1806 280", "click 1880 280", "click 1880 280"); // history_limit − + + : 33
        // Select the field, erase "33", type 40, GLFW Enter (257) to commit.
        game.run("click 1840 280", "key 259", "key 259", "type 40", "key 257");
        game.run("click 1500 366", "type _x", "key 257"); // mysql_database
        game.run("click 1870 162", "click 1500 185");   // additional_blocks: expand, add an item
        String config = game.run("/bck module config bck_skynet");
        assertTrue(config.contains("capture_nbt = false") && config.contains("history_limit_per_position = 40")
                && config.contains("mysql_database = bck_x") && config.contains("additional_blocks = [\"\"]"), config);
        assertTrue(game.run("click 1870 185", "/bck module config bck_skynet").contains("additional_blocks = []")); // ✕
        assertTrue(game.run("tick 20", "screen").contains("Modification transmise"));

        // Six backspaces erase "skynet".
        game.run("click 300 60", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type blackout", "click 300 127");
        game.run("click 1875 162");                     // adaptive_threshold_tps +
        game.run("click 1500 605", "click 1500 641");   // emergency_action: open, second option
        config = game.run("/bck module config bck_blackout");
        assertTrue(config.contains("adaptive_threshold_tps = 18.1") && !config.contains("emergency_action = SOFT_PURGE"), config);
        // A click on the blank band leaves every value unchanged, max_entities_per_cycle included.
        game.run("click 1880 1004");                    // blank band below the last drawn row (manual_override)
        assertTrue(game.run("/bck module config bck_blackout max_entities_per_cycle").contains("max_entities_per_cycle = 200"));

        // mode is below the panel: 13 notches down bring it to y 561, and the click lands where it is drawn.
        for (int i = 0; i < 13; i++) {
            game.run("scroll 1500 500 -1");
        }
        game.run("click 1500 567", "click 1500 603");   // mode: open, second option
        assertTrue(game.run("/bck module config bck_blackout mode").contains("mode = ADAPTIVE"));

        // Registered while the screen is open; the filter "blackout" lists it second.
        BCKModules.register(new AbstractBCKModule("blackout_level", "Level", "1.0", "") {
            @Override
            public void loadConfig() {
                config.set("level", Level.LOW);
            }
        });
        game.run("click 300 140", "click 1500 165", "click 1500 200"); // the second row under the filter; level: open, HIGH
        assertTrue(game.run("/bck module config blackout_level level").contains("level = HIGH"));
    }

    @Test
    void eachPressCountedSinceTheLastTickOpensTheScreen() {
        Minecraft client = Minecraft.getInstance();
        BCKKeyBindings.onClientTick(client);
        assertNull(client.screen);
        // Two presses since the last tick open one screen and reset the count; the next tick keeps
        // that screen.
        BCKKeyBindings.OPEN_CONTROL.clickCount = 2;
        BCKKeyBindings.onClientTick(client);
        assertInstanceOf(BCKControlScreen.class, client.screen);
        assertEquals(0, BCKKeyBindings.OPEN_CONTROL.clickCount);
        var first = client.screen;
        BCKKeyBindings.onClientTick(client);
        assertEquals(first, client.screen);
    }
}
